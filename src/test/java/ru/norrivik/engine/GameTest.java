package ru.norrivik.engine;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static host.GameHost.GL;
import static host.GameHost.idle;
import static host.GameHost.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welberex.FarmFrenzy2.Farm2Activity;
import com.welberex.FarmFrenzy2.R;

import host.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Jobs 4 to 8, 11 to 13 and 16 on the running game: 800x480 on a 1280x720 screen. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<Farm2Activity> controller;
	private Farm2Activity activity;
	private EngineRenderer renderer;

	@Before
	public void setUp() throws Exception {
		controller = Harness.startGame();
		activity = controller.get();
		renderer = activity.getView().getRenderer();
	}

	/**
	 * The surface change is done at 1280x720, and its engine calls are read and dropped so later
	 * assertions see only what follows.
	 */
	private void surface() throws Exception {
		renderer.onSurfaceChanged(GL, 1280, 720);
		Harness.engineCalls();
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void framesScaleTheGameAndHandQueuedInputToTheEngine() throws Exception {
		// A frame before any surface change is expected to make no engine call.
		renderer.onDrawFrame(GL);
		assertEquals(List.of(), Harness.engineCalls());
		surface();
		// The scale is 720/480 = 1.5. The game then spans 800 × 1.5 = 1200 pixels, leaving (1280 −
		// 1200) / 2 = 40 on each side. The height fills the screen, so Y is not shifted.
		assertEquals(1.5f, activity.getScale(), 0);
		assertEquals(40f, activity.getDisplaceX(), 0);
		assertEquals(0f, activity.getDisplaceY(), 0);
		// Queued input reaches the engine only on the next frame. The motion event is delivered
		// first even though it was queued last, then keys, chars and input-dialog events, then
		// Render. The touch at (100, 60) maps to ((100 − 40) / 1.5, 60 / 1.5) = (40, 40).
		renderer.addKeyPressed(29);
		renderer.addCharPressed(97);
		renderer.addInputEvent(new EngineRenderer.InputDialogEvent(-1, "abc"));
		renderer.addMotionEvent(touch(MotionEvent.ACTION_DOWN, 100, 60));
		renderer.onDrawFrame(GL);
		assertEquals(List.of("MouseDown(40, 40)", "KeyDownEvent(29)", "CharEvent(97)", "InputDialogEvent(-1, abc)", "Render()"), Harness.engineCalls());
		// A frame empties the queues, so the next frame only renders.
		renderer.onDrawFrame(GL);
		assertEquals(List.of("Render()"), Harness.engineCalls());
	}

	@Test
	public void touchesReachTheEngineInGameCoordinates() throws Exception {
		surface();
		View view = activity.getView();
		// The view reports the touch as handled. The move and up at (340, 360) map to ((340 − 40)
		// / 1.5, 360 / 1.5) = (200, 240).
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 60)));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 340, 360));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 340, 360));
		renderer.onDrawFrame(GL);
		assertEquals(List.of("MouseDown(40, 40)", "MouseMove(200, 240)", "MouseUp(200, 240)", "Render()"), Harness.engineCalls());
	}

	@Test
	public void keysReachTheEngineButVolumeKeysGoToTheSystem() throws Exception {
		surface();
		// KEYCODE_A is 29 and is handled. Volume up is left to the system and produces no engine
		// call.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		renderer.onDrawFrame(GL);
		assertEquals(List.of("KeyDownEvent(29)", "Render()"), Harness.engineCalls());
	}

	@Test
	public void inputDialogHandsButtonAndTextToTheEngine() throws Exception {
		surface();
		EngineActivity.showInputDialog("Name", "your name", "Who plays?", "OK", "Cancel", "Player");
		idle();
		AlertDialog dialog = (AlertDialog) shownDialog();
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertEquals("Who plays?", shadowOf(dialog).getMessage().toString());
		EditText field = (EditText) shadowOf(dialog).getView();
		assertEquals("your name", field.getHint().toString());
		assertEquals("Player", field.getText().toString());
		// The text is 17 characters long, and the engine gets only its first eight, "Longer t". It
		// arrives only with the next frame, not on the click.
		field.setText("Longer than eight");
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(), Harness.engineCalls());
		renderer.onDrawFrame(GL);
		assertEquals(List.of("InputDialogEvent(-1, Longer t)", "Render()"), Harness.engineCalls());
	}

	@Test
	public void inputDialogLeavesOutEmptyCaptions() {
		// An empty title stays empty. An empty message removes the message view, an empty negative
		// caption hides that button, and empty default text leaves the field empty.
		EngineActivity.showInputDialog("", "", "", "OK", "", "");
		idle();
		AlertDialog dialog = (AlertDialog) shownDialog();
		assertEquals("", shadowOf(dialog).getTitle().toString());
		assertNull(dialog.findViewById(android.R.id.message));
		assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
		assertEquals("", ((EditText) shadowOf(dialog).getView()).getText().toString());
	}

	@Test
	public void lifecycleReachesTheEngineTheMusicAndTheGlView() throws Exception {
		// theme.ogg is the entry that startGame put into data.pack.
		Channel music = SoundManager.createChannel("theme.ogg", 0, 80, true);
		music.play();
		surface();
		// Losing focus pauses the music and the renderer. Regaining it restarts the music and puts
		// the renderer into ResumeSound.
		activity.onWindowFocusChanged(false);
		assertFalse(music.isPlaying());
		assertTrue(renderer.isPaused());
		activity.onWindowFocusChanged(true);
		assertTrue(music.isPlaying());
		assertEquals(EngineRenderer.EState.ResumeSound, renderer.getState());
		SoundManager.freeChannel(music);

		// Pause reaches the engine as PauseGame(false) followed by PauseGame(true), in that order.
		controller.pause();
		assertEquals(List.of("PauseGame(false)", "PauseGame(true)"), Harness.engineCalls());
		// Stop removes the GL view. After start, the view comes back only once the looper has
		// advanced 100 ms.
		controller.stop();
		idle();
		assertNull(activity.getView());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.GlLayout)).getChildCount());
		controller.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertSame(activity.getView(), ((ViewGroup) activity.findViewById(R.id.GlLayout)).getChildAt(0));

		File tmp = new File(EngineActivity.getTmpFolder());
		assertTrue(tmp.isDirectory());
		// A full teardown followed by Terminate sends Exit() exactly once and deletes the tmp
		// folder.
		controller.resume().pause().stop().destroy();
		Engine.Terminate();
		assertEquals(1, Harness.engineCalls().stream().filter("Exit()"::equals).count());
		assertFalse(tmp.exists());
	}

	@Test
	public void screenReceiverFollowsTheScreenWhileTheActivityLives() {
		// The flag is static. Screen broadcasts change it only while the activity lives; after
		// destroy, a screen-off leaves it true.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(ScreenReceiver.wasScreenOn);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertTrue(ScreenReceiver.wasScreenOn);
		controller.pause().stop().destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(ScreenReceiver.wasScreenOn);
	}

	@Test
	public void smsStatusIsPendingUntilTheSentResult() throws Exception {
		// The id is expected to lie in 1 to 999999. Its status reads -1000 until the sent intent
		// fires and afterwards equals that result code. Id 0 reads 1.
		int id = EngineActivity.sendSMS("5550100", "buy level");
		assertTrue(id >= 1 && id <= 999999);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", sms.getDestinationAddress());
		assertEquals("buy level", sms.getText());
		assertEquals(-1000, EngineActivity.getSmsStatus(id));
		sms.getSentIntent().send(activity, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		idle();
		assertEquals(SmsManager.RESULT_ERROR_NO_SERVICE, EngineActivity.getSmsStatus(id));
		assertEquals(1, EngineActivity.getSmsStatus(0));
	}

	@Test
	public void moreGamesOpensItsPageAndTheVersionIsFull() {
		// The page may open after a post, so the test waits for the started intent before taking
		// it.
		EngineActivity.openWebPage(EngineActivity.getMoreGamesUrl());
		GameHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(activity.getString(R.string.more_games_url), page.getDataString());
		assertFalse(EngineActivity.isLiteVersion());
	}

	@Test
	public void abortShowsOneDialogAndHideResumesRendering() {
		// A second abort while the first dialog is showing adds no dialog, so only the first
		// message is shown. OK then returns the renderer from Pause to Render.
		EngineActivity.abort("Out of memory", "Fatal");
		EngineActivity.abort("Again", "Fatal");
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = (AlertDialog) shownDialog();
		assertEquals("Out of memory", shadowOf(dialog).getMessage().toString());
		renderer.setState(EngineRenderer.EState.Pause);
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(EngineRenderer.EState.Render, renderer.getState());
	}

	@Test
	public void processExceptionLogsAndShowsTheStackTrace() {
		Exception error = new IllegalStateException("broken");
		// The stack trace is logged under the given tag and also shown as the dialog's message.
		// logHeap then writes three entries under "gettings".
		EngineActivity.processException("level", error);
		idle();
		String trace = EngineActivity.getStackTrace(error);
		assertEquals(trace, ShadowLog.getLogsForTag("level").get(0).msg);
		assertEquals(trace, shadowOf((AlertDialog) shownDialog()).getMessage().toString());
		EngineActivity.logHeap();
		assertEquals(3, ShadowLog.getLogsForTag("gettings").size());
	}
}
