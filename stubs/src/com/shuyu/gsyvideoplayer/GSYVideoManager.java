package com.shuyu.gsyvideoplayer;

import android.content.Context;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

/** Stand-in for GSYVideoPlayer's manager: the one media player (a clock, no decoding) and the view that owns it. */
public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private AbstractMediaPlayer mediaPlayer;
    private GSYVideoPlayer owner;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Nothing is cached by this stand-in. */
    public static void clearAllDefaultCache(Context context) {
    }

    public AbstractMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    void prepare(final GSYVideoPlayer player) {
        release();
        owner = player;
        mediaPlayer = new AbstractMediaPlayer() {
            @Override
            protected void onStateChanged() {
                player.onStateChanged();
            }
        };
        mediaPlayer.start();
    }

    void release() {
        GSYVideoPlayer old = owner;
        owner = null;
        mediaPlayer = null;
        if (old != null) old.onStateChanged();
    }

    AbstractMediaPlayer playerOf(GSYVideoPlayer player) {
        return player == owner ? mediaPlayer : null;
    }
}
