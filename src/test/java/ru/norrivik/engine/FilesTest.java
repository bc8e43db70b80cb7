/*
 * Lays empty files in the 800x480 data folder, launches the game at that size and keeps the data
 * folder path. Tests append names to that path and call EngineActivity's static file methods
 * directly: openFile, isFile, getDirectoryContent, isPackNeed and the folder getters. One test
 * calls openFile from another thread to check that a failure there shows as a dialog on the main
 * thread.
 */
package ru.norrivik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welberex.FarmFrenzy2.Farm2Activity;

import host.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

/** Job 10: the files the engine opens, lists and asks about. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	private String data;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		// Only data, sounds and text_en are expected to count for the 800x480 English game.
		// text_ru, other.pack and save.dat are there to test filtering.
		Harness.lay("800x480", "data.pack", "sounds.pack", "text_en.pack", "text_ru.pack", "other.pack", "save.dat");
		GameHost.launch(Farm2Activity.class, 800, 480);
		data = EngineActivity.getDataFolder();
	}

	private static String read(InputStream in) throws Exception {
		try (in) {
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void openFilePrefersTheLanguagesFolder() throws Exception {
		assertEquals("english", read(EngineActivity.openFile("data/Menu.txt")));
		assertEquals("any language", read(EngineActivity.openFile("raw/data/help.txt")));
		assertNull(EngineActivity.openFile("data/missing.txt"));
		// save.dat was laid empty, so reading it from the data folder gives the empty string.
		assertEquals("", read(EngineActivity.openFile(data + "save.dat")));
	}

	@Test
	public void aFailureOnAnEngineThreadShowsItsMessageOnTheMainThread() throws Exception {
		Throwable[] thrown = new Throwable[1];
		Thread engine = new Thread(() -> {
			try {
				// The missing file is opened off the main thread. No exception is expected to
				// reach the caller; a dialog is posted to the main looper instead.
				EngineActivity.openFile("data/missing.txt");
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		engine.start();
		engine.join();
		assertNull(thrown[0]);
		// The dialog appears only once the main looper runs what the engine thread posted.
		GameHost.idle();
		assertNotNull(GameHost.shownDialog());
	}

	@Test
	public void isFileForAssetsAndFiles() {
		assertTrue(EngineActivity.isFile("data/menu.txt"));
		assertFalse(EngineActivity.isFile("data/missing.txt"));
		assertTrue(EngineActivity.isFile(data + "save.dat"));
		// The data folder itself is a directory, so isFile is false for it.
		assertFalse(EngineActivity.isFile(data));
	}

	@Test
	public void directoryContentKeepsTheNeededPacksInUrlOrder() {
		// The needed packs come first, in the order their urls list them, and other files such as
		// save.dat come after. text_ru.pack and other.pack are left out, and a folder that does
		// not exist gives an empty array.
		assertArrayEquals(new String[] { "data.pack", "sounds.pack", "text_en.pack", "save.dat" }, EngineActivity.getDirectoryContent(data));
		assertArrayEquals(new String[0], EngineActivity.getDirectoryContent(data + "missing/"));
		// text_ru.pack is still a known pack even though the listing drops it.
		assertTrue(EngineActivity.isPackNeed(data + "text_ru.pack"));
		assertFalse(EngineActivity.isPackNeed(data + "other.pack"));
	}

	@Test
	public void foldersOfTheEngine() {
		assertEquals(Harness.APP_DIR + "/tmp/", EngineActivity.getTmpFolder());
		assertTrue(new File(EngineActivity.getSharedDirectoryPath()).isDirectory());
	}
}
