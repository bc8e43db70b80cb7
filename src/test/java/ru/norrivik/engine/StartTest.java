/*
 * Launches the game activity at chosen screen sizes and checks how it opens. When packs are
 * missing it shows a download question; when the game runs, its GL view goes into GlLayout. The
 * first surface change drives the engine's Init, InitGraphics, Resize and Render calls in that
 * order. A logo build fades in, starts the engine and fades out before the game layout appears.
 * One start and stop give exactly one analytics session. Harness.reset runs before each test, and
 * Harness.engineCalls gives the engine calls in order.
 */
package ru.norrivik.engine;

import static host.GameHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.welberex.FarmFrenzy2.Farm2Activity;
import com.welberex.FarmFrenzy2.R;

import host.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 1 (start), 3 (run game) and 15 (analytics session). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		Harness.reset();
	}

	@Test
	public void asksToDownloadWhenPacksAreMissing() {
		// At 800x480 with no packs, the activity shows the question instead of a view. It has
		// already picked the per-resolution data folder and created it.
		Farm2Activity activity = launch(Farm2Activity.class, 800, 480).get();
		AlertDialog question = (AlertDialog) GameHost.shownDialog();
		assertEquals(activity.getString(R.string.NeedToDownloadMsg), shadowOf(question).getMessage());
		assertEquals(Harness.APP_DIR + "/data/800x480/", EngineActivity.getDataFolder());
		assertTrue(new File(EngineActivity.getDataFolder()).isDirectory());
		assertNull(activity.getView());
	}

	@Test
	public void runsTheGameWhereNoListedResolutionFits() throws Exception {
		// 320x240 matches no listed resolution. The game still runs at once, with no question, at
		// that width.
		Farm2Activity activity = launch(Farm2Activity.class, 320, 240).get();
		assertNull(GameHost.shownDialog());
		assertSame(activity.getView(), ((ViewGroup) activity.findViewById(R.id.GlLayout)).getChildAt(0));
		assertEquals(320, activity.getResolution().X);
	}

	@Test
	public void firstSurfaceChangeStartsTheEngineAtTheGameResolution() throws Exception {
		// The preloader stays visible until the engine has rendered.
		Farm2Activity activity = Harness.startGame().get();
		assertSame(activity.getView(), ((ViewGroup) activity.findViewById(R.id.GlLayout)).getChildAt(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.PreLoader).getVisibility());
		// The surface is 1280x720, yet Resize gets the game's 800x480, and after Render the
		// preloader is gone.
		GameHost.playGlThread(1280, 720, 1);
		assertEquals(List.of("Init(en)", "InitGraphics()", "Resize(800, 480)", "Render()"), Harness.engineCalls());
		assertEquals(View.GONE, activity.findViewById(R.id.PreLoader).getVisibility());
	}

	/** A build whose show_telco_logo is "1". */
	public static class LogoActivity extends Farm2Activity {
		/**
		 * Built on first use and kept, so every caller gets the same wrapper with the changed
		 * string.
		 */
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources base = super.getResources();
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only show_telco_logo is changed; every other id reads from the base
						// resources.
						return id == R.string.show_telco_logo ? "1" : super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void logoFadesInStartsTheEngineFadesOutThenTheGame() throws Exception {
		// Created only: the logo already carries its fade-in, but no engine call has been made.
		ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).create();
		ImageView logo = controller.get().findViewById(R.id.ImgView01);
		Animation fadeIn = logo.getAnimation();
		// The logo's image stays opaque: the animations alone fade it.
		assertEquals(255, logo.getImageAlpha());
		assertEquals(List.of(), Harness.engineCalls());
		controller.start().resume().visible();
		// Once the looper is idle, the fade-in has ended and Init(en) is the only engine call so
		// far.
		GameHost.idle();
		assertTrue(fadeIn.hasEnded());
		assertEquals(List.of("Init(en)"), Harness.engineCalls());
		// Only the fade-out's end sets the game layout.
		assertSame(controller.get().getView(), ((ViewGroup) controller.get().findViewById(R.id.GlLayout)).getChildAt(0));
	}

	@Test
	public void startAndStopOpenAndEndOneAnalyticsSession() {
		ActivityController<Farm2Activity> controller = launch(Farm2Activity.class, 320, 240);
		// Pause and stop must log exactly one start and one end under the FlurryAgent tag. Only
		// the text before the colon is compared, so the context and key details are ignored.
		controller.pause().stop();
		List<String> session = ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg.split(":")[0]).collect(Collectors.toList());
		assertEquals(List.of("session started", "session ended"), session);
		// Destroyed only after the check, so the logged session covers start and stop alone.
		controller.destroy();
	}
}
