package ru.norrivik.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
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

	/** The engine calls since reset(), frames left out. */
	static List<String> engineCalls() throws IOException {
		byte[] all = CALLS.exists() ? Files.readAllBytes(CALLS.toPath()) : new byte[0];
		return new String(all, mark, all.length - mark).lines().filter(call -> !call.equals("Render()")).collect(Collectors.toList());
	}
}
