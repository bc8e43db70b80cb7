/*
 * Tracks whether the screen is on from system screen broadcasts. It stores the state in the static
 * flag wasScreenOn and only logs user-present events.
 */
package ru.norrivik.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScreenReceiver extends BroadcastReceiver {
    /**
     * Starts true, turns false on screen-off and true on screen-on; being static, it is one value
     * for every receiver instance.
     */
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("engine", "event ACTION_SCREEN_OFF");
                wasScreenOn = false;
            }
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("engine", "event ACTION_SCREEN_ON");
                wasScreenOn = true;
            }
            else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                Log.d("engine", "event ACTION_USER_PRESENT");
            }
        } catch (Exception e) {
            // A null action throws on equals and lands here, so every failure goes to
            // EngineActivity.processException instead of leaving onReceive.
            EngineActivity.processException(e);
        }
    }

}
