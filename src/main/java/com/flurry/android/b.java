package com.flurry.android;

import android.content.Context;

/**
 * Runnable that holds an agent and context for a later FlurryAgent.startSession call.
 */
final class b implements Runnable {
    private FlurryAgent agent;
    private Context context;

    b(FlurryAgent agent, Context context) {
        this.agent = agent;
        this.context = context;
    }

    @Override
    public final void run() {
        FlurryAgent.startSession(agent, context);
    }
}
