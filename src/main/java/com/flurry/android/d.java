package com.flurry.android;

import android.content.Context;

/**
 * Runnable that holds an agent, context and flag for a later FlurryAgent.endSession call.
 */
final class d implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean endSession;

    d(FlurryAgent agent, Context context, boolean endSession) {
        this.agent = agent;
        this.context = context;
        this.endSession = endSession;
    }

    @Override
    public final void run() {
        FlurryAgent.endSession(agent, context, endSession);
    }
}
