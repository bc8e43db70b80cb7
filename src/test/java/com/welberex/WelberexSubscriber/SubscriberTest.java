/*
 * Opens the sign-up screen the way the engine does: it launches the game, calls
 * SubscriberActivity.subscribe(), takes the intent that call started and builds SubscriberActivity
 * from it. Each test then fills the name and e-mail fields and clicks subscribe. The first test
 * serves the request with ContentServer and reads the record it writes. The other two check the
 * error dialogs when the address is bad or no server answers.
 */
package com.welberex.WelberexSubscriber;

import static host.GameHost.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.welberex.FarmFrenzy2.Farm2Activity;

import contentserver.ContentServer;
import host.GameHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 14: the newsletter sign-up that the engine opens with subscribe(). */
@RunWith(RobolectricTestRunner.class)
public class SubscriberTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	private SubscriberActivity screen;

	@Before
	public void openSignUp() {
		// A small 320x240 screen is enough, since only the started intent is needed from the game.
		Farm2Activity game = GameHost.launch(Farm2Activity.class, 320, 240).get();
		SubscriberActivity.subscribe();
		GameHost.idle();
		// getNextStartedActivity consumes the intent, and the assertion makes sure it targets
		// SubscriberActivity before the screen is built from it.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(SubscriberActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(SubscriberActivity.class, intent).setup().get();
	}

	private View find(int id) {
		return screen.findViewById(id);
	}

	private void signUp(String name, String email) {
		((EditText) find(R.id.welberex_subscriber_NameEditText)).setText(name);
		((EditText) find(R.id.welberex_subscriber_EmailEditText)).setText(email);
		find(R.id.welberex_subscriber_SubscribeButton).performClick();
	}

	private String dialogMessage() {
		return shadowOf((AlertDialog) shownDialog()).getMessage().toString();
	}

	@Test
	public void goodAddressIsSentThenThanksAndItsButtonFinishes() throws Exception {
		assertEquals(View.VISIBLE, find(R.id.welberex_subscriber_SubscribeLayout).getVisibility());
		assertEquals(View.GONE, find(R.id.welberex_subscriber_ThankLayout).getVisibility());
		// The server runs only around the sign-up. The finally block stops it even when await
		// times out, so the port is free for later tests.
		HttpServer server = ContentServer.start(served.getRoot(), ContentServer.PORT);
		try {
			signUp("Ann Lee", "ann@example.com");
			// await keeps idling the main looper, because the result is posted there from the
			// request thread.
			GameHost.await(() -> find(R.id.welberex_subscriber_ThankLayout).getVisibility() == View.VISIBLE);
		} finally {
			server.stop(0);
		}
		// The server is expected to append one tab-separated line: the game name "farm2", then the
		// name, then the address.
		assertEquals("farm2\tAnn Lee\tann@example.com\n", Files.readString(new File(served.getRoot(), ContentServer.SUBSCRIBERS).toPath()));
		assertEquals(View.GONE, find(R.id.welberex_subscriber_SubscribeLayout).getVisibility());
		find(R.id.welberex_subscriber_ThankButton).performClick();
		// After the thanks button the view is gone from the screen, so the lookup returns null,
		// and the activity is finishing.
		assertNull(find(R.id.welberex_subscriber_ThankLayout));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void badAddressShowsTheErrorAndSendsNothing() {
		// The address has no domain, so validation fails at once and no request or wait dialog
		// comes first.
		signUp("Ann", "ann@");
		// The latest dialog is the error, not the wait dialog of a request.
		assertEquals(screen.getString(R.string.welberex_subscriber_invalid_email_text), dialogMessage());
	}

	@Test
	public void failedRequestShowsRequestFailedAndKeepsTheForm() {
		// No server is started here, so the request cannot connect.
		signUp("Ann", "ann@example.com");
		GameHost.await(() -> shownDialog() instanceof AlertDialog);
		assertEquals(screen.getString(R.string.welberex_subscriber_request_failed), dialogMessage());
		// The form stays visible and the screen stays open, so the user can try again.
		assertEquals(View.VISIBLE, find(R.id.welberex_subscriber_SubscribeLayout).getVisibility());
		assertFalse(screen.isFinishing());
	}
}
