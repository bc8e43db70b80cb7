/*
 * Each test clears the app's folder, launches Farm2Activity at 800x480 and keeps the first dialog
 * shown as the download question. Tests that download serve zip packs from a temporary folder with
 * ContentServer on its fixed port. They press OK, wait for the next dialog, and check its message,
 * the progress views and the files in the data folder. Other tests cover a missing server, a
 * redirect, the back key during loading and cancelling the question.
 */
package ru.norrivik.engine;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static host.GameHost.launch;
import static host.GameHost.shownDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welberex.FarmFrenzy2.Farm2Activity;
import com.welberex.FarmFrenzy2.R;

import contentserver.ContentServer;
import host.GameHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Set;

/** Job 2: the download question, the download of the needed packs, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	private Farm2Activity activity;
	private AlertDialog question;

	@Before
	public void setUp() {
		// Clearing first means no packs from an earlier test are in the data folder when the game
		// starts.
		Harness.reset();
		activity = launch(Farm2Activity.class, 800, 480).get();
		// This holds the dialog showing right after launch, or null if none is showing.
		question = (AlertDialog) shownDialog();
	}

	private String message() {
		return shadowOf((AlertDialog) shownDialog()).getMessage().toString();
	}

	/** Presses OK on the question and waits for the next dialog while the server runs. */
	private void downloadFrom(HttpServer server) {
		try {
			question.getButton(BUTTON_POSITIVE).performClick();
			// The wait ends only when a different dialog than the question is showing. The server
			// is stopped in finally, even on a timeout.
			GameHost.await(() -> shownDialog() != null && shownDialog() != question);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void okDownloadsThePacksOfTheResolutionAndLanguage() throws Exception {
		// Four packs are served, but only three are expected in the data folder: text_ru is left
		// on the server for an English locale.
		for (String name : new String[] { "data", "sounds", "text_en", "text_ru" })
			Harness.zip(new File(served.getRoot(), "800x480/" + name + ".pack"), name + ".txt", name.getBytes());
		HttpServer server = ContentServer.start(served.getRoot(), ContentServer.PORT);
		downloadFrom(server);
		assertEquals(activity.getString(R.string.InstallComplete), message());
		File pack = new File(served.getRoot(), "800x480/text_en.pack");
		// The text reads "(3/3)" because text_en is the third of three packs. The bar's max and
		// progress both equal that pack's byte length, so the last pack shows as complete.
		assertEquals("(3/3) Downloading text_en.pack...", ((TextView) activity.findViewById(R.id.progressTxt)).getText().toString());
		ProgressBar bar = activity.findViewById(R.id.progressBar1);
		assertEquals(pack.length(), bar.getMax());
		assertEquals(pack.length(), bar.getProgress());
		File data = new File(EngineActivity.getDataFolder());
		assertEquals(Set.of("data.pack", "sounds.pack", "text_en.pack"), Set.of(data.list()));
		// Each downloaded file has to match the served pack byte for byte.
		for (String name : data.list())
			assertArrayEquals(Files.readAllBytes(new File(served.getRoot(), "800x480/" + name).toPath()), Files.readAllBytes(new File(data, name).toPath()));

		((AlertDialog) shownDialog()).getButton(BUTTON_POSITIVE).performClick();
		GameHost.idle();
		// Pressing OK on the install-complete dialog puts the GL view in as the first child of
		// GlLayout.
		assertSame(activity.getView(), ((ViewGroup) activity.findViewById(R.id.GlLayout)).getChildAt(0));
	}

	@Test
	public void failedConnectionShowsConnectionFailedAndQuits() {
		// No server is started, so the download cannot connect.
		question.getButton(BUTTON_POSITIVE).performClick();
		GameHost.await(() -> shownDialog() != null && shownDialog() != question);
		assertEquals(activity.getString(R.string.ConnectionFailed), message());
		((AlertDialog) shownDialog()).getButton(BUTTON_POSITIVE).performClick();
		GameHost.idle();
		// OK on the connection-failed dialog finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theEngineActivityDownloadsWithoutProgressViews() throws Exception {
		for (String name : new String[] { "data", "sounds", "text_en" })
			Harness.zip(new File(served.getRoot(), "800x480/" + name + ".pack"), name + ".txt", name.getBytes());
		HttpServer server = ContentServer.start(served.getRoot(), ContentServer.PORT);
		try {
			// EngineActivity is launched directly, and no button is pressed. The test expects the
			// download to run and the GL view to appear all the same.
			EngineActivity engine = launch(EngineActivity.class, 800, 480).get();
			GameHost.await(() -> engine.getView() != null);
		} finally {
			server.stop(0);
		}
		assertEquals(Set.of("data.pack", "sounds.pack", "text_en.pack"), Set.of(new File(EngineActivity.getDataFolder()).list()));
	}

	@Test
	public void aRedirectTheConnectionDoesNotFollowFailsTheDownload() throws Exception {
		// A bare server takes the content port and answers every path with 302 to an https
		// location.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", ContentServer.PORT), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "https://localhost" + exchange.getRequestURI());
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		downloadFrom(server);
		// The redirect changes protocol and is not followed, so the download reports a connection
		// failure.
		assertEquals(activity.getString(R.string.ConnectionFailed), message());
	}

	@Test
	public void backWhileDownloadingAsksToQuit() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The key is not reported as handled, yet the quit question is shown.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(activity.getString(R.string.QuitDuringLoading), message());
		((AlertDialog) shownDialog()).getButton(BUTTON_NEGATIVE).performClick();
		GameHost.idle();
		// The negative button dismisses the question and keeps the activity running.
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		((AlertDialog) shownDialog()).getButton(BUTTON_POSITIVE).performClick();
		GameHost.idle();
		// Asking again and pressing the positive button finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingTheQuestionFinishes() {
		// Cancelling the question, as back on the dialog would, finishes the activity as well.
		question.cancel();
		GameHost.idle();
		assertTrue(activity.isFinishing());
	}
}
