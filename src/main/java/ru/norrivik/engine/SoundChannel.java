/*
 * Wraps one Android MediaPlayer as a Channel in the SOUNDS voice group and mirrors each channel
 * call onto that player. Every override calls super first, so the base channel is updated even
 * when no player exists. play() either resumes the held player or builds, prepares and starts a
 * new one, and that player releases itself when playback ends. Volume arrives on a 0 to 100 scale
 * and is divided down to the 0 to 1 gain MediaPlayer expects.
 */
package ru.norrivik.engine;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one sound through its own MediaPlayer. play() builds the player from the file the first
 * time, and again after completion or free() has nulled it.
 */
public class SoundChannel extends Channel {
    /**
     * Null before the first play() and again after completion, free() or a failed prepare; each
     * method checks it before touching the player.
     */
    private MediaPlayer mMp = null;

    public SoundChannel(final String fileName, final float volume, final boolean loop) {
        super(fileName, eVoiceGroup.SOUNDS, volume, loop);
        Log.d("java", "new SoundChannel(" + fileName + ",  " + volume + ",  " + loop);
    }

    @Override
    public void free() {
        Log.d("java", "SoundChannel.free(" + mFileName + ")");
        super.free();
        // free() may run after the sound has already finished and cleared the player, so the check
        // avoids releasing a null player.
        if (mMp != null) {
            mMp.release();
            mMp = null;
        }
    }

    @Override
    public void pause() {
        Log.d("java", "SoundChannel.pause(" + mFileName + ")");
        super.pause();
        if (mMp != null) {
            mMp.pause();
        }
    }

    @Override
    public void play() {
        Log.d("java", "SoundChannel.play(" + mFileName + ")");
        super.play();
        // A non-null player was only paused, so start() resumes it from where it stopped rather
        // than restarting the file.
        if (mMp != null) {
            mMp.start();
        } else {
            mMp = new MediaPlayer();
            try {
                // files under "raw" are read from the assets, others are extracted first
                if (!mFileName.startsWith("raw")) {
                    ExtractedFilesManager efm = ExtractedFilesManager.getInstance();
                    String fn = efm.getFile(mFileName);
                    Log.v("engine", "Extracted file = " +  fn);
                    // The path from ExtractedFilesManager.getFile is handed to MediaPlayer as a
                    // plain file path.
                    mMp.setDataSource(fn);
                }
                else {
                    AssetManager am = EngineActivity.getAssetManager();
                    AssetFileDescriptor afd = am.openFd(mFileName);
                    // openFd points into the packaged assets, so the start offset and length mark
                    // out this sound within it; the descriptor is closed once the source is set.
                    mMp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
                mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            Log.d("engine", "onCompletion " + mFileName);
                            mp.release();
                            // Clearing the field after release makes the next play() rebuild the
                            // player from the file instead of calling start() on a released one.
                            mMp = null;
                        } catch (Exception e) {
                            Log.e("java", e.getMessage());
                            e.printStackTrace();
                            EngineActivity.getInstance().terminate();
                        }
                    }
                });
                mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("java", "error playing sound " + mFileName + "  " + what + "  " + extra);
                        // Returning false lets MediaPlayer go on to call the completion listener,
                        // which releases the player and clears the field.
                        return false;
                    }
                });
                // A looping player does not complete, so it keeps its player until free() releases
                // it.
                mMp.setLooping(isLoop());
                mMp.prepare();
            } catch (RuntimeException | IOException e) {
                Log.e("java", "error playing sound " + mFileName + "  " + e.toString());
                e.printStackTrace();
                // A missing or unreadable file leaves the player unprepared: it is released and
                // not started, and the next play() tries the file again.
                mMp.release();
                mMp = null;
                return;
            }
            // For example, a stored volume of 50 becomes a gain of 0.5 on both the left and right
            // sides.
            float volume = getVolume()/100.0f;
            mMp.setVolume(volume, volume);
            mMp.start();
        }
    }

    @Override
    public void setPosition(int pos) {
        super.setPosition(pos);
    }

    @Override
    public void setVolume(float volume) {
        Log.d("java", "SoundChannel.setVolume(" + mFileName + ", " + volume + ")");
        super.setVolume(volume);
        // Without a player only the base value changes; play() reads getVolume() when it builds
        // the next player.
        if (mMp != null) {
            float volume1 = volume/100.0f;
            mMp.setVolume(volume1, volume1);
        }
    }

}
