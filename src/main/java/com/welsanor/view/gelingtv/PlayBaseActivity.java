/*
 * Base screen for a TV video player that subclasses extend: it reads the launch intent, builds
 * three quality sources for the current video, and shows an episode list for course playlists.
 * getDetail fills the state from the intent. It then either reuses the list cached in
 * CrashApplication.videoList or fetches one, and the handler's message 10 builds the adapter and
 * calls initVideo. Picking an episode or finishing one goes through isFree, which may open the
 * login or order screen instead, and onActivityResult acts on the code those screens return. Key
 * events drive the menu, the episode list and the player footer; two back presses within three
 * seconds leave, and finish reports a result code to the caller.
 */
package com.welsanor.view.gelingtv;

import adapter.PlayLookAdapter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import c_interface.MyFocusChangeListener;
import c_interface.OnClickListener;
import c_interface.SampleListener;

import carsh.CrashApplication;

import com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.velrevex.tv.greendao.bean.Video;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import config.ConfigInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import model.SwitchVideoModel;
import model.TagInfo;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

import utils.Helper;
import utils.PermissionUtil;
import utils.PhoneUtils;

/**
 * This class never assigns mVideoPlayer, switchSize or definition_layout, so a subclass must set
 * them before getDetail or any key event. It must also call findById and then setListener, since
 * layoutManager and the list view come from those two methods.
 */
