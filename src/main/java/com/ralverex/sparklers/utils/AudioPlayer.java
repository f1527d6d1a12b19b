package com.ralverex.sparklers.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * One sound at a time: play replaces whatever is playing.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private final Context mContext;
    private MediaPlayer mPlayer;

    private AudioPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    /**
     * Stops and releases any current sound, then plays uri (e.g. android.resource://pkg/rawId).
     */
    public void play(Uri uri) {
        clear();
        mPlayer = MediaPlayer.create(mContext, uri);
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * Applies to the sound started by the last play.
     */
    public void setCompleteListener(MediaPlayer.OnCompletionListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(listener);
        }
    }

    public void clear() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
