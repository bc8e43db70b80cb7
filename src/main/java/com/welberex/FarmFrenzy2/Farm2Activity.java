/*
 * Adapts the engine's base activity for this game by adding dialogs around the resource download,
 * an optional logo fade shown before play, and lookups of the progress views in the download
 * layout. onCreate registers the subscriber with this activity and its handler, and reads resource
 * strings for the more-games URL and the lite flag. preDownload asks the user first: OK swaps in
 * the download layout and starts runDownload, while cancel finishes the activity. afterDownload
 * shows a completion notice and then hands control to the base afterDownload.
 */
package com.welberex.FarmFrenzy2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberex.WelberexSubscriber.SubscriberActivity;
import com.flurry.android.FlurryAgent;

import ru.norrivik.engine.Engine;
import ru.norrivik.engine.EngineActivity;

public class Farm2Activity extends EngineActivity {
    
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Called when the activity is first created.
     * @see android.app.Activity#onCreate(Bundle)
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    @Override
    public void onCreate(Bundle _sis) {
        super.onCreate(_sis);
        // Runs after the base onCreate, so the handler from getHandler() comes from a base
        // activity that has already been set up.
        SubscriberActivity.init(getString(R.string.subscribe_name),this,getHandler());        
        getApplicationContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        m_more_games_url = getString(R.string.more_games_url);
        // Lite mode is on only when the isLite string is exactly "1". Any other value, such as
        // "0", gives the full version.
        m_is_lite_version = getString(R.string.isLite).equals("1") ? true : false;
    }
    

    @Override
    protected String getLibraryName() {
        // runGame passes this name to System.loadLibrary. "Farm2" resolves to libFarm2.so, the
        // same library that Farm2Application loads.
        return "Farm2";
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        // An analytics session opens each time the activity starts. It is ended in onStop.
        FlurryAgent.onStartSession(this, "HEV44GRAPD2AIV9SSLHU");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the session that onStart opened, so each start has a matching end.
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); 
    }
    
    @Override
    public void preDownload() {
        try {
            Resources res = getResources();
            AlertDialog dialog = new AlertDialog.Builder(Farm2Activity.this).create();
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(res.getString(R.string.NeedToDownloadMsg));
            dialog.setButton(res.getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The download layout must be in place before runDownload starts, so that
                    // getDownloadProgressBar and getDownloadProgressTxt can find progressBar1 and
                    // progressTxt.
                    setContentView(R.layout.download);
                    runDownload();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling, for example with the back key, closes the activity without
                    // starting any download.
                    finish();
                }
            });            
            dialog.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the failure is reported under "preDownload"
            // and no download is started.
            processException("preDownload",e);
        }        
    }
    
    @Override
    public void runGame(){
        // Any value of show_telco_logo other than "1" skips the logo sequence and starts the base
        // game at once.
        if(!getString(R.string.show_telco_logo).equals("1")){
            super.runGame();
            return;
        }
        setContentView(R.layout.preload);
        final ImageView myImageView =(ImageView) findViewById(R.id.ImgView01);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.fade_in );
        Animation myFadeOutAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.fade_out );
        // once the logo has faded in, load the native libraries and start the engine, then fade it out
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void    onAnimationStart (Animation animation){}
            public void    onAnimationRepeat (Animation animation){}
            // Native loading and engine setup wait until the fade-in has ended. Engine.init
            // receives the device's two-letter language code, for example "en" for an English
            // locale.
            public void    onAnimationEnd (Animation animation) {
                Log.v("farm2","loading Libraries");
                System.loadLibrary("stlp");
                System.loadLibrary(getLibraryName());       
                final EngineActivity act = getInstance();
                final Configuration conf = act.getResources().getConfiguration();
                final String defLang = conf.locale.getLanguage();
                Engine.init(defLang);            
                // The fade-out starts only after Engine.init returns, so the logo stays on screen
                // while the libraries load.
                myImageView.startAnimation(myFadeOutAnimation);                
            }
        });     
        myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void    onAnimationStart (Animation animation){}
            public void    onAnimationRepeat (Animation animation){}
            public void    onAnimationEnd (Animation animation) {
                // The qualified super call reaches the base runGame. Calling this override instead
                // would replay the logo.
                Farm2Activity.super.runGame();
            }
        });
        // Starting the fade-in sets off the chain: fade-in ends, libraries load and the engine
        // starts, then fade-out ends and the base runGame runs.
        myImageView.startAnimation(myFadeInAnimation);
    }
    
    @Override
    public void afterDownload() {
        try {
            Resources res = getResources();
            AlertDialog dialog = new AlertDialog.Builder(Farm2Activity.this).create();
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(res.getString(R.string.InstallComplete));
            dialog.setButton(res.getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Both OK and cancel continue to the base afterDownload, so dismissing the
                    // notice never stops the game from proceeding.
                    Farm2Activity.super.afterDownload();                    
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Farm2Activity.super.afterDownload();                        
                }
            });
            dialog.show();
        } catch (Exception e) {
            processException("afterDownload",e);
        }                        
    }
        
    @Override
    public ProgressBar getDownloadProgressBar() {
        try{
            // findViewById returns null when the current layout has no progressBar1, for example
            // before the download layout is set.
            return (ProgressBar)findViewById(R.id.progressBar1);
        }catch(Exception e){
            processException("getDownloadProgressBar", e);
            return null;
        }
    }
    
    @Override
    public TextView getDownloadProgressTxt(){
        try{
            return (TextView)findViewById(R.id.progressTxt);
        }catch(Exception e){
            processException("getDownloadProgressBar", e);
            return null;
        }        
    }
    
    @Override
    public String getDownloadTxt(String resFileName, int fileNum, int filesCount){
        try{
            // If the base text cannot be built, the failure is reported and null is returned.
            return super.getDownloadTxt(resFileName, fileNum, filesCount);
        }catch(Exception e){
            processException("getDownloadProgressBar", e);
            return null;
        }                
    }
    
    @Override
    public void onConfigurationChanged(Configuration _new) {
        try {
            Log.v("Farm2","onConfigurationChanged() " + _new);
            // An exception from the base handling is passed to processException instead of
            // propagating out of the callback.
            super.onConfigurationChanged(_new);
        } catch (Exception e) {
            processException(e);
        }        
    }
}
