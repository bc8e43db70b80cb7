package com.flurry.android;

/**
 * Stand-in for the analytics SDK's event: its type and time.
 */
final class i {
    final byte a;
    final long b;

    i(byte type, long time) {
        a = type;
        b = time;
    }
}
