package tv.danmaku.ijk.media.player;

import android.os.SystemClock;

/**
 * Stand-in for ijkplayer's AbstractMediaPlayer: decodes nothing; its play position runs on the
 * uptime clock while started and moves on seek. Subclasses hear of each start, pause and seek.
 */
public abstract class AbstractMediaPlayer {
    private boolean playing;
    private long position;
    private long since;

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        playing = true;
        onStateChanged();
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        onStateChanged();
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - since : position;
    }

    public void seekTo(long msec) {
        position = Math.max(0, msec);
        since = SystemClock.uptimeMillis();
        onStateChanged();
    }

    protected abstract void onStateChanged();
}
