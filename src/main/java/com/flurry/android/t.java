package com.flurry.android;

/**
 * Runnable that opens a url for its owner when run.
 */
final class t implements Runnable {
    private ab b;
    private String a;

    t(ab owner_, String url_) {
        b = owner_;
        a = url_;
    }

    @Override
    public final void run() {
        // A null url skips the launch and only logs the owner's b.a value.
        if (a != null) {
            n.access$300(b.d, b.b, a);
            b.c.a(
                new i((byte) 8, b.d.i()));
        } else {
            z.d(n.a,
                "Unable to launch in app market: " + b.a);
        }
    }
}
