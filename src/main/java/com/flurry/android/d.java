package com.flurry.android;

import android.content.Context;

/**
 * Runnable that holds an agent, context and flag for a later FlurryAgent.access$600 call.
 */
final class d implements Runnable {
    private FlurryAgent c;
    private Context a;
    private boolean b;

    d(FlurryAgent agent_, Context context_, boolean flag1) {
        c = agent_;
        a = context_;
        b = flag1;
    }

    @Override
    public final void run() {
        FlurryAgent.access$600(c, a, b);
    }
}
