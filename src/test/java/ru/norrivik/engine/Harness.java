package ru.norrivik.engine;

import com.welberex.FarmFrenzy2.Farm2Activity;

import host.GameHost;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the tests share: the app's folder on the host and the calls the native stand-in got. */
final class Harness {
	static final File APP_DIR = new File("/sdcard/android/data/com.welberex.farmfrenzy2");
	private static final File CALLS = new File(System.getenv("ENGINE_STUB_LOG"));
	private static int mark;

	/** Cleans the app's folder, which the code writes on the host, and starts a new record of engine calls. */
	static void reset() {
		Engine.deleteDir(APP_DIR);
		mark = (int) CALLS.length();
	}

	/** Lays empty files in the data folder of a resolution. */
	static void lay(String resolution, String... names) throws IOException {
		File dir = new File(APP_DIR, "data/" + resolution);
		dir.mkdirs();
		for (String name : names)
			new File(dir, name).createNewFile();
	}

	/** Writes a zip pack that holds one entry. */
	static void zip(File pack, String entry, byte[] data) throws IOException {
		pack.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pack))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(data);
		}
	}

	/**
	 * Runs the 800x480 game on a 1280x720 screen, its packs in place: sounds.pack holds click.ogg and
	 * data.pack theme.ogg. ExtractedFilesManager reads the packs once, at its first use in the JVM.
	 */
	static ActivityController<Farm2Activity> startGame() throws IOException {
		reset();
		zip(new File(APP_DIR, "data/800x480/sounds.pack"), "click.ogg", "click".getBytes());
		zip(new File(APP_DIR, "data/800x480/data.pack"), "theme.ogg", "theme".getBytes());
		lay("800x480", "text_en.pack");
		// The host's part: what a data source holds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return GameHost.launch(Farm2Activity.class, 1280, 720);
	}

	/** The engine calls since the last look. */
	static List<String> engineCalls() throws IOException {
		byte[] all = CALLS.exists() ? Files.readAllBytes(CALLS.toPath()) : new byte[0];
		List<String> calls = new String(all, mark, all.length - mark).lines().toList();
		mark = all.length;
		return calls;
	}
}
