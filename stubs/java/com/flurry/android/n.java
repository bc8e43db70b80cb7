package com.flurry.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's ad agent: opens a url and logs the events it is given.
 */
final class n {
    static final String a = "FlurryAgent";
    private final long start = SystemClock.elapsedRealtime();

    static void openUrl(n agent, Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Milliseconds since this agent was made. */
    long i() {
        return SystemClock.elapsedRealtime() - start;
    }

    void a(i event) {
        Log.i(a, "event " + event.a + " at " + event.b + " ms");
    }
}
