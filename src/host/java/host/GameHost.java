package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberex.FarmFrenzy2.Farm2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.EngineRenderer;

/**
 * The host's part of a start, in Robolectric: the manifest's application and launcher activity on
 * the screen given by -Dscreen=WxH (800x480 by default). It runs the activity through its
 * lifecycle and the main looper, plays the GL thread once with a do-nothing GL10, prints what the
 * screen shows, and finishes the activity. With -Dok=true it presses each dialog's positive
 * button. What the engine receives is printed by the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	/** Standard output itself, where the native stand-in prints too, so that both keep their order. */
	private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	/** A GL10 that draws nothing; calls that return a number return 0. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);

	/** Builds the activity through create, start and resume on a w x h screen. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type, int w, int h) {
		RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp");
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as background work posts to it. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Plays the GL thread's part: the surface change, then frames. */
	public static void playGlThread(int w, int h, int frames) {
		EngineRenderer renderer = EngineRenderer.getInstance();
		renderer.onSurfaceChanged(GL, w, h);
		for (int i = 0; i < frames; ++i)
			renderer.onDrawFrame(GL);
		idle();
	}

	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void start() {
		String[] screen = System.getProperty("screen", "800x480").split("x");
		int w = Integer.parseInt(screen[0]);
		int h = Integer.parseInt(screen[1]);
		ActivityController<Farm2Activity> controller = launch(Farm2Activity.class, w, h);
		Farm2Activity activity = controller.get();
		while (true) {
			await(() -> shownDialog() != null || activity.getView() != null || activity.isFinishing());
			Dialog dialog = shownDialog();
			if (dialog == null)
				break;
			AlertDialog alert = (AlertDialog) dialog;
			OUT.println("Dialog: " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
			if (!Boolean.getBoolean("ok"))
				break;
			OUT.println("Pressing OK");
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			print(activity.getWindow().getDecorView(), "");
		}
		if (activity.getView() != null) {
			playGlThread(w, h, 3);
			print(activity.getWindow().getDecorView(), "");
		}
		OUT.println("Data folder: " + EngineActivity.getDataFolder());
		controller.pause().stop().destroy();
		idle();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() <= 0 ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		OUT.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
