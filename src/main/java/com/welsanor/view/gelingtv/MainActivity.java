/*
 * Builds the home screen of a TV app: it loads two lists of home-page entries from the server on
 * background threads, fills fixed image tiles and a preview video with them, and opens other
 * screens when a tile is clicked. Worker threads only fetch data and post result codes to
 * MyHandler, which updates views, shows toasts or clears the cache on the main thread. Focus from
 * the remote's arrow keys moves a MainUpView frame that follows, scales and resizes around the
 * focused tile. A Timer counts five-second ticks and eventually asks the handler to clear cached
 * data, and finish() stops it along with pending handler work.
 */
package com.welsanor.view.gelingtv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvoro.playUI.IJKPlayerActivity;
import com.alvoro.playerlibrary.ijk.Video.DisplayVideoView;
import com.alvoro.playerlibrary.ijk.Video.PlayableObject;
import com.open.androidtvwidget.view.MainUpView;

import dialog.OutDialog;
import dialog.ProgressDialog;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import model.IndexModule;
import model.Typography;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataCleanManager;
import utils.Helper;
import utils.PhoneUtils;
import utils.PicassoUtils;
import utils.SendHttpPostUtil;

import version.UpdateManager;

public class MainActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener, Runnable {

    /**
     * Root layout whose view tree observer reports every focus change to onGlobalFocusChanged.
     */
    private RelativeLayout main_lay;

    private ImageView vipImage;
    private ImageView search;
    private ImageView userInfo;
    private ImageView collection;
    private ImageView index_bg;
    private ImageView story_lodge,r_location3, r_location4,sinology_classics, primary_school_classroom,middle_school_classroom,special_lecture,children_teach;
    private ProgressDialog progressDialog = new ProgressDialog();

    private DisplayVideoView videoView;

    protected OutDialog outDialog;

    /**
     * The previously focused view, which lets mainUpView1 animate from the old tile to the new
     * one; null until the first focus change.
     */
    private View mOldFocus;

    private UpdateManager upManager;

    /**
     * Typography slots in server order: index 0, 1, 3 and 4 back the left and right image tiles
     * and index 2 feeds the preview video; the list is replaced from a background thread in
     * typography() before message 1 is posted.
     */
    private List<Typography> typographyList;
    /**
     * Module entries in server order, indexes 0 to 3 mapped onto the four lower tiles; replaced by
     * getModule()'s worker thread before message 2 is posted.
     */
    private List<IndexModule> indexModuleList;

    private MyHandler handler;
    private MainUpView mainUpView1;

