/*
 * Shows a newsletter sign-up form inside a layout the caller supplies, checks the e-mail, and
 * posts the form from a background thread. The answer comes back through a Handler, which either
 * swaps the form for the thanks part or shows an error dialog. The view field is set by showView
 * and read by the button handlers, hideView and subscribe, so showView must run before any of
 * them. The listener is told when the view is added and when it is removed.
 */
package com.welberex.WelberexSubscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Newsletter sign-up view: a form for name and e-mail that is posted to the sign-up url, then a
 * thanks part. The listener hears when the view shows and hides.
 */
public class Subscriber
{
	public interface SubscriberListener
	{
		void OnSubscriberShow();
		void OnSubscriberHide();
	}

	private final String gameName;
	private final Activity activity;
	private final ViewGroup layout;
	/**
	 * A Handler built with no arguments uses the looper of the thread that builds this object. The
	 * request's result is posted there and touches views, so Subscriber has to be built on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private SubscriberListener listener;
	private View view;

	public Subscriber(String gameName, Activity activity, ViewGroup layout)
	{
		this.gameName = gameName;
		this.activity = activity;
		this.layout = layout;
	}

	public void setSubscriberListener(SubscriberListener listener)
	{
		this.listener = listener;
	}

	public void showView()
	{
		// Passing layout as the parent lets the root's layout params resolve. Attach is false
		// because addView on the next line does the one attach.
		view = activity.getLayoutInflater().inflate(R.layout.welberex_subscriber_layout, layout, false);
		layout.addView(view);
		// The back and thanks buttons share this listener, so both leave the same way.
		View.OnClickListener hide = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideView();
			}
		};
		view.findViewById(R.id.welberex_subscriber_BackButton).setOnClickListener(hide);
		view.findViewById(R.id.welberex_subscriber_ThankButton).setOnClickListener(hide);
		view.findViewById(R.id.welberex_subscriber_SubscribeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subscribe();
			}
		});
		// This runs only after the view has been added, and it is skipped when no listener was
		// set.
		if (listener != null)
			listener.OnSubscriberShow();
	}

	private void hideView()
	{
		// Only the view from the latest showView is removed.
		layout.removeView(view);
		if (listener != null)
			listener.OnSubscriberHide();
	}

	private void subscribe()
	{
		// Both fields are trimmed, so leading or trailing spaces are neither validated nor sent.
		final String name = ((EditText)view.findViewById(R.id.welberex_subscriber_NameEditText)).getText().toString().trim();
		final String email = ((EditText)view.findViewById(R.id.welberex_subscriber_EmailEditText)).getText().toString().trim();
		// The whole address has to match. For example, "user@" fails, so the error dialog shows,
		// no request starts and no wait dialog appears.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showError(R.string.welberex_subscriber_invalid_email_text);
			return;
		}
		// The wait dialog is indeterminate and has no title. The background thread's result
		// dismisses it.
		final ProgressDialog wait = ProgressDialog.show(activity, null, activity.getString(R.string.welberex_subscriber_wait), true);
		// The url is read here, on the UI thread, before the thread starts, and the thread
		// captures it.
		final String url = activity.getString(R.string.welberex_subscriber_url);
		// The request runs off the UI thread; its result comes back through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocks on the network, which is why it runs off the UI thread.
				final boolean sent = send(url, name, email);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The wait dialog is dismissed whatever the outcome, before the form or
						// the error is shown.
						wait.dismiss();
						if (sent) {
							view.findViewById(R.id.welberex_subscriber_SubscribeLayout).setVisibility(View.GONE);
							view.findViewById(R.id.welberex_subscriber_ThankLayout).setVisibility(View.VISIBLE);
						} else {
							showError(R.string.welberex_subscriber_request_failed);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Posts the game name, name and e-mail as a form. Only an answer of 200 counts as sent.
	 */
	private boolean send(String url, String name, String email)
	{
		// Each value is form-encoded, so a space becomes "+" and "&" or "=" inside a value cannot
		// split a field.
		try {
			String body = "game=" + URLEncoder.encode(gameName, "UTF-8")
					+ "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any code other than 200 returns false, including other 2xx codes and redirects.
			int code = connection.getResponseCode();
			connection.disconnect();
			Log.d("Subscriber", "subscribe answered " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			// Any I/O failure, such as a refused connection, counts as not sent and leads to the
			// request-failed error.
			Log.e("Subscriber", "subscribe failed: " + e);
			return false;
		}
	}

	/**
	 * The OK button has no listener, so it only closes the dialog and leaves the form as it was.
	 */
	private void showError(int messageId)
	{
		new AlertDialog.Builder(activity)
			.setTitle(R.string.welberex_subscriber_error_title)
			.setMessage(messageId)
			.setPositiveButton(R.string.welberex_subscriber_ok, null)
			.show();
	}
}
