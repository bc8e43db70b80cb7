/*
 * Holds process-wide audio state in a single eagerly created instance: a SoundPool, the system
 * AudioManager and the registered music channels. Static helpers create sound or music channels
 * from paths under the data folder. They also play one-off sounds on throwaway MediaPlayers scaled
 * to the music stream's volume, and send pause, resume and volume changes to every registered
 * music channel. initSounds must run before getAudioManager or getSoundPool return anything but
 * null; until then playSoundImmediately ends in its catch.
 */
package ru.norrivik.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;

public class SoundManager {
    /**
     * Created when the class loads, so getInstance never returns null and all static helpers share
     * this object.
     */
    private static SoundManager mInstance = new SoundManager();
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Filled through registerMusicChannel, which skips duplicates; pauseAll, resumeAll and
     * setMusicVolumeInternal walk it from the end.
     */
    ArrayList<MusicChannel> m_musics = new ArrayList<MusicChannel>();

    public static Channel createChannel(String fileName, int group, float volume, boolean loop) {
        // The data folder is prepended here, so callers pass names relative to it, and the channel
        // sees the full path.
        fileName = EngineActivity.getDataFolder()+fileName;

        Log.d("java", "createChannel " + fileName + " group="+group);

        Channel c = null;
        try {
            // Group 1 gives a SoundChannel; any other value, including 0, gives a MusicChannel.
            if (group == 1) {
                c = new SoundChannel(fileName, volume, loop);
            }
            else {
                c = new MusicChannel(fileName, volume, loop);
            }
            Log.d("java", "createChannel " + fileName + " group="+group+"created");
        } catch (Exception e) {
            // A constructor failure is logged and createChannel then returns null instead of
            // throwing.
            Log.e("java", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return c;
    }

    public static void freeChannel(Channel c) {
        c.free();
    }

    public static AudioManager getAudioManager() {
        return getInstance().mAudioManager;
    }

    public static SoundManager getInstance() {
        return mInstance;
    }

    public static SoundPool getSoundPool() {
        return getInstance().mSoundPool;
    }

    public static void playSoundImmediately(String soundFileName) {
        final String fileName = EngineActivity.getDataFolder()+soundFileName;
        Log.d("java", "playSoundImmediately " + fileName);
        // Each call gets its own player, which is never stored; the completion listener or the
        // catch below releases it.
        final MediaPlayer mp = new MediaPlayer();
        try {
            if (!fileName.startsWith("raw")) {
                ExtractedFilesManager efm = ExtractedFilesManager.getInstance();
                String fn = efm.getFile(fileName);
                Log.v("engine", "Extracted file = " +  fn);
                final FileInputStream fileInputStream = new FileInputStream(fn);
                mp.setDataSource(fileInputStream.getFD());
                fileInputStream.close();
            }
            else {
                AssetManager am = EngineActivity.getAssetManager();
                AssetFileDescriptor afd = am.openFd(fileName);

                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        Log.d("engine", "onCompletion " + fileName);
                        mp.release();
                    } catch (Exception e) {
                        Log.e("java", e.getMessage());
                        e.printStackTrace();
                        EngineActivity.getInstance().terminate();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("java", "error playing sound " + fileName + "  " + what + "  " + extra);
                    return false;
                }
            });
            mp.prepare();
            // For example, index 7 of a maximum of 15 gives a gain of 7/15, about 0.47, on both
            // sides.
            int streamVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            // The stream's volume index as a 0 to 1 gain.
            float gain = streamVolume / (float) getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mp.setVolume(gain, gain);
            mp.start();
        } catch (Exception e) {
            // Any failure here, such as an unreadable file or initSounds not yet called, releases
            // the player so it does not stay allocated.
            Log.e("java", e.toString());
            e.printStackTrace();
            mp.release();
        }
    }

    public static void setMusicVolume(int volume) {
        getInstance().setMusicVolumeInternal(volume);
    }

    public static void setSoundVolume(int volume) {
        getInstance().setSoundVolumeInternal(volume);
    }

    private SoundManager() {
    }

    public void initSounds(Context theContext) {
        // A later call with another Context replaces the stored one. The pool and AudioManager are
        // created only on the first call and then kept.
        if (mContext != theContext) {
            mContext = theContext;
        }
        if (mSoundPool == null) {
            // Up to 20 simultaneous streams on the music stream type; the last argument is the
            // sample-rate quality.
            mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public void pauseAll() {
        Log.d("soundmanager", "pause music");
        for (int i = m_musics.size() - 1; i >= 0; --i) {
            MusicChannel c = m_musics.get(i);
            c.pause();
        }
    }

    public void registerMusicChannel(MusicChannel musicChannel) {
        // contains compares with equals, so a channel registered twice is listed once and gets
        // each broadcast once.
        if (!m_musics.contains(musicChannel))
            m_musics.add(musicChannel);
    }

    public void resumeAll() {
        Log.d("soundmanager", "resume music");
        for (int i = m_musics.size() - 1; i >= 0; --i) {
            MusicChannel c = m_musics.get(i);
            // Calls play() on every registered channel, whatever state it was in before pauseAll.
            c.play();
        }
    }

    protected void setMusicVolumeInternal(int volume) {
        for (int i = m_musics.size() - 1; i >= 0; --i) {
            MusicChannel c = m_musics.get(i);
            c.setVolume(volume);
        }
    }

    protected void setSoundVolumeInternal(int volume) {
    }

    public void unregisterMusicChannel(MusicChannel musicChannel) {
        // Removes one matching entry; unregistering a channel that was never added leaves the list
        // unchanged.
        m_musics.remove(musicChannel);
    }
}