    /**
     * Static handler holding the activity only through a WeakReference, so messages still queued
     * after the screen goes away do not keep it alive; negative codes are errors, 1 and 2 refresh
     * data, 9 clears the cache.
     */
    private static class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;
        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = mActivity.get();
            switch (msg.what) {
                // Codes -3, -2 and -1 show fixed error toasts; -3 and -2 are produced by the fetch
                // threads' catch blocks, while a server reply whose code is -1 lands here as the
                // no-data toast.
                case -3:
                    activity.showToast(activity.getString(R.string.network_anomaly));//网络异常
                    break;
                case -2:
                    activity.showToast(activity.getString(R.string.data_exception));//数据异常
                    break;
                case -1:
                    activity.showToast(activity.getString(R.string.no_data));//没数据
                    break;
                // Sent by typography() after a 200 reply has replaced typographyList, so initUi()
                // sees the new list.
                case 1:
                    activity.initUi();
                    break;
                case 2:
                    activity.initModule();
                    break;
                // Posted by the timer task once its tick count passes 10000.
                case 9:
                    DataCleanManager.clearAllCache(activity);
                    break;
                case 11:
                    break;
                // Any other server code, e.g. a reply with code 500 and msg "busy", shows the msg
                // text; a null msg or the literal string "null" is skipped so no empty toast
                // appears.
                default:
                    if (msg.obj != null && !"null".equals(msg.obj)) {
                        activity.showToast("" + msg.obj);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate, so the window keeps it from the
        // start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_main_layout);
        outDialog = new OutDialog();
        // Order matters: views must be found before setListener wires them, and initData() then
        // loads images into those same views.
        findById();
        setListener(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume to the embedded video view.
        if (videoView != null) {
            videoView.onActivityResume();
        }
        if (upManager != null) {
            switch (5) {
                case 1:
                    upManager.checkUpdate(progressDialog);//再次check升级
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the video view so playback can stop while the screen is hidden.
        if (videoView != null) {
            videoView.onActivityPaused();
        }
    }

    private void initData() {
        // The handler must exist before switchNoDrawBridgeVersion() posts to it and before any
        // worker thread sends results.
        handler = new MyHandler(this);
        switchNoDrawBridgeVersion();
        upManager = new UpdateManager(this, true);
        // The loading dialog is closed by whichever background call finishes first, because
        // typography(), getModule() and addDownload() each call progressDialog.destroy() when they
        // end.
        progressDialog.showDialog(this, getString(R.string.loading));//数据加载
        typographyList = new ArrayList<>();
        indexModuleList = new ArrayList<IndexModule>();
        search.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.ico_sousuo));
        collection.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.ico_shoucang));
        index_bg.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.index_bg));
        //开启定时清除缓存
        startTimer();
        getModule();
        // The first-launch flag is cleared before addDownload() starts, so later launches skip
        // that request.
        if (Helper.getIsFrist()) {
            Helper.setIsFrist(false);
            addDownload();
        }
        // Runs run() on a new thread, which calls typography() to load the upper tiles and the
        // video.
        new Thread(this).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The confirm and cancel ids belong to the exit dialog shown on BACK; confirming ends
            // the whole process with System.exit(0).
            case R.id.confirm://确定退出APP
                outDialog.destroy();
                System.exit(0);
                break;
            case R.id.cancel://取消
                outDialog.destroy();
                break;

            // Collection and user info need a positive user id; without one the login screen opens
            // with updateActivity 2 for collection and 1 for user info.
            case R.id.collection://收藏
                if (Helper.getUserId() > 0) {
                    intent = new Intent(this, CourseCollectionActivity.class);
                    PhoneUtils.startActivity(this, intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("updateActivity", 2);
                    PhoneUtils.startActivity(this, intent);
                }
                break;
            case R.id.search://搜索
                intent = new Intent(this, SearchActivity.class);
                PhoneUtils.startActivity(this, intent);
                break;
            case R.id.vip://VIP
                intent = new Intent(this, VIPOrderActivity.class);
                intent.putExtra("moduleId", 1);
                PhoneUtils.startActivity(this, intent);
                break;
            case R.id.userInfo://用户中心
                if (Helper.getUserId() > 0) {
                    intent = new Intent(this, UserInfoActivity.class);
                    PhoneUtils.startActivity(this, intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("updateActivity", 1);
                    PhoneUtils.startActivity(this, intent);
                }
                break;
            // Typography tiles use indexes 0, 1, 3 and 4; index 2 is the video. Each size check
            // also covers the data still loading, e.g. a list of size 3 makes r_location3 show the
            // loading toast.
            case R.id.sinology_classics://国学经典
                if (typographyList != null && typographyList.size() > 0) {
                    startActivity(typographyList.get(0));
                }else{
                    showToast(getString(R.string.loading_data));
                }
                break;
            case R.id.story_lodge://故事小屋
                if (typographyList != null && typographyList.size() > 1) {
                    startActivity(typographyList.get(1));
                }else{
                    showToast(getString(R.string.loading_data));
                }
                break;
            case R.id.r_location3://r_location3
                if (typographyList != null && typographyList.size() > 3) {
                    startActivity(typographyList.get(3));
                }else{
                    showToast(getString(R.string.loading_data));
                }
                break;
            case R.id.r_location4://r_location4
                if (typographyList != null && typographyList.size() > 4) {
                    startActivity(typographyList.get(4));
                }else{
                    showToast(getString(R.string.loading_data));
                }
                break;

            // Module tiles open AdvertisementActivity with the module id parsed as an int, so a
            // non-numeric id throws NumberFormatException here.
            case R.id.children_teach://幼儿教学
                if (indexModuleList != null && indexModuleList.size() > 0) {
                    intent = new Intent(this, AdvertisementActivity.class);
                    IndexModule indexModule = indexModuleList.get(0);
                    intent.putExtra("moduleId", Integer.parseInt(indexModule.id));
                    intent.putExtra("bgUrl", indexModule.bgurl);
                    PhoneUtils.startActivity(this, intent);
                }else{
                    showToast(getString(R.string.loading_data));
                }
                break;
            case R.id.primary_school_classroom://小学课堂
                if (indexModuleList != null && indexModuleList.size() > 1) {
                    intent = new Intent(this, AdvertisementActivity.class);
                    IndexModule indexModule = indexModuleList.get(1);
                    intent.putExtra("moduleId", Integer.parseInt(indexModule.id));
                    intent.putExtra("bgUrl", indexModule.bgurl);
                    PhoneUtils.startActivity(this, intent);
                }else{
                    showToast(getString(R.string.loading_data));
                }
                break;
            case R.id.middle_school_classroom://中学课堂
                if (indexModuleList != null && indexModuleList.size() > 2) {
                    intent = new Intent(this, AdvertisementActivity.class);
                    IndexModule indexModule = indexModuleList.get(2);
                    intent.putExtra("moduleId", Integer.parseInt(indexModule.id));
                    intent.putExtra("bgUrl", indexModule.bgurl);
                    PhoneUtils.startActivity(this, intent);
                }else{
                    showToast(getString(R.string.loading_data));
                }

                break;
            case R.id.special_lecture://专题讲座
                if (indexModuleList != null && indexModuleList.size() > 3) {
                    intent = new Intent(this, AdvertisementActivity.class);
                    IndexModule indexModule = indexModuleList.get(3);
                    intent.putExtra("moduleId", Integer.parseInt(indexModule.id));
                    intent.putExtra("bgUrl", indexModule.bgurl);
                    PhoneUtils.startActivity(this, intent);
                }else{
                    showToast(getString(R.string.loading_data));
                }
                break;
        }
    }

    /**
     * Chooses the target screen from the entry's type: 2 opens AdvertisementActivity with cid
     * parsed to an int, 3 opens ClassificationActivity with cid as a string, 4 opens
     * CourseDetailActivity; any other type does nothing. Example: type 3 with cid "17" sends
     * categoryId "17".
     */
    private void startActivity(Typography typography) {
        switch (typography.type) {
            case 2://广告
                intent = new Intent(this, AdvertisementActivity.class);
                intent.putExtra("moduleId", Integer.parseInt(typography.cid));
                intent.putExtra("bgUrl", typography.bgurl);
                PhoneUtils.startActivity(this, intent);
                break;
            case 3://列表
                intent = new Intent(this, ClassificationActivity.class);
                intent.putExtra("categoryId", typography.cid + "");
                intent.putExtra("bgUrl", typography.bgurl);
                PhoneUtils.startActivity(this, intent);
                break;
            case 4://点播
                intent = new Intent(this, CourseDetailActivity.class);
                intent.putExtra("courseId", typography.cid);
                intent.putExtra("bgUrl", typography.bgurl);
                PhoneUtils.startActivity(this, intent);
                break;
        }
    }


    /**
     * Looks up every tile, the video view, the focus frame and the root layout; all later methods
     * assume these are non-null.
     */
    @Override
    protected void findById() {
        super.findById();
        this.vipImage = (ImageView) findViewById(R.id.vip);
        this.search = (ImageView) findViewById(R.id.search);
        this.index_bg = (ImageView) findViewById(R.id.index_bg);
        this.userInfo = (ImageView) findViewById(R.id.userInfo);
        this.collection = (ImageView) findViewById(R.id.collection);

        this.story_lodge = (ImageView) findViewById(R.id.story_lodge);
        this.r_location3 = (ImageView) findViewById(R.id.r_location3);
        this.r_location4 = (ImageView) findViewById(R.id.r_location4);
        this.children_teach = (ImageView) findViewById(R.id.children_teach);//幼儿教学

        this.videoView = (DisplayVideoView) findViewById(R.id.recommend_video);
        this.sinology_classics = (ImageView) findViewById(R.id.sinology_classics);//国学经典
        this.primary_school_classroom = (ImageView) findViewById(R.id.primary_school_classroom);//小学课堂
        this.middle_school_classroom = (ImageView) findViewById(R.id.middle_school_classroom);//中学课堂
        this.special_lecture = (ImageView) findViewById(R.id.special_lecture);//专题讲座
        mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
        main_lay = (RelativeLayout) findViewById(R.id.main_lay);
    }

    /**
     * Wires the video's fullscreen callback, click listeners, explicit D-pad neighbours and focus
     * listeners; finish() calls it with null to clear the click listeners.
     */
    private void setListener(View.OnClickListener onClickListener) {
        this.videoView.setCallback(new DisplayVideoView.OnFullscreenCallback() {
            @Override
            public void onFullscreenRequest(PlayableObject video) {
                // A fullscreen request from the preview video opens the IJK player with the same
                // playable object and a screen mode of 2.
                Intent intent = new Intent(MainActivity.this, IJKPlayerActivity.class);
                intent.putExtra("EXTRA_PLAY_OBJECT", video);
                intent.putExtra("EXTRA_SCREEN_MODE", 2);
                startActivity(intent);
            }});
        this.vipImage.setOnClickListener(onClickListener);
        this.userInfo.setOnClickListener(onClickListener);
        this.sinology_classics.setOnClickListener(onClickListener);
        this.story_lodge.setOnClickListener(onClickListener);
        this.r_location3.setOnClickListener(onClickListener);
        this.r_location4.setOnClickListener(onClickListener);
        this.search.setOnClickListener(onClickListener);
        this.collection.setOnClickListener(onClickListener);
        this.children_teach.setOnClickListener(onClickListener);
        this.primary_school_classroom.setOnClickListener(onClickListener);
        this.middle_school_classroom.setOnClickListener(onClickListener);
        this.special_lecture.setOnClickListener(onClickListener);
        // 右焦点
        story_lodge.setNextFocusDownId(R.id.search);
        sinology_classics.setNextFocusRightId(R.id.recommend_video);
        story_lodge.setNextFocusRightId(R.id.recommend_video);
        vipImage.setNextFocusLeftId(R.id.recommend_video);
        special_lecture.setNextFocusRightId(R.id.collection);
        videoView.setNextFocusRightId(R.id.r_location3);
        r_location3.setNextFocusLeftId(R.id.recommend_video);
        r_location4.setNextFocusLeftId(R.id.recommend_video);
        // 下
        sinology_classics.setNextFocusDownId(R.id.story_lodge);
        videoView.setNextFocusLeftId(R.id.sinology_classics);
        videoView.setNextFocusDownId(R.id.primary_school_classroom);
        children_teach.setNextFocusRightId(R.id.primary_school_classroom);
        primary_school_classroom.setNextFocusLeftId(R.id.children_teach);
        middle_school_classroom.setNextFocusRightId(R.id.special_lecture);
        middle_school_classroom.setNextFocusUpId(R.id.recommend_video);
        special_lecture.setNextFocusLeftId(R.id.middle_school_classroom);
        middle_school_classroom.setNextFocusLeftId(R.id.primary_school_classroom);
        primary_school_classroom.setNextFocusRightId(R.id.middle_school_classroom);
        // 焦点变化
        this.search.setOnFocusChangeListener(focusChangeListener);
        this.collection.setOnFocusChangeListener(focusChangeListener);
        this.vipImage.setOnFocusChangeListener(focusChangeListener);
        this.userInfo.setOnFocusChangeListener(focusChangeListener);
        this.r_location3.setOnFocusChangeListener(focusChangeListener);
        this.r_location4.setOnFocusChangeListener(focusChangeListener);
        this.story_lodge.setOnFocusChangeListener(focusChangeListener);
        this.children_teach.setOnFocusChangeListener(focusChangeListener);
        this.sinology_classics.setOnFocusChangeListener(focusChangeListener);
        this.primary_school_classroom.setOnFocusChangeListener(focusChangeListener);
        this.middle_school_classroom.setOnFocusChangeListener(focusChangeListener);
        this.special_lecture.setOnFocusChangeListener(focusChangeListener);
        //全局获取焦点
        main_lay.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateFocus(hasFocus);
        }

    };

    /**
     * Debounces resizing: each gain of focus cancels the pending resize and schedules a new one
     * 300 ms later, so quick moves across tiles resize the frame once, for the last tile.
     */
    private void updateFocus(boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateFocusRunnable);
            handler.postDelayed(updateFocusRunnable, 300);
        }
    }

    Runnable updateFocusRunnable = new Runnable() {

        @Override
        public void run() {
            // getCurrentFocus() can be null when nothing is focused, and then the frame keeps its
            // size.
            if (getCurrentFocus() != null) {
                // 作用于控件上的当前焦点
                if (getCurrentFocus().getId() == R.id.vip) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x58);
                    layoutParams.height = (int) getDimension(R.dimen.x74);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                } else if (getCurrentFocus().getId() == R.id.userInfo) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x65);
                    layoutParams.height = (int) getDimension(R.dimen.x72);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                } else if (getCurrentFocus().getId() == R.id.search) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x174);
                    layoutParams.height = (int) getDimension(R.dimen.x104);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                } else if (getCurrentFocus().getId() == R.id.children_teach) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x174);
                    layoutParams.height = (int) getDimension(R.dimen.x104);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                } else if (getCurrentFocus().getId() == R.id.primary_school_classroom) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x174);
                    layoutParams.height = (int) getDimension(R.dimen.x104);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                } else if (getCurrentFocus().getId() == R.id.middle_school_classroom) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x174);
                    layoutParams.height = (int) getDimension(R.dimen.x104);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                } else if (getCurrentFocus().getId() == R.id.special_lecture) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x174);
                    layoutParams.height = (int) getDimension(R.dimen.x104);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                } else if (getCurrentFocus().getId() == R.id.collection) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainUpView1.getLayoutParams();
                    layoutParams.width = (int) getDimension(R.dimen.x174);
                    layoutParams.height = (int) getDimension(R.dimen.x104);
                    mainUpView1.setLayoutParams(layoutParams);// 缩放框
                }
            }
        }

    };

    /**
     * Number of five-second ticks since the timer started; it is not reset, so once it passes
     * 10000 every later tick posts message 9.
     */
    private int timeIndex = 0;
    Timer timer = null;
    /**
     * Runs on the Timer's own thread, so it only counts and posts a message; the cache is cleared
     * on the main thread in MyHandler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            timeIndex++;
            if (timeIndex > 10000) {
                handler.sendEmptyMessage(9);
            }
        }
    };

    private void startTimer() {
        // Only one Timer is created; a second call while one is running does nothing.
        if (timer == null) {
            timer = new Timer();
            // First tick after 5 s, then every 5 s, so the count passes 10000 after about 50,005
            // seconds, close to 14 hours.
            timer.schedule(task, 5000, 5000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled and startTimer()
            // would build a new one.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The system may destroy this screen without finish(), so the timer stops here too.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void finish() {
        stopTimer();
        // Passing null replaces the click listeners with null, so clicks stop reaching onClick
        // while the screen closes.
        setListener(null);
        // Both lists are cleared and nulled; the click handlers and initUi() check for null, so
        // late clicks or messages do nothing.
        if (indexModuleList != null) {
            indexModuleList.clear();
            indexModuleList = null;
        }
        if (typographyList != null) {
            typographyList.clear();
            typographyList = null;
        }
        if (outDialog != null) {
            outDialog.destroy();
        }
        if (videoView != null) {
            videoView.onActivityDestory();
        }
        // Drops queued focus runnables, the delayed initial-focus runnable and result messages, so
        // none of them touch views after finish().
        handler.removeCallbacksAndMessages(null);//stop动画阻塞队列
        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first BACK press with repeat count 0 is handled; key-up events and held-key
        // repeats go to the default dispatch.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    // 確認退出界面
                    outDialog.showCuatomDialog(this, this, metric);
                    DataCleanManager.clearAllCache(this);
                    new Thread(this).start();
                    return false;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //更新首页数据
    private void initUi() {
        // Fills tiles by index, each guarded by the list size. Example: a list of 3 entries sets
        // sinology_classics, story_lodge and the video, and leaves r_location3 and r_location4
        // untouched.
        if (typographyList != null) {
            if (typographyList.size() > 0) {
                PicassoUtils.updateImage(getBaseContext(), typographyList.get(0).icon, sinology_classics, 0, 0, R.drawable.loading1);
            }
            if (typographyList.size() > 1) {
                PicassoUtils.updateImage(getBaseContext(), typographyList.get(1).icon, story_lodge, 0, 0, R.drawable.loading1);
            }
            if (typographyList.size() > 2) {
                // Slot 2 is the video: its file url becomes the video source and its icon the
                // preview image.
                videoView.setVideoSource(typographyList.get(2).fileurl);
                videoView.setImageSource(typographyList.get(2).icon);
            }
            if (typographyList.size() > 3) {
                PicassoUtils.updateImage(getBaseContext(), typographyList.get(3).icon, r_location3, 0, 0, R.drawable.loading1);
            }
            if (typographyList.size() > 4) {
                PicassoUtils.updateImage(getBaseContext(), typographyList.get(4).icon, r_location4, 0, 0, R.drawable.loading1);
            }
        }
    }

    private void initModule() {

        if (indexModuleList != null) {
            // Module i goes to the i-th lower tile; entries past index 3 are ignored and missing
            // ones leave their tiles unchanged.
            for (int i = 0; i < indexModuleList.size(); i++) {
                IndexModule indexModule = indexModuleList.get(i);
                switch (i) {
                    case 0:
                        setImageId(indexModule.name, children_teach);
                        break;
                    case 1:
                        setImageId(indexModule.name, primary_school_classroom);
                        break;
                    case 2:
                        setImageId(indexModule.name, middle_school_classroom);
                        break;
                    case 3:
                        setImageId(indexModule.name, special_lecture);
                        break;
                }
            }
        }
    }

    /**
     * Picks a built-in icon by checking the module name against string resources in order; the
     * first match wins, and a name matching none leaves the tile's image as it was.
     */
    private void setImageId(String name, ImageView imageView) {
        if (name.contains(getString(R.string.infant_intelligence))) {
            imageView.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.ico_youer));
        } else if (name.contains(getString(R.string.middle_school_classroom))) {
            imageView.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.ico_zhongxue));
        } else if (name.contains(getString(R.string.primary_school_classroom))) {
            imageView.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.ico_xiaoxue));
        } else if (name.contains(getString(R.string.special_class))) {
            imageView.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.ico_zhuanting));
        }
    }

    private void switchNoDrawBridgeVersion() {
        // Sets the frame's shadow drawable used for the scaled tiles before the first focus is
        // placed.
        mainUpView1.setUpRectResource(R.drawable.item_shadow_v1);
        // Delayed 500 ms so layout has run; it then focuses the first tile, sizes the frame from
        // dimension resources times screen density, and places the frame on that tile at 1.2
        // scale.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                sinology_classics.requestFocus();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (getDimension(R.dimen.x340) * metric.density), (int) (getDimension(R.dimen.x199) * metric.density));
                mainUpView1.setLayoutParams(layoutParams);// 缩放框
                mainUpView1.setFocusView(sinology_classics, 1.2f);
                sinology_classics.bringToFront();
            }
        }, 500);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Bringing the new focus to the front keeps the scaled tile above its neighbours.
        if (newFocus != null) {
            newFocus.bringToFront();
        }
        try {
            // With a previous focus the frame animates from old to new. Header icons, the lower
            // module tiles and the video use scale 1.0 with item_shadow_v; the other tiles use 1.2
            // with item_shadow_v1.
            if (mOldFocus != null && newFocus != null) {
                float scale = 1.2f;
                if (newFocus.getId() == R.id.search || newFocus.getId() == R.id.vip || newFocus.getId() == R.id.userInfo
                        || newFocus.getId() == R.id.collection || newFocus.getId() == R.id.children_teach || newFocus.getId() == R.id.special_lecture
                        || newFocus.getId() == R.id.middle_school_classroom || newFocus.getId() == R.id.primary_school_classroom
                        || newFocus.getId() == R.id.recommend_video ) {
                    scale = 1.0f;
                    mainUpView1.setUpRectResource(R.drawable.item_shadow_v);
                } else {
                    mainUpView1.setUpRectResource(R.drawable.item_shadow_v1);
                }
                mainUpView1.setFocusView(newFocus, mOldFocus, scale);
                mOldFocus = newFocus;
            } else {
                // First focus, or a null new focus, places the frame without an old view and
                // resets mOldFocus, so a null newFocus makes the next change count as a first one
                // again.
                float scale = 1.2f;
                mainUpView1.setFocusView(newFocus, scale);
                mOldFocus = newFocus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //首页
    private void typography() {
        try {
            // Posts companyid "2" to the typography endpoint; this runs on a worker thread because
            // the network call blocks.
            Map<String, String> mapParams = new TreeMap<>();
            mapParams.put("companyid", "2");
            String response = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Index/Typography", mapParams);
            Message msg = handler.obtainMessage();
            JSONObject jsonObject = new JSONObject(response);
            // The reply's code and msg are read first; a missing field throws JSONException, which
            // becomes message -2.
            msg.what = jsonObject.getInt("code");
            msg.obj = jsonObject.getString("msg");
            // Only code 200 replaces typographyList and turns the message into 1; any other code
            // is sent as-is and handled by its matching case or shown as msg text.
            if (msg.what == 200) {
                typographyList = Typography.getListCourse(response, new ArrayList<Typography>());
                msg.what = 1;
            }
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -3;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -3;
            handler.sendMessage(msg);
        }
        // Reached after success or failure, so the loading dialog is closed either way.
        progressDialog.destroy();
    }


    /**
     * The Runnable entry point for new Thread(this), used at start and again on BACK, each time
     * reloading the typography data.
     */
    @Override
    public void run() {
        typography();
    }

    //获取模块信息
    private void getModule() {
        // Fetches the lower-row modules on its own thread, in parallel with typography(), so the
        // two result messages can arrive in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = handler.obtainMessage();
                    Map<String, String> mapParams = new TreeMap<>();
                    mapParams.put("companyid", "2");
                    String response = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Index/GetModule", mapParams);
                    JSONObject jsonObject = new JSONObject(response);
                    msg.what = jsonObject.getInt("code");
                    // Code 200 replaces indexModuleList and becomes message 2; other codes keep
                    // the server's value and go to MyHandler with the msg text.
                    if (msg.what == 200) {
                        indexModuleList = IndexModule.getListCourse(response, new ArrayList<IndexModule>());
                        msg.what = 2;
                    }
                    // msg is read after the success branch, so a reply without msg throws
                    // JSONException and posts -2 even when the list has been replaced.
                    msg.obj = jsonObject.getString("msg");
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                }
                // Closes the loading dialog after this fetch ends, whether or not it succeeded.
                progressDialog.destroy();
            }
        }).start();
    }


    /**
     * Sends fixed company, channel and product ids once on the first launch; on failure it posts
     * -3 for timeouts and other errors and -2 for bad JSON.
     */
    private void addDownload( ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = handler.obtainMessage();
                    Map<String, String> mapParams = new TreeMap<>();
                    mapParams.put("companyid", "2");
                    mapParams.put("channelid", "5");
                    mapParams.put("productid", "2");
                    String response = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Index/addDownload", mapParams);
                    JSONObject jsonObject = new JSONObject(response);
                    msg.what = jsonObject.getInt("code");
                    msg.obj = jsonObject.getString("msg");
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                }
                // Like the other fetches, this closes the loading dialog when it ends.
                progressDialog.destroy();
            }
        }).start();
    }

}
