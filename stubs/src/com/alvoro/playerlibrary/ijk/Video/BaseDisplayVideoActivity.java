package com.alvoro.playerlibrary.ijk.Video;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the player module's full-screen player activity. It decodes no video but calls
 * the app's hooks as the player does: it gets the list (getVideoList, off the main thread) for
 * EXTRA_PLAY_REQUEST_JSON, or plays EXTRA_PLAY_OBJECT alone; from EXTRA_PLAY_VIDEO_POSITION it
 * takes each item in turn: onVideoNeedPay when it needs paying, else onDecodeVideoUrl (off the
 * main thread) and onVideoDecodeFailed when that gives null, else it plays it and shows its
 * name. Right or media-next ends the item (onUpdateWatchRecord for a played one) and moves to
 * the next; after the last one the activity closes. Back leaves.
 */
public abstract class BaseDisplayVideoActivity extends Activity {
    private static final String TAG = "DisplayVideo";

    private TextView nameView;
    private ArrayList<PlayableObject> videos;
    private int index;
    private PlayableObject playing;
    private boolean destroyed;

    public abstract void onVideoNeedPay(PlayableObject playableObject);

    public abstract void onVideoDecodeFailed();

    public abstract ArrayList<PlayableObject> getVideoList(String requestJsonObject);

    public abstract PlayableObject onDecodeVideoUrl(PlayableObject playableObject, String extraStringArg);

    public abstract void onUpdateWatchRecord(String videoID);

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLog(String message) {
        Log.d(TAG, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameView = new TextView(this);
        nameView.setGravity(Gravity.CENTER);
        setContentView(nameView);
        final String requestJson = getIntent().getStringExtra("EXTRA_PLAY_REQUEST_JSON");
        final int position = getIntent().getIntExtra("EXTRA_PLAY_VIDEO_POSITION", 0);
        final PlayableObject single = (PlayableObject) getIntent().getSerializableExtra("EXTRA_PLAY_OBJECT");
        background(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PlayableObject> list = requestJson != null ? getVideoList(requestJson)
                        : single != null ? new ArrayList<>(Collections.singletonList(single)) : null;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null || list.isEmpty()) {
                            onVideoDecodeFailed();
                            return;
                        }
                        videos = list;
                        play(Math.max(0, Math.min(position, list.size() - 1)));
                    }
                });
            }
        });
    }

    private void play(final int position) {
        index = position;
        playing = null;
        final PlayableObject item = videos.get(position);
        if (item.isNeedPay()) {
            onVideoNeedPay(item);
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                final PlayableObject decoded = item.needDecode ? onDecodeVideoUrl(item, null) : item;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (index != position) return;
                        if (decoded == null) {
                            onVideoDecodeFailed();
                        } else {
                            playing = decoded;
                            nameView.setText(decoded.getName());
                        }
                    }
                });
            }
        });
    }

    private void endCurrent() {
        if (videos == null) return;
        final PlayableObject ended = playing;
        if (ended != null && !TextUtils.isEmpty(ended.getID())) {
            background(new Runnable() {
                @Override
                public void run() {
                    onUpdateWatchRecord(ended.getID());
                }
            });
        }
        if (index + 1 < videos.size()) {
            play(index + 1);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            endCurrent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void background(Runnable task) {
        new Thread(task, TAG).start();
    }

    private void onMain(final Runnable task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) task.run();
            }
        });
    }
}
