/*
 * Shows a Subscriber view inside its own activity, started from a parent activity. Callers must
 * call init before subscribe, because subscribe posts through the stored handler and onCreate
 * reads the stored game name. When the Subscriber reports that it has hidden, this activity
 * finishes.
 */
package com.welberex.WelberexSubscriber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

public class SubscriberActivity extends Activity implements Subscriber.SubscriberListener
{

	public static Activity baseActivity = null;
	public static Handler handler = null;
	public static String gameName;

	public static void init(String engineGameName,  Activity parentActivity, Handler parentActivityHandler)
	{
		baseActivity = parentActivity;
		handler = parentActivityHandler;
		gameName = engineGameName;
	}

	public static void subscribe()
	{
		// The launch runs on the parent handler's thread; if init was never called, handler is
		// null and this line throws.
		handler.post(new Runnable() {
			@Override
			public void run() {
		        Intent intent = new Intent(baseActivity, SubscriberActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        baseActivity.startActivity(intent);				
			}
		});
	}

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscriber_activity_layout);
        
        ViewGroup layout = (ViewGroup)findViewById(R.id.SubscriberLayout);
        // The Subscriber fills the SubscriberLayout group from the inflated layout, and this
        // activity listens for its show and hide events.
        Subscriber mWelberexSubscriber = new Subscriber(gameName, this, layout);
        mWelberexSubscriber.setSubscriberListener(this);
        mWelberexSubscriber.showView();
        
        Log.d("SubscriberActivity", "Try subscribe (" + gameName + ")");
    }
    @Override
    public void OnSubscriberHide() {
    	// Hiding the subscriber view closes this activity.
    	finish();
    }
	@Override
	public void OnSubscriberShow() {		
	}

}
