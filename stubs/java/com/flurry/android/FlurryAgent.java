package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's agent: it keeps the session of the game's activity and logs
 * what it got. Nothing is sent anywhere.
 */
public final class FlurryAgent {
    private static final FlurryAgent agent = new FlurryAgent();
    private String apiKey;

    public static void onStartSession(Context context, String apiKey) {
        agent.apiKey = apiKey;
        new b(agent, context).run();
    }

    public static void onEndSession(Context context) {
        new d(agent, context, true).run();
    }

    static void startSession(FlurryAgent agent, Context context) {
        Log.i(n.a, "session started: " + context.getClass().getSimpleName() + ", key " + agent.apiKey);
    }

    static void endSession(FlurryAgent agent, Context context, boolean endSession) {
        Log.i(n.a, "session ended: " + context.getClass().getSimpleName() + ", final " + endSession);
    }
}