public class PlayBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /*播放器对象*/
    protected StandardGSYVideoPlayer mVideoPlayer;

    /*退出时间*/
    protected long exitTime;
    /*视频播放对象*/
    protected List<SwitchVideoModel> list;
    /*课程集合*/
    protected List<Video> videoList;
    /*播放选集列表线性布局管理器*/
    protected LinearLayoutManagerTV layoutManager;
    /*播放选集适配器*/
    protected PlayLookAdapter lookAdapter;
    /*历史记录对象*/
    protected Video video;
    /*首页推荐对象*/
    protected TagInfo tagInfo;
    /* 视频播放记录position */
    protected long is_index_position;
    /*当前章节position*/
    protected int mPosition;
    /*页码*/
    protected int mPage;
    /*每页数量*/
    protected int num;
    /*视频记录时间*/
    protected long updateTime = 0;
    /*搜索关键词*/
    protected String keyword;
    /*课程id*/
    protected String courseId;
    /*是否是视频列表*/
    protected boolean isList;
    /*是否是播放记录*/
    protected boolean is_index;
    /**
     * Set true when the order screen returns 3 or 4; finish then reports code 4 to the caller
     * instead of 2, unless is_index is set.
     */
    protected boolean is_play;
    /* 判断返回视频的类型 */
    protected int moduleId;
    /* 是否退出界面 */
    protected boolean is_finish;
    /*跳转对象*/
    protected Intent intent;
    /*是否是手动调整播放进度*/
    protected long seeBar_position = 0;

    /*标记操作面板的时间*/
    public long showTime = 0;
    /**
     * Row view of the current episode, looked up when DPAD_DOWN opens the list; it is null when
     * that row is not laid out, and then focus is not moved.
     */
    protected View re_View;
    /* 下拉菜单中的下拉按钮 */
    @SuppressWarnings("unused")
    public TextView course_look, switchSize;
    /*清晰度选择布局*/
    @SuppressWarnings("unused")
    public RadioGroup definition_layout;
    /*初始化变量down*/
    public boolean downMenu = false, downDefinition = false;
    /*选集列表*/
    protected RecyclerViewTV scaleRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist only from Android 6, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.verifyStoragePermissions(this);
        }
        // Clears cached media and releases every player before this screen sets up its own; an
        // IllegalStateException here is only logged.
        try {
            GSYVideoManager.clearAllDefaultCache(this);
            GSYVideoPlayer.releaseAllVideos();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取前一界面Intent传来的数据
     */
    protected void getDetail() {
        // Resetting is_finish lets onPause pause playback again for this run.
        is_finish=false;
        num = getIntent().getIntExtra("num", 0);
        mPage = getIntent().getIntExtra("mPage", 0);
        keyword = getIntent().getStringExtra("keyword");
        courseId = getIntent().getStringExtra("courseId");
        isList = getIntent().getBooleanExtra("isList", false);
        moduleId = getIntent().getIntExtra("moduleId", -1);
        video = (Video) getIntent().getSerializableExtra("video");
        is_index = getIntent().getBooleanExtra("is_index", false);
        tagInfo = (TagInfo) getIntent().getSerializableExtra("tagInfo");
        is_index_position = getIntent().getLongExtra("is_index_position", 0);
        // _position is relative to the page when mPage is above 0, and it is -1 when the extra is
        // absent.
        mPosition = getIntent().getIntExtra("_position", -1);
        // updateTime stamps the start of this video; the episode click listener refuses a new pick
        // for 6 seconds after it.
        updateTime = System.currentTimeMillis();
        seeBar_position = 0;
        mVideoPlayer.setVisibility(View.GONE);
        mVideoPlayer.setVisibility(View.VISIBLE);
      /* 新增视频列表 */
        if (isList) {
            // Turns a position on one page into an index into the full list. Example: mPage 2, num
            // 20 and _position 3 give (2-1)*20+3 = 23. With mPage 1 the offset is 0, and with
            // mPage 0, as reStartActivity sends, no offset is added.
            if (mPage > 0) {
                mPosition = (mPage-1)*num + mPosition;
            }
            /* 设置Recycler焦点 */
            scaleRecyclerView.setFocusable(false);
            scaleRecyclerView.setSelectedItemAtCentered(true);
            // Reuses the list cached by handler case 10 or by reStartActivity. Only when that list
            // is null or empty is a new one fetched, starting from an empty list so onResponse
            // does not skip it.
            videoList = CrashApplication.videoList;
            if (videoList != null && videoList.size() > 0) {
                lookAdapter = new PlayLookAdapter(this, videoList, mPosition);
                lookAdapter.setOnClickListener(listener);
                lookAdapter.setMyFocusChangeListener(myFocusChangeListener);
                scaleRecyclerView.setAdapter(lookAdapter);
            } else {
                videoList = new ArrayList<>();
                getVideoList();
            }
        }
    }
    /**
     * 根据id获取相关的视频信息（章节列表、播放历史记录）
     */
    protected void getVideoList(){
        // courseid and keyword are added only when non-null, and uid only for a user id above 0;
        // each one is joined with '&' onto ConfigInfo.VIDEO_LIST.
        String url = ConfigInfo.VIDEO_LIST;
        if (courseId != null) {
            url += "&courseid=" + courseId;
        }
        if (Helper.getUserId() > 0) {
            url += "&uid=" + Helper.getUserId();
        }
        if (keyword != null) {
            try {
                // If UTF-8 encoding throws, the keyword parameter is left out and the request
                // still goes out.
                url += "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The request always asks for page 0 with nums 500, whatever the mPage and num fields
        // hold.
        url += "&page=0&nums=500";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        // Posts -3; the handler shows network_anomaly itself and does not read
                        // msg.obj.
                        Message msg = new Message();
                        msg.what = -3;
                        msg.obj = getString(R.string.network_anomaly);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Message msg = new Message();
                        // When videoList is null no message is posted, so neither the adapter nor
                        // initVideo runs. Video.getListCourse gets the current list and its return
                        // value replaces it; a non-empty result posts 10 and an empty one posts
                        // -1.
                        if (videoList != null) {
                            videoList = Video.getListCourse(s, videoList);
                            if (videoList.size() > 0) {
                                msg.what = 10;
                            }
                            else {
                                msg.what = -1;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns false and opens another screen only when is_free equals 1. With no user id above 0
     * it opens LoginActivity with code 6. A user whose is_pay is 0 gets the order screen with code
     * 1. A null video or any other is_free value returns true.
     */
    protected boolean isFree(Video _video) {
        if (_video != null && _video.is_free == 1) {
            if (Helper.getUserId() <= 0) {
                try {
                    // Pauses only when a player exists and is playing; either exception handler
                    // logs the failure and the login screen still opens.
                    AbstractMediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mVideoPlayer.onVideoPause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                setInVisibility();
                intent = new Intent(PlayBaseActivity.this, LoginActivity.class);
                PhoneUtils.startActivity(this,intent,6);
                return false;
            } else {
                if (_video.is_pay == 0) {
                    setInVisibility();
                    showToast(getString(R.string.not_purchased_video));
                    intent = new Intent(PlayBaseActivity.this, VIPOrderActivity.class);
                    // The order screen receives the video under the key "course", together with
                    // moduleId.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("course", _video);
                    intent.putExtras(bundle);
                    intent.putExtra("moduleId", moduleId);
                    PhoneUtils.startActivity(this,intent,1);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 点击播放视频
     */
    public OnClickListener listener = new OnClickListener() {
        @Override
        public void OnClick(View _view, int position) {
            // Only the play_item_name view reacts, and a position outside videoList is ignored.
            switch (_view.getId()) {
                case R.id.play_item_name:
                    if (videoList != null && videoList.size() > position) {
                        // Picking the episode that is already playing only shows a toast.
                        if (mPosition == position) {
                            showToast(getString(R.string.playing));
                        } else {
                            // 防止重复点击视频（播放一个视频之后过6S才能再次播放）
                            if (System.currentTimeMillis() - updateTime > 6000) {
                                // Example: with getDetail run at time t, a pick at t+5000 ms shows
                                // is_playing and one at t+7000 ms passes. updateTime is set only
                                // in getDetail, so the window counts from that call and not from
                                // the last pick.
                                Video clickedVideo = videoList.get(position);
                                // mPosition changes only after isFree allows the video.
                                // reStartActivity gets a null intent, so it only stops and
                                // releases the current player.
                                if (isFree(clickedVideo)) {
                                    mPosition = position;
                                    reStartActivity(clickedVideo, null);
                                }
                            } else {
                                showToast(getString(R.string.is_playing));
                            }
                        }
                    }
                    break;
            }
        }
    };
    public MyFocusChangeListener myFocusChangeListener=new MyFocusChangeListener() {
        @Override
        public void onFocusChange(View v, int position, boolean hasFocus) {
            // Any focus change in the episode list resets showTime to 0.
            showTime = 0;
        }
    };
    /**
     * With a null intent this only stops and releases the player. Given an intent, it also copies
     * the list state into it, so the next screen rebuilds the same position in getDetail. mPosition
     * already indexes the full list, so the intent carries page 0 and getDetail adds no page offset.
     */
    protected void reStartActivity(Video _video,Intent _intent) {
        // Pause and completion run before the release, so the player is stopped before
        // GSYVideoPlayer.releaseAllVideos.
        mVideoPlayer.onVideoPause();
        mVideoPlayer.onCompletion();
        try {
            GSYVideoManager.clearAllDefaultCache(PlayBaseActivity.this);
            GSYVideoPlayer.releaseAllVideos();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (_intent != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", _video);
            _intent.putExtras(bundle);
            _intent.putExtra("isList", isList);
            _intent.putExtra("_position", mPosition);
            _intent.putExtra("moduleId", moduleId);
            _intent.putExtra("courseId", courseId);
            _intent.putExtra("mPage", 0);
            _intent.putExtra("num", num);
            /* 判断是否处理中 */
            if (CrashApplication.videoList == null) {
                CrashApplication.videoList = videoList;
            }
        }
    }
    /*设置面板的可隐藏*/
    protected void setInVisibility(){
        // Unlike initGoneView, this also hides the player's bottom container and resets downMenu
        // and downDefinition, and it leaves definition_layout as it is.
        showTime = 0;
         mVideoPlayer.mBottomContainer.setVisibility(View.INVISIBLE);
        scaleRecyclerView.setVisibility(View.GONE);
        course_look.setVisibility(View.GONE);
        switchSize.setVisibility(View.GONE);
        downDefinition=false;
        downMenu=false;
    }
    public void videoCompletion() {
        // 播放完成后切换到下一节
        if (isList && videoList != null && mPosition < videoList.size() - 1) {
            // mPosition is advanced only when the isFree check lets the next episode play. The
            // bound keeps it at most the last index.
            Video nextVideo = videoList.get(mPosition + 1);
            // Example: with 5 videos and mPosition 3, index 4 is checked; with mPosition 4 the
            // bound fails and nothing happens. A null entry shows last_section and does not
            // advance.
            if (nextVideo != null) {
                showToast(getString(R.string.next_section));
                if (isFree(nextVideo)) {
                    mPosition = mPosition + 1;
                    reStartActivity(nextVideo, null);
                }
            } else {
                showToast(getString(R.string.last_section));
            }
        }
    }
    protected void initVideo(){
        list = new ArrayList<>();
        SwitchVideoModel switchVideoModel;
        SwitchVideoModel sVideoModel;
        SwitchVideoModel ssVideoModel;
        // Outside history playback the three qualities use fileurl2000, fileurl1000 and
        // fileurl500; from history (is_index) all three use fileurl. video is preferred, and
        // tagInfo is read only when video is null.
        if (!is_index) {
            switchVideoModel = new SwitchVideoModel(getString(R.string.high_definition), video != null ? video.fileurl2000 : tagInfo.fileurl2000);
            sVideoModel = new SwitchVideoModel(getString(R.string.standard_definition), video != null ? video.fileurl1000 : tagInfo.fileurl1000);
            ssVideoModel = new SwitchVideoModel(getString(R.string.fluent), video != null ? video.fileurl500 : tagInfo.fileurl500);
        } else {
            switchVideoModel = new SwitchVideoModel(getString(R.string.high_definition), video != null ? video.fileurl : tagInfo.fileurl);
            sVideoModel = new SwitchVideoModel(getString(R.string.standard_definition), video != null ? video.fileurl : tagInfo.fileurl);
            ssVideoModel = new SwitchVideoModel(getString(R.string.fluent), video != null ? video.fileurl : tagInfo.fileurl);
        }
        // The list order is high, standard, then fluent.
        list.add(switchVideoModel);
        list.add(sVideoModel);
        list.add(ssVideoModel);
        // Each call to initVideo starts a new thread for the URL check, and a failed check comes
        // back as message 6.
        new Thread(networkTask).start();
        // On a play error the callback only logs the class name and hash of each extra object.
        mVideoPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPlayError(String url, Object... objects) {
                for (Object object : objects) {
                    Log.e("Gale log","onPlayError="+object.getClass().getName());
                    Log.e("Gale log","onPlayError="+object.hashCode());
                }
            }
        });
    }
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Reads is_index from the intent again rather than from the field. It checks the
            // standard-quality URL, or fileurl for history, and posts 6 when
            // PhoneUtils.checkURLSize returns false.
            if (!getIntent().getBooleanExtra("is_index", false)) {
                if (!PhoneUtils.checkURLSize(video != null ? video.fileurl1000 : tagInfo.fileurl1000)) {
                    mHandler.sendEmptyMessage(6);
                }
            } else {
                if (!PhoneUtils.checkURLSize(video != null ? video.fileurl : tagInfo.fileurl)) {
                    mHandler.sendEmptyMessage(6);
                }
            }
        }
    };
    /**
     * 设置bottom是否显示
     * 播放器footer是否显示
     */
    protected boolean setBottomVisibility(){
        // Returns true only when the footer went from INVISIBLE to VISIBLE; a footer that is
        // already visible or GONE is left alone and false is returned.
        boolean _flag=false;
        if(mVideoPlayer!=null ){
            if(mVideoPlayer.mBottomContainer.getVisibility()==View.INVISIBLE){
                mVideoPlayer.mBottomContainer.setVisibility(View.VISIBLE);
                _flag=true;
            }
        }
        return _flag;
    }
    /**
     * 3秒内连按两次返回键退出播放
     */
    private boolean backFinish() {
        // exitTime starts at 0, so the first press always shows the exit_play toast and stamps the
        // time. A second press less than 3000 ms later sets is_finish and finishes; a gap of
        // exactly 3000 ms does neither. The method returns true in every case.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(PlayBaseActivity.this, getString(R.string.exit_play), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else if ((System.currentTimeMillis() - exitTime) < 3000) {
            is_finish = true;
            PlayBaseActivity.this.finish();
        }
        return true;
    }
    /**
     * 重写监听按钮
     * 重新设置控件的显示
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only non-UP actions are handled, so each key reacts on press, and key-up events return
        // false untouched.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    showTime=0;
                    return false;
                case  KeyEvent.KEYCODE_DPAD_LEFT:
                    setBottomVisibility();
                    return false;
                case  KeyEvent.KEYCODE_DPAD_RIGHT:
                    setBottomVisibility();
                    return false;
                case  KeyEvent.KEYCODE_DPAD_UP:
                    // Resets showTime only when the menu buttons are hidden, playback is not from
                    // history and no menu is open.
                    if (course_look.getVisibility() != View.VISIBLE && !is_index && !downDefinition && !downMenu) {
                        showTime=0;
                    }
                    return false;
                case  KeyEvent.KEYCODE_DPAD_DOWN:
                    //菜单栏显示列表
                    if (course_look.getVisibility() != View.VISIBLE && isList && !downMenu && !downDefinition) {
                        // Opens the episode list only for playlists with the menu closed.
                        // findViewByPosition returns null when the current row is not laid out
                        // yet, and then focus is not moved.
                        showTime=0;
                        scaleRecyclerView.setVisibility(View.VISIBLE);
                        scaleRecyclerView.scrollToPosition(mPosition);
                        re_View = layoutManager.findViewByPosition(mPosition);
                        if (re_View != null) {
                            re_View.requestFocus();
                        }
                    }
                    return false;
                case  KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                    setBottomVisibility();
                    return false;
                case  KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                     setBottomVisibility();
                    return false;
                case   KeyEvent.KEYCODE_MENU:
                    // MENU is consumed by returning true.
                    KEYCODE_MENU();
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // Outside playlists, back goes straight to the double-press exit.
                    if (!isList) {
                        mFinish=backFinish();
                        if (mFinish) {
                            return mFinish;
                        }
                    }else{
                        // In a playlist with downMenu false, a back press first closes any open
                        // panel and resets both flags, and the double-press exit applies only once
                        // all four panels are hidden. With downMenu true the panels are hidden but
                        // downMenu stays true, so the next MENU press takes its closing branch.
                        if(!downMenu){
                            if(scaleRecyclerView.getVisibility()==View.VISIBLE ||course_look.getVisibility()==View.VISIBLE ||switchSize.getVisibility()==View.VISIBLE || definition_layout.getVisibility()==View.VISIBLE){
                                initGoneView();
                                downDefinition=false;
                                downMenu=false;
                                return true;
                            }else {
                                mFinish=backFinish();
                                if (mFinish) {
                                    return mFinish;
                                }
                            }
                        }else{
                            initGoneView();
                            return true;
                        }
                    }
                    showTime=0;
                    return false;
                default:
                    setBottomVisibility();
                    return false;
            }
        }
        return false;
    }
    /**
     * 切换菜单控件的显示
     */
    protected void KEYCODE_MENU() {
        // downMenu flips on each press. Opening in a playlist shows course_look and switchSize,
        // unless course_look is already visible, in which case all panels are hidden; outside
        // playlists only the flag changes. Closing hides all four panels.
        if(!downMenu){
            downMenu=true;
            showTime=0;
            if (isList) {
                if (course_look.getVisibility() == View.VISIBLE) {
                    initGoneView();
                } else {
                    initGoneView();
                    course_look.setVisibility(View.VISIBLE);
                    switchSize.setVisibility(View.VISIBLE);
                    // Focus goes to course_look, and the down and up links tie it to switchSize.
                    course_look.requestFocus();
                    course_look.setNextFocusDownId(R.id.switchSize);
                    course_look.setFocusable(true);
                    switchSize.setNextFocusUpId(R.id.course_look);
                    switchSize.setFocusable(true);
                }
            }
        }else{
            downMenu=false;
            initGoneView();
        }

    }
    /**
     * 隐藏所有菜单控件
     */
    private void initGoneView(){
        // Hides the list, the quality choice and both menu buttons without touching downMenu,
        // downDefinition or the player footer.
        scaleRecyclerView.setVisibility(View.GONE);
        definition_layout.setVisibility(View.GONE);
        course_look.setVisibility(View.GONE);
        switchSize.setVisibility(View.GONE);
    }
    /**
     * 更新播放状态
     */
    protected void updateVideo(AbstractMediaPlayer mediaPlayer,StandardGSYVideoPlayer videoPlayer) {
        // A player that is not playing resumes and a playing one pauses; a null player does
        // nothing, and an IllegalStateException is only logged.
        if (mediaPlayer != null) {
            try {
                if (!mediaPlayer.isPlaying())
                    videoPlayer.onVideoResume();
                else {
                    videoPlayer.onVideoPause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    protected void videoPause(AbstractMediaPlayer mediaPlayer){
        try {
            if (mediaPlayer!=null){
                // Pauses the given media player directly rather than through mVideoPlayer; null is
                // ignored.
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Gale log","resultCode="+resultCode);
        // Code 2 closes. Code 3 marks is_play and fetches the list again, which ends in message 10
        // rebuilding the adapter and calling initVideo. Code 4 marks is_play and closes. Any other
        // code restores playback.
        if (resultCode == 2) {
           finish();
        }else if(resultCode==3){
            is_play = true;
            // The list is cleared in place rather than set to null, so onResponse still fills it
            // and posts a message.
            videoList.clear();
            getVideoList();

        }else if(resultCode==4){
            is_play = true;
            finish();
        }else{
            try {
                AbstractMediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                // A player that exists but is idle is started directly; when there is none, or it
                // is playing, mVideoPlayer.onVideoResume is used. If that throws
                // IllegalStateException, the sources are rebuilt through initVideo.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                } else {
                   mVideoPlayer.onVideoResume();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                initVideo();
            }
        }
    }
    /**
     * 重写finish方法
     */
    @Override
    public void finish() {
        // is_finish is set first so onPause, which follows finish, leaves playback alone.
        is_finish = true;
        // For history playback the caller gets code 2 with CurrentPosition. Otherwise it gets 4
        // after a list fetch (is_play) or 2 if there was none, and the play-error callback is
        // removed.
        if(is_index){
            intent = new Intent();
            intent.putExtra("CurrentPosition", mVideoPlayer.getCurrentPositionWhenPlaying());
            setResult(2,intent);
        }else {
            if (is_play)
                setResult(4);
            else
                setResult(2);
            if(mVideoPlayer!=null){
                mVideoPlayer.setStandardVideoAllCallBack(null);
            }
        }

        try {
            GSYVideoPlayer.releaseAllVideos();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Drops every message still queued, such as a pending 6 or 10, so none of them runs on the
        // closing screen; messages that a network callback posts later are not blocked.
        mHandler.removeCallbacksAndMessages(null);
        super.finish();
    }
    /**
     * Holds the last backFinish result inside dispatchKeyEvent.
     */
    private boolean mFinish = false;
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread, and all list, adapter and view updates posted from the network callbacks happen
     * there.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1, posted by addVideoRecord on success, needs no action.
                case 1:
                    break;
                // Code 9 shows msg.obj and closes; this class does not post it.
                case 9:
                    showToast(msg.obj + "");
                    finish();
                    break;

                // Code 6 comes from networkTask. With the source list built, it closes only if a
                // player exists and is not playing, so a video that is playing keeps going and a
                // missing player does nothing. Without the list it always closes.
                case 6:
                    AbstractMediaPlayer mediaPlayer = null;
                    try {
                        mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                        if (list != null) {
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                showToast(getString(R.string.no_data_video));
                                finish();
                            }
                        } else {
                            showToast(getString(R.string.no_data_video));
                            finish();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.no_data_video));
                        finish();
                    }
                    break;
                // Code 10 follows a non-empty fetch. It builds the adapter with the current
                // mPosition, caches the list in CrashApplication.videoList for the next screen,
                // and then builds the video sources.
                case 10:
                    lookAdapter = new PlayLookAdapter(PlayBaseActivity.this, videoList, mPosition);
                    lookAdapter.setOnClickListener(listener);
                    lookAdapter.setMyFocusChangeListener(myFocusChangeListener);
                    scaleRecyclerView.setAdapter(lookAdapter);
                    lookAdapter.notifyDataSetChanged();
                    CrashApplication.videoList = videoList;
                    initVideo();
                    break;
                case -1:
                    showToast(getString(R.string.no_data));
                    break;
                // Code -5 closes only when its text equals the no_video string; any other -5 text
                // is dropped silently.
                case -5:
                    if (msg.obj != null && getString(R.string.no_video).equals(msg.obj.toString())) {
                        showToast(msg.obj + "");
                        finish();
                    }
                    break;
                case -2:
                    showToast(getString(R.string.data_exception));
                    break;
                case -3:
                    showToast(getString(R.string.network_anomaly));
                    break;
                // Any other code shows msg.obj as text; a null obj shows "null".
                default:
                    showToast(msg.obj + "");
                    break;

            }
        }
    };
    @Override
    public void onClick(View view) {
        // back_layout closes. course_look hides both menu buttons and toggles the episode list,
        // scrolling to mPosition first and focusing that row when the list opens; downMenu is not
        // reset here.
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.course_look:
                // 点击时隐藏控件
                course_look.setVisibility(View.GONE);
                switchSize.setVisibility(View.GONE);
                // 获取当前条目位置并获取焦点，弹出列表
                scaleRecyclerView.scrollToPosition(mPosition);
                if (scaleRecyclerView.getVisibility() == View.GONE) {
                    scaleRecyclerView.setVisibility(View.VISIBLE);
                    View view1=layoutManager.findViewByPosition(mPosition);
                    if(view1!=null){
                        view1.requestFocus();
                    }
                } else {
                    scaleRecyclerView.setVisibility(View.GONE);
                }
                break;

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A resume that fails with IllegalStateException rebuilds the sources through
            // initVideo.
            mVideoPlayer.onVideoResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            initVideo();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        // Releases every player before the activity is torn down; an IllegalStateException is only
        // logged.
        try {
            GSYVideoPlayer.releaseAllVideos();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skips pausing once finish or backFinish has set is_finish. Both IllegalStateException
        // and other runtime exceptions are only logged.
        if (!is_finish) {
            try {
                AbstractMediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mVideoPlayer.onVideoPause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
    protected void setListener(View.OnClickListener listener){
        // Creates the vertical layout manager that DPAD_DOWN and onClick query through
        // findViewByPosition. It needs findById to have run first, since it uses course_look and
        // scaleRecyclerView.
        course_look.setOnClickListener(listener);
        layoutManager = new LinearLayoutManagerTV(this);
        layoutManager.setOrientation(LinearLayoutManagerTV.VERTICAL);
        scaleRecyclerView.setLayoutManager(layoutManager);
    }
    protected void findById(){
        // Assigns only the episode-list button and the list view.
        course_look = (TextView) findViewById(R.id.course_look);
        scaleRecyclerView = (RecyclerViewTV) findViewById(R.id.course_lookList);
    }
    protected void addVideoRecord(String videoId) {
        String url = ConfigInfo.AddVideoRecord;
        // A user id of 0 passes this check, unlike getVideoList, which needs more than 0. A code
        // of 200 posts 1, which the handler ignores. Any other code, or a body that is not JSON,
        // posts -2.
        if (Helper.getUserId() > -1) {
            url += "&uid=" + Helper.getUserId();
            // videoId is appended as given, without URL encoding.
            url += "&videoid=" + videoId;
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // A network failure posts -3, which shows network_anomaly.
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = -3;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Message msg = new Message();
                            try {
                                JSONObject response = new JSONObject(s);
                                if (response.getInt("code") == 200) {
                                    msg.what = 1;
                                } else {
                                    msg.what = -2;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = -2;
                            }
                            mHandler.sendMessage(msg);
                        }
                    });
        }
    }
}
