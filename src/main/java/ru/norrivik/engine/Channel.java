/*
 * Holds the settings of one audio channel (file name, voice group, volume and loop flag) and
 * declares its playback operations as do-nothing or false-returning defaults. Subclasses such as
 * MusicChannel override them to drive a real player. Loop is fixed at construction, while group
 * and volume can change later.
 */
package ru.norrivik.engine;

public class Channel {
	public enum eVoiceGroup {
		MUSICS, SOUNDS
	}
	
	protected String mFileName;
	private eVoiceGroup mVoiceType; 
	private float mVolume;
	private final boolean mLoop;
	
	public Channel(String fileName, eVoiceGroup voiceType, float volume, boolean loop) {
		mFileName = fileName;
		setVoiceType(voiceType);		
		mVolume = volume;
		mLoop = loop;
	}
	
	public void free() {
	}
	
	public eVoiceGroup getVoiceType() {
		return mVoiceType;
	}
	
	public float getVolume() {
		return mVolume;
	}
	
	public boolean isLoop() {
		return mLoop;
	}
	
	public boolean isPlaying() {
		return false;
	}
	
	/**
	 * The base channel has no player, so it reports invalid; MusicChannel reports valid while it
	 * holds a MediaPlayer.
	 */
	public boolean isValid() {
		return false;
	}
	
	public void pause() {
	}
	
	public void play() {
	}
	
	public void setPosition(int milliSecs) {
	}
	
	public void setVoiceType(eVoiceGroup mVoiceType) {
		this.mVoiceType = mVoiceType;
	}
	
	public void setVolume(float mVolume) {
		this.mVolume = mVolume;
	}
	
}
