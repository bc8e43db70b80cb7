/*
 * Exercises the sound layer after Harness.startGame: SoundManager builds channels for names in the
 * packs, and each channel plays its file through a MediaPlayer whose Robolectric shadow the tests
 * inspect. The player helper reads the channel's private player field, so a test sees when a
 * player is built, released or never kept. ExtractedFilesManager is checked on its own for its
 * copy-once rule.
 */
package ru.norrivik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Job 9: sound and music channels playing files out of the packs. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private String tmp;

	@Before
	public void setUp() throws Exception {
		Harness.startGame();
		tmp = EngineActivity.getTmpFolder();
	}

	/**
	 * Returns null when the channel holds no player, as after a completed sound or a failed load.
	 * SoundChannel keeps its player in mMp, other channels in mp.
	 */
	private static ShadowMediaPlayer player(Channel channel) throws Exception {
		java.lang.reflect.Field field = channel.getClass().getDeclaredField(channel instanceof SoundChannel ? "mMp" : "mp");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(channel);
		return player == null ? null : shadowOf(player);
	}

	@Test
	public void channelsPlayTheirExtractedFiles() throws Exception {
		// The volume argument reaches the player scaled to 0..1, so 50 gives the 0.5 checked
		// below.
		Channel sound = SoundManager.createChannel("click.ogg", 1, 50, false);
		Channel music = SoundManager.createChannel("theme.ogg", 0, 80, true);
		assertTrue(sound instanceof SoundChannel && music instanceof MusicChannel);
		sound.play();
		music.play();
		assertEquals(State.STARTED, player(sound).getState());
		assertEquals(DataSource.toDataSource(tmp + "click.ogg"), player(sound).getDataSource());
		assertEquals(0.5f, player(sound).getLeftVolume(), 0);
		assertTrue(music.isPlaying());
		// Playing left copies in tmp whose text matches the pack entries.
		assertEquals("click", Files.readString(new File(tmp, "click.ogg").toPath()));
		assertEquals("theme", Files.readString(new File(tmp, "theme.ogg").toPath()));

		ShadowMediaPlayer musicPlayer = player(music);
		// The music volume reaches a music channel that is already playing: 30 becomes 0.3 on its
		// player.
		SoundManager.setMusicVolume(30);
		assertEquals(0.3f, musicPlayer.getLeftVolume(), 0.0001);
		music.pause();
		assertEquals(State.PAUSED, musicPlayer.getState());
		// Freeing ends the player and drops the channel from the manager's m_musics list.
		SoundManager.freeChannel(music);
		assertEquals(State.END, musicPlayer.getState());
		assertFalse(SoundManager.getInstance().m_musics.contains(music));

		// A one-shot sound played by name must log no error under the java tag.
		SoundManager.playSoundImmediately("click.ogg");
		assertTrue(ShadowLog.getLogsForTag("java").stream().noneMatch(log -> log.type == Log.ERROR));
	}

	@Test
	public void unreadableSoundIsNeitherStartedNorKept() throws Exception {
		Channel sound = SoundManager.createChannel("click.ogg", 1, 100, false);
		// Registered only after createChannel, so loading this path during play throws, and the
		// channel must then hold no player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(tmp + "click.ogg"), new IOException("unreadable"));
		sound.play();
		assertNull(player(sound));
	}

	@Test
	public void packedFilesAreExtractedOnce() throws Exception {
		ExtractedFilesManager files = ExtractedFilesManager.getInstance();
		assertNull(files.getFile(EngineActivity.getDataFolder() + "missing.ogg"));
		String copy = files.getFile(EngineActivity.getDataFolder() + "click.ogg");
		assertEquals(tmp + "click.ogg", copy);
		// Overwriting the copy shows whether a second request extracts the file again.
		Files.writeString(new File(copy).toPath(), "kept");
		// Asked again, this time by the bare name, the manager returns the same path and leaves
		// the edited copy as it was.
		assertEquals(copy, files.getFile("click.ogg"));
		assertEquals("kept", Files.readString(new File(copy).toPath()));
	}

	@Test
	public void completedSoundReleasesItsPlayerAndPlayRebuildsIt() throws Exception {
		Channel sound = SoundManager.createChannel("click.ogg", 1, 100, false);
		sound.play();
		ShadowMediaPlayer first = player(sound);
		// Completion releases the player (END) and clears the channel's field, so the next play
		// has to build a fresh one.
		first.invokeCompletionListener();
		assertEquals(State.END, first.getState());
		assertNull(player(sound));
		sound.play();
		assertNotSame(first, player(sound));
		assertEquals(State.STARTED, player(sound).getState());
	}
}
