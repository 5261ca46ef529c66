/*
 * A TV playback screen that asks a server for a video's stream addresses, then starts the player
 * and runs a 200 ms polling loop over it. onCreate builds the views, and initData picks the source
 * (the single tagInfo, the entry of videoList at mPosition, or video) and calls getVideoUrl. Its
 * network callback posts a Message to handler, whose case 2 records the view and starts playback a
 * second later. Remote keys go through dispatchKeyEvent: left and right build up a seek offset in
 * seeBar_position while held and apply it through runnable after release. handler is shared by
 * every path and is emptied in onDestroy and finish.
 */
package com.welsanor.view.gelingtv;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import c_interface.OnClickListener;

import carsh.CrashHandler;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.velrevex.tv.greendao.bean.Video;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Helper;
import utils.MyUtils;

import widget.SampleVideo;

public class PlayActivity extends PlayBaseActivity {

    /**
     * Also assigned to the inherited mVideoPlayer in findById, so the base class and this class
     * drive the same player view.
     */
    protected SampleVideo videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If setup throws a RuntimeException, the message is saved through CrashHandler and the
        // whole sequence is run once more; a second failure inside the catch leaves onCreate
        // uncaught.
        try {
            setContentView(R.layout.activity_play);
            findById();
            setListener(this);
            initData();
        } catch (RuntimeException e) {
            e.printStackTrace();
            CrashHandler.saveCrashInfoFile("RuntimeException" + e.getMessage());
            setContentView(R.layout.activity_play);
            findById();
            setListener(this);
            initData();
        }
    }

    @Override
    protected void findById() {
        super.findById();
        // findById must run before initData, because initData, initVideo and every handler branch
        // dereference videoPlayer.
        videoPlayer = (SampleVideo) findViewById(R.id.video_player);
        mVideoPlayer = videoPlayer;
        videoPlayer.setIsShowBottomViewProgressBar(false);
        videoPlayer.setIsmShowBottom(false);
        videoPlayer.mProgressBar.setProgress(0);
        // switchSize and definition_layout alias the player's own child views, so onClick and
        // setInVisibility hide the same widgets the player shows.
        switchSize = videoPlayer.mSwitchSize;
        definition_layout = videoPlayer.definition_layout;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // getDetail runs first, then the source is chosen. Example: isList true, videoList of size
        // 3, mPosition 1, video null, so video becomes videoList.get(1) and its fileurl is
        // resolved for position 1; with mPosition 3 the video branch is taken instead.
        getDetail();
        videoPlayer.setIsList(isList);
        if (!isList) {
            if (tagInfo != null) {
                getVideoUrl(tagInfo.fileurl, 0);
            } else {
                // Without a tagInfo, message 2 goes straight to the handler and skips address
                // lookup entirely.
                handler.sendEmptyMessage(2);
            }
        } else if (videoList != null && mPosition < videoList.size()) {
            if (video != null) {
                getVideoUrl(video.fileurl, mPosition);
            } else {
                video = videoList.get(mPosition);
                getVideoUrl(video.fileurl, mPosition);
            }
        } else if (video != null) {
            getVideoUrl(video.fileurl, mPosition);
        } else {
            showToast(getString(R.string.video_exception));
            finish();
        }
    }

    /**
     * 初始化视频
     */
    @Override
    protected void initVideo() {
        // super.initVideo runs first; the progress bar is then reset to 0 so each new source
        // starts from an empty bar.
        super.initVideo();
        videoPlayer.mProgressBar.setProgress(0);
        videoPlayer.setIsShowBottomViewProgressBar(false);
        // Only the second argument of setUp differs between index mode and normal mode; both then
        // start playback at once.
        if (!is_index) {
            videoPlayer.setUp(
                    list, false, "");
            videoPlayer.startPlayLogic();
        } else {
            videoPlayer.setUp(
                    list, true, "");
            videoPlayer.startPlayLogic();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onDestroy() {
        // Clearing the completion listener and all pending handler work first stops the 200 ms
        // loop and the delayed initVideo from touching the player after teardown.
        videoPlayer.setCompletion(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获取视频播放地址
     *
     * @param pathName 视频名称
     */
    protected void getVideoUrl(final String pathName, final int _position) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("http://203.0.113.10/Api/Vedio/getVideoUrl");
        Map<String, String> map = new TreeMap<>();
        map.put("uid", Helper.getUserId() + "");
        // Strips the directory and extension, e.g. "a/b/clip.mp4" gives "clip.mp4", then "clip";
        // with no slash lastIndexOf returns -1, so the whole string is kept, and a name without a
        // dot is sent as is.
        String fileName = pathName.substring(pathName.lastIndexOf("/") + 1);
        map.put("filename", fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
        // A TreeMap hands the parameters to putParams in key order, together with the current time
        // in milliseconds as a string.
        MyUtils.putParams(map, postFormBuilder, System.currentTimeMillis() + "");
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Message msg = new Message();
                // Any transport failure becomes code -3, which the handler shows as a network
                // error.
                msg.what = -3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response, int id) {
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 9 counts as success; for any other code what stays at the Message
                    // default 0, so the handler's default branch toasts the server's "msg" text.
                    if (jsonObject.getInt("code") == 9) { //成功
                        if (!jsonObject.isNull("mobileUrl")) {
                            JSONObject _jsonObject = jsonObject.getJSONObject("mobileUrl");
                            // The four addresses go onto video when it exists, otherwise onto
                            // tagInfo, and the position travels in obj for case 2.
                            if (video != null) {
                                video.fileurl = _jsonObject.getString("index");
                                video.fileurl500 = _jsonObject.getString("500");
                                video.fileurl1000 = _jsonObject.getString("1000");
                                video.fileurl2000 = _jsonObject.getString("2000");
                            } else {
                                tagInfo.fileurl = _jsonObject.getString("index");
                                tagInfo.fileurl500 = _jsonObject.getString("500");
                                tagInfo.fileurl1000 = _jsonObject.getString("1000");
                                tagInfo.fileurl2000 = _jsonObject.getString("2000");
                            }
                            msg.what = 2;
                            msg.obj = _position;
                        } else {
                            // Success without mobileUrl is reported as -5 with the server's
                            // "message", which may close the screen.
                            msg.what = -5;
                            msg.obj = jsonObject.getString("message");
                        }
                    } else { //其他状态码：由handler的default分支提示服务器的msg
                        msg.obj = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key such as "500" or "msg" also throws here, so those cases become
                    // the generic data error -2.
                    msg.what = -2;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the thread that creates the activity;
     * all message codes used in this class are dispatched here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1://无数据
                    showToast(getString(R.string.no_data));
                    break;
                case -2: //数据异常
                    showToast(getString(R.string.data_exception));
                    break;
                case -3://网络异常
                    showToast(getString(R.string.network_anomaly));
                    break;
                // Repeats initData's choice, but in list mode always reads
                // videoList.get(mPosition) directly and does not assign video.
                case 1001://初始化播放
                    showToast(getString(R.string.loading_data));
                    if (!isList) {
                        if (tagInfo != null) {
                            getVideoUrl(tagInfo.fileurl, 0);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } else if (videoList != null && mPosition < videoList.size()) {
                        getVideoUrl(videoList.get(mPosition).fileurl, mPosition);
                    } else if (video != null) {
                        getVideoUrl(video.fileurl, mPosition);
                    } else {
                        showToast(getString(R.string.video_exception));
                        finish();
                    }
                    break;
                case 2: //添加视频记录并播放
                    // A record is added for video only in list mode with a non-null id, while
                    // tagInfo records whenever its id is set; the chosen URL is logged either way.
                    if (video != null) {
                        if (null != video.id && isList) {
                            addVideoRecord(video.id);
                        }
                        CrashHandler.saveCrashInfoFile("video.fileurl =" + video.fileurl);
                    } else if (tagInfo != null) {
                        if (null != tagInfo.id) {
                            addVideoRecord(tagInfo.id);
                        }
                        CrashHandler.saveCrashInfoFile("tagInfo.fileurl =" + tagInfo.fileurl);
                    }
                    // The completion listener and initVideo are applied together after 1000 ms, so
                    // playback starts one second after the address arrives.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayer.setCompletion(clickListener);
                            initVideo();
                        }
                    }, 1000);
                    // Removing pending 5 messages first keeps a repeated case 2 from starting a
                    // second polling chain alongside the first.
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 200);
                    break;
                case 5://正在播放
                    // Runs every 200 ms. If playback is past 0 but before is_index_position, e.g.
                    // at 3000 with a target of 60000, it jumps once to 60000 and zeroes the target
                    // so the jump is not repeated.
                    if (videoPlayer != null) {
                        int CurrentPosition = videoPlayer.getCurrentPositionWhenPlaying();
                        if (CurrentPosition > 0 && CurrentPosition < is_index_position) {
                            videoPlayer.fastForwardSeeBar(is_index_position);
                            is_index_position = 0;
                        }
                        if (is_index) {
                            videoPlayer.setBackgroundColor(getResources().getColor(R.color.black));
                        }
                        // showTime grows by 200 per tick; after 25 ticks, 5000 ms without a key
                        // press resetting it, the controls are hidden.
                        showTime += 200;
                        if (showTime >= 5000) {
                            showTime = 0;
                            setInVisibility();
                        }
                    }
                    // Rescheduled even while videoPlayer is null, so the loop only stops when the
                    // handler is cleared.
                    handler.sendEmptyMessageDelayed(5, 200);
                    break;
                case -5:
                    showToast(msg.obj + "");
                    // The screen closes only when the server text equals the no_video string
                    // resource; other messages just toast.
                    if (msg.obj != null && getString(R.string.no_video).equals(msg.obj.toString())) {
                        finish();
                    }
                    break;
                case 9:
                    showToast(msg.obj + "");
                    finish();//销毁当前activity
                    break;
                default:
                    showToast(msg.obj + "");
                    break;
            }
        }
    };

    /**
     * Applies the seek offset built up by left and right presses, then zeroes it; it is posted 500
     * ms after the key is released.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                videoPlayer.fastForwardSeeBar(seeBar_position);
                seeBar_position = 0;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used as the player's completion callback: in index mode the screen closes, otherwise after
     * one second videoCompletion runs and all handler work, including the polling loop, is
     * dropped.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void OnClick(View view, int position) {
            if (is_index) {
                finish();
                handler.removeCallbacksAndMessages(null);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoCompletion();
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opening the course view hides the size and definition controls and shows
            // scaleRecyclerView in their place.
            case R.id.course_look:
                switchSize.setVisibility(View.GONE);
                course_look.setVisibility(View.GONE);
                definition_layout.setVisibility(View.GONE);
                scaleRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 获取输入事件总入口
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Down and repeat events go to super first and stop there if consumed; for key-up only
        // left and right are handled.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            boolean dispatchKeyEvent = super.dispatchKeyEvent(event);
            if (dispatchKeyEvent) return dispatchKeyEvent;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With course_look showing, up moves focus from switchSize to course_look;
                    // otherwise the definition menu opens once, and downDefinition blocks
                    // reopening, except in index mode.
                    if (course_look.getVisibility() == View.VISIBLE) {
                        if (getCurrentFocus() != null && getCurrentFocus().getId() == R.id.switchSize) {
                            setVisible(true);
                            course_look.requestFocus();
                            return true;
                        }
                    } else if (!is_index && !downDefinition && !downMenu) {
                        downDefinition = true;
                        videoPlayer.mSwitchSize.performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The mirror of up: focus moves from course_look to switchSize, or in list
                    // mode downMenu is set and the key consumed.
                    if (course_look.getVisibility() == View.VISIBLE) {
                        if (getCurrentFocus() != null && getCurrentFocus().getId() == R.id.course_look) {
                            setVisible(true);
                            switchSize.requestFocus();
                            return true;
                        }
                    } else if (isList && !downMenu && !downDefinition) {
                        downMenu = true;
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // While a menu is open, returning false leaves left and right to normal focus
                    // movement.
                    if (downMenu || downDefinition) {
                        return false;
                    }
                    showTime = 0;
                    // Each press cancels any pending seek and adds one step through goBack;
                    // holding the key repeats this, so only the last release applies the combined
                    // offset.
                    handler.removeCallbacks(runnable);
                    videoPause(GSYVideoManager.instance().getMediaPlayer());
                    seeBar_position = videoPlayer.goBack(seeBar_position);
                    if (setBottomVisibility()) return true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (downMenu || downDefinition) {
                        return false;
                    }
                    showTime = 0;
                    handler.removeCallbacks(runnable);
                    videoPause(GSYVideoManager.instance().getMediaPlayer());
                    seeBar_position = videoPlayer.fastForward(seeBar_position);
                    if (setBottomVisibility()) return true;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Enter on one of the listed controls clicks it; on anything else the media
                    // player and view are passed to updateVideo.
                    if (getCurrentFocus() != null) {
                        switch (getCurrentFocus().getId()) {
                            case R.id.play_item_name:
                            case R.id.high_definition:
                            case R.id.standard_definition:
                            case R.id.fluent:
                            case R.id.course_look:
                            case R.id.switchSize:
                                getCurrentFocus().performClick();
                                return true;
                        }
                    }
                    updateVideo(GSYVideoManager.instance().getMediaPlayer(), videoPlayer);
                    break;
                default:
                    // Any other key only brings up the bottom controls.
                    setBottomVisibility();
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handler.postDelayed(runnable, 500);
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 6 empties videoList and fetches it again.
        if (resultCode == 6) {
            videoList.clear();
            getVideoList();
        }
    }

    @Override
    public void finish() {
        // Emptying the handler here stops delayed initVideo, seeks and the polling loop from
        // firing after the screen closes.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void setInVisibility() {
        // Called by the polling loop after 5 s idle; the player's size switch and definition panel
        // are hidden along with the base controls.
        super.setInVisibility();
        videoPlayer.mSwitchSize.setVisibility(View.GONE);
        videoPlayer.definition_layout.setVisibility(View.GONE);
    }

    @Override
    protected void reStartActivity(Video _video, Intent _intent) {
        // The new Intent targets PlayVideoActivity and is stored in the inherited intent field
        // before the base class gets it with the video; it is then started and this screen closed.
        intent = new Intent(PlayActivity.this, PlayVideoActivity.class);
        super.reStartActivity(_video, intent);
        startActivity(intent);
        finish();
    }
}
