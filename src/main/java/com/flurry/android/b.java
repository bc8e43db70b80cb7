package com.flurry.android;

import android.content.Context;

/**
 * Runnable that holds an agent and context for a later FlurryAgent.access$300 call.
 */
final class b implements Runnable {
    private FlurryAgent b;
    private Context a;

    b(FlurryAgent agent_, Context context_) {
        b = agent_;
        a = context_;
    }

    @Override
    public final void run() {
        FlurryAgent.access$300(b, a);
    }
}
