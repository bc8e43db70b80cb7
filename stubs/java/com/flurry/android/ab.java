package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's ad owner: the market id, context and agents that t uses.
 */
final class ab {
    String a;
    Context b;
    n c;
    n d;
}
