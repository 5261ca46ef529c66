package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's base player view. It decodes no video: startPlayLogic takes the
 * source set by setUp, fails (onError) when it is not a URL, else starts the manager's media
 * player; the video counts as DURATION long and reaching its end calls onAutoCompletion.
 */
public abstract class GSYVideoPlayer extends FrameLayout {
    public static final int DURATION = 5 * 60 * 1000;

    protected String mUrl;
    protected String mTitle;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            AbstractMediaPlayer player = player();
            if (player != null && player.isPlaying() && player.getCurrentPosition() >= DURATION) {
                GSYVideoManager.instance().release();
                onAutoCompletion();
            } else {
                onStateChanged();
            }
        }
    };

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseAllVideos() {
        GSYVideoManager.instance().release();
    }

    private AbstractMediaPlayer player() {
        return GSYVideoManager.instance().playerOf(this);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        return true;
    }

    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl) || Uri.parse(mUrl).getScheme() == null) {
            GSYVideoManager.instance().release();
            onError();
            return;
        }
        GSYVideoManager.instance().prepare(this);
        onPrepared();
    }

    public void onVideoPause() {
        AbstractMediaPlayer player = player();
        if (player != null) player.pause();
    }

    public void onVideoResume() {
        AbstractMediaPlayer player = player();
        if (player != null) player.start();
    }

    /** Stops and releases this view's playback without reporting anything. */
    public void onCompletion() {
        if (player() != null) GSYVideoManager.instance().release();
    }

    public int getCurrentPositionWhenPlaying() {
        AbstractMediaPlayer player = player();
        return player == null ? 0 : (int) Math.min(player.getCurrentPosition(), DURATION);
    }

    protected void seekTo(long position) {
        AbstractMediaPlayer player = player();
        if (player != null) player.seekTo(Math.min(position, DURATION));
    }

    /** Called on every start, pause, seek and release; keeps the end-of-video check scheduled. */
    protected void onStateChanged() {
        handler.removeCallbacks(endCheck);
        AbstractMediaPlayer player = player();
        if (player != null && player.isPlaying()) {
            handler.postDelayed(endCheck, Math.max(0, DURATION - player.getCurrentPosition()));
        }
    }

    protected void onPrepared() {
    }

    protected void onAutoCompletion() {
    }

    protected void onError() {
    }
}
