/*
 * Music channel backed by a MediaPlayer. The constructor builds and prepares the player and then
 * registers the channel with SoundManager; free releases the player and unregisters the channel.
 * Names starting with "raw" are opened from APK assets, and other names are extracted from packs
 * through ExtractedFilesManager. Volume is given on a 0 to 100 scale and converted to MediaPlayer
 * gain.
 */
package ru.norrivik.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class MusicChannel extends Channel {

	private MediaPlayer mp;
	
	public MusicChannel(final String fileName, float volume, boolean loop) {
		super(fileName, eVoiceGroup.MUSICS, volume, loop);
		Log.d("java","new MusicChannel "+fileName+" v="+volume);
		mp = null;
		// If creation throws, the exception is logged, mp stays null, the channel is not
		// registered and isValid reports false.
		try {
			 mp = CreatePlayer(fileName, volume, loop);
			SoundManager.getInstance().registerMusicChannel(this);
		} catch (Exception e) {
			Log.e("java",e.toString());
			e.printStackTrace();
		}
	}
	
	public MediaPlayer CreatePlayer(final String fileName, final float volume, final boolean loop) throws IllegalArgumentException, IllegalStateException, IOException {
		MediaPlayer mp = new MediaPlayer();
		if (!fileName.startsWith("raw")) {
		    	String fn = ExtractedFilesManager.getInstance().getFile(fileName);
			Log.v("engine","Extracted file = " + fn);
			
			FileInputStream fileInputStream = new FileInputStream(fn);
			// The player takes the file descriptor itself, so the stream can be closed once
			// setDataSource returns.
			mp.setDataSource(fileInputStream.getFD());
                        fileInputStream.close();
		} else {
			AssetFileDescriptor afd = EngineActivity.getAssetManager().openFd(fileName);
			// An asset can sit inside the APK file, so the player needs the entry's start offset
			// and length within it.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					Log.e("java","error playing music "+mFileName+"  "+what+"  "+extra);
					// On an error, the failed player is released and a new prepared but unstarted
					// player replaces mp. Returning false makes MediaPlayer also call its
					// completion listener.
					mp.release();
					MusicChannel.this.mp = CreatePlayer(fileName, volume, loop);					
				} catch (Exception e) {
					Log.e("java",e.toString());
					e.printStackTrace();
				}
				return false;
			}
		});
		mp.setLooping(loop);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		AudioManager aman = SoundManager.getAudioManager();
		// The stream volume is only logged; the gain below comes from volume alone.
		int streamVolume = aman.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: volume 50 gives a gain of 0.5 on both channels, since MediaPlayer gain runs
		// from 0 to 1.
		float v = volume / 100f;
		Log.v("java","streamVolume = "+streamVolume+" gain="+v);
		mp.setVolume(v, v);
		// prepare is synchronous, so construction blocks until the source is ready.
		mp.prepare();
		return mp;
	}
	
	@Override
	public void free() {
		super.free();
		// After free, mp is null, so no method but isValid may be called on this channel.
		mp.release();
		mp = null;
		SoundManager.getInstance().unregisterMusicChannel(MusicChannel.this);
	}
	
	@Override
	public boolean isPlaying() {
		return mp.isPlaying();
	}
	
	@Override
	public boolean isValid() {
		return mp != null;
	}

	@Override
	public void pause() {
		super.pause();
		mp.pause();
	}
	
	@Override
	public void play() {
		super.play();
		Log.d("java","play");
		mp.start();
	}
	
	@Override
	public void setPosition(int milliSecs) {
		super.setPosition(milliSecs);
		mp.seekTo(milliSecs);
	}
	
	@Override
	public void setVolume(float volume) {
		super.setVolume(volume);
		Log.d("java","setVolume "+volume);
		// Uses the same 0 to 100 scale as construction: 25 becomes 0.25.
		float v = volume / 100f;
		mp.setVolume(v, v);
	}
	
}
