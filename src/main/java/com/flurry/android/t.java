package com.flurry.android;

/**
 * Runnable that opens a url for its owner when run.
 */
final class t implements Runnable {
    private ab owner;
    private String url;

    t(ab owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        // A null url skips the launch and only logs the owner's market id.
        if (url != null) {
            n.openUrl(owner.d, owner.b, url);
            owner.c.a(
                new i((byte) 8, owner.d.i()));
        } else {
            z.d(n.a,
                "Unable to launch in app market: " + owner.a);
        }
    }
}
