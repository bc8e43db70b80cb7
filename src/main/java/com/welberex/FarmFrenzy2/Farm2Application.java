/*
 * Loads the Farm2 native library once the base application setup has finished, and logs each
 * configuration change after the base class has handled it.
 */
package com.welberex.FarmFrenzy2;

import android.content.res.Configuration;
import android.util.Log;

import ru.norrivik.engine.GameApplication;

public class Farm2Application extends GameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("runGame","loading Libraries");
        System.loadLibrary("Farm2");
    }
    
    @Override
    public void onConfigurationChanged(Configuration _conf){
        super.onConfigurationChanged(_conf);
        Log.d("F2app","config changed " + _conf.toString());
    }
}
