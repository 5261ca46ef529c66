/*
 * Shows one course's detail screen for a TV remote and lets the user watch it, open its catalog,
 * buy it, like it or favourite it. It also lists related courses. Data requests run on background
 * threads that post integer result codes to a weak-referenced Handler, and the main thread updates
 * the views from those codes. A shared runType field decides which request the activity's own
 * run() performs, so it must be set before each new Thread(this) is started. A focus highlight
 * follows the focused item, switching between the related-course row and the focusable layouts,
 * after the related list has loaded.
 */
package com.welsanor.view.gelingtv;

import adapter.CourseDetailAdapter;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvoro.playUI.IJKPlayerActivity;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.tv.greendao.bean.CourseDetail;
import com.velrevex.tv.greendao.bean.Video;

import dialog.LikeDialog;
import dialog.ProgressDialog;
import dialog.TextDialog;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Helper;
import utils.MyUtils;
import utils.PhoneUtils;
import utils.PicassoUtils;
import utils.SendHttpPostUtil;

import widget.FocusRLayout;

/**
 * Acts as its own click, list-item, focus-change and Runnable listener. courseDetail is written by
 * worker threads and read by the main thread after the matching handler message arrives.
 */
public class CourseDetailActivity extends BaseActivity implements
        RecyclerViewTV.OnItemListener,
        RecyclerViewTV.OnItemClickListener,
        Runnable,
        ViewTreeObserver.OnGlobalFocusChangeListener {

    private FrameLayout course_detail;
    private ImageView course_icon;
    private TextView introduction_all;
    private TextView course_hits;
    private TextView title;
    private RelativeLayout watch;
    private RelativeLayout likes;
    private RelativeLayout purchase;
    private RelativeLayout collection;
    private RelativeLayout catalog;
    private TextView purchase_text;
    private TextView likes_text;
    private TextView collection_text;
    private TextView course_introduction_hint;
    private TextView course_introduction;
    private RelativeLayout course_introduction_layout;
    private MainUpView mainUpView1;
    private RecyclerViewBridge mRecyclerViewBridge;
    /**
     * Last view given the highlight, so onItemPreSelected can take the effect off it before the
     * next item is highlighted.
     */
    private View oldView;
    private MyHandler handler;
    private GeneralAdapter generalAdapter;
    private RecyclerViewTV courseRecyclerView;
    private LinearLayoutManagerTV layoutManager;

    /**
     * Stays null until the detail request succeeds, so most click branches check it before using
     * it.
     */
    private CourseDetail courseDetail;
    private List<CourseDetail> courseList;
    private List<Video> videoList;
    private String mTitle;
    private String courseId;
    /**
     * 1 if a user id existed at the last check; onResume compares it with the current login state
     * to detect a login made on another screen.
     */
    private int isLogin = 0;
    /**
     * Selects the request run() performs: 1 loads the detail, 2 toggles the favourite, 3 sends a
     * like. It keeps its last value, so each caller sets it right before starting a thread.
     */
    private int runType = 1;

    private LikeDialog likeDialog = new LikeDialog();
    private TextDialog textDialog = new TextDialog();
    private ProgressDialog progressDialog = new ProgressDialog();
    private Intent intent;

    private ImageView bg;//背景图

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The views must be bound before setListener attaches listeners, and listeners before
        // initData requests focus and starts loading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail_layout);
        findById();
        setListener(this);
        initData();
    }

    private void initData() {
        // The handler is created first because the three background requests started below post
        // their results to it.
        handler = new MyHandler(this);
        courseList = new ArrayList<>();
        videoList = new ArrayList<>();
        courseId = getIntent().getStringExtra("courseId");
        // The login state is recorded at start so onResume can later tell whether a login happened
        // meanwhile.
        isLogin = Helper.getUserId() > 0 ? 1 : 0;

        bg.setImageBitmap(PhoneUtils.readBitMap(this,R.drawable.index_bg));//设置背景图
        progressDialog.showDialog(this,getString(R.string.loading));//加载对话框
        // runType still holds its initial value of 1 here, so this thread fetches the course
        // detail; the detail, video and related requests run at the same time and may finish in
        // any order.
        new Thread(this).start();//加载详情
        getVideoList();//加载视频列表
        getCourseRelated();//加载相关课程
        watch.requestFocus();//强制获取焦点
    }

    private void setListener(View.OnClickListener listener) {
        watch.setOnClickListener(listener);
        collection.setOnClickListener(listener);
        likes.setOnClickListener(listener);
        course_introduction_layout.setOnClickListener(listener);
        purchase.setOnClickListener(listener);
        catalog.setOnClickListener(listener);

        // This row is not focusable itself, so the remote's focus goes to its items and the item
        // listeners below move the highlight.
        layoutManager = new LinearLayoutManagerTV(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        courseRecyclerView.setLayoutManager(layoutManager);
        courseRecyclerView.setFocusable(false);
        //设置监听
        courseRecyclerView.setOnItemListener(this);
        courseRecyclerView.setOnItemClickListener(this);
        //监听全局焦点变化
        course_detail.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected void findById() {
        super.findById();
        title = (TextView) findViewById(R.id.title);
        course_icon = (ImageView) findViewById(R.id.course_icon);
        course_detail = (FrameLayout) findViewById(R.id.course_detail);
        likes_text = (TextView) findViewById(R.id.likes_text);
        collection_text = (TextView) findViewById(R.id.collection_text);
        course_introduction_hint = (TextView) findViewById(R.id.course_introduction_hint);
        course_introduction_layout = (RelativeLayout) findViewById(R.id.course_introduction_layout);
        introduction_all = (TextView) findViewById(R.id.introduction_all);
        watch = (RelativeLayout) findViewById(R.id.watch);
        purchase = (RelativeLayout) findViewById(R.id.purchase_layout);
        likes = (RelativeLayout) findViewById(R.id.likes);
        course_introduction = (TextView) findViewById(R.id.course_introduction);
        collection = (RelativeLayout) findViewById(R.id.collection);
        mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
        purchase_text = (TextView) findViewById(R.id.purchase_text);
        course_hits = (TextView) findViewById(R.id.course_hits);
        catalog = (RelativeLayout) findViewById(R.id.catalog_layout);
        courseRecyclerView = (RecyclerViewTV) findViewById(R.id.course_list);

        bg = (ImageView) findViewById(R.id.bg);//设置背景图
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            //介绍
            case R.id.course_introduction_layout:
                // The full text dialog opens only when the introduction was cut short, because
                // introduction_all is made visible only in that case.
                if (courseDetail != null && introduction_all.getVisibility() == View.VISIBLE)
                    textDialog.showTextDialog(this, metric, courseDetail.content, courseDetail.name);
                break;
            //观看
            case R.id.watch:
                // Playback needs both the detail and at least one video, so until both requests
                // finish the user only sees a "loading" toast.
                if (videoList == null || courseDetail == null || videoList.size() <= 0) {
                    showToast(getString(R.string.loading_data));
                } else
                    try {
                        intent = new Intent(this, IJKPlayerActivity.class);
                        intent.putExtra("EXTRA_SCREEN_MODE", 2);
                        // The player gets only the course id as JSON, playback mode 2 and start
                        // index 0, so it starts at the first video and does not use videoList.
                        intent.putExtra("EXTRA_PLAY_VIDEO_POSITION", 0);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("courseid", courseId);
                        intent.putExtra("EXTRA_PLAY_REQUEST_JSON", jsonObject.toString());
                        PhoneUtils.startActivity(this, intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                break;
            //目录
            case R.id.catalog_layout:
                if (courseDetail != null) {
                    intent = new Intent(this, CourseLookActivity.class);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("courseId", courseId);
                    // moduleId arrives as a string and is parsed here; a value that is not a
                    // number throws NumberFormatException on the main thread.
                    intent.putExtra("moduleId", Integer.parseInt(courseDetail.moduleId));
                    PhoneUtils.startActivity(this, intent, 2);
                }
                break;
            //购买
            case R.id.purchase_layout:
                if (courseDetail != null) {
                    intent = new Intent(this, VIPOrderActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("course", courseDetail);
                    intent.putExtras(bundle1);
                    intent.putExtra("course_size", courseDetail.size);
                    intent.putExtra("moduleId", Integer.parseInt(courseDetail.moduleId));
                    // Request code 1; onActivityResult checks only the result code, 3 or 4, to
                    // mark the course as bought.
                    PhoneUtils.startActivity(this, intent, 1);
                } else
                    showToast(getString(R.string.loading_data));
                break;
            //喜欢
            case R.id.likes:
                // Only logged-in users can like. A course already liked shows a toast without a
                // request, and a guest is sent to the login screen.
                if (Helper.getUserId() > 0) {
                    if (courseDetail != null) {
                        if (courseDetail.praise == 0) {
                            // runType is set before the thread starts because run() reads it to
                            // choose the like request.
                            runType = 3;
                            new Thread(this).start();
                        } else
                            showToast(getString(R.string.already_likes));
                    }
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    PhoneUtils.startActivity(this, intent, 6);
                }
                break;
            //收藏
            case R.id.collection:
                // Favourite is a toggle, so unlike a like it is sent whether or not the course is
                // already a favourite; getAddCourseCollection picks add or remove.
                if (Helper.getUserId() > 0) {
                    if (courseDetail != null) {
                        runType = 2;
                        new Thread(this).start();
                    }
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    PhoneUtils.startActivity(this, intent, 6);
                }
                break;
            //返回
            case R.id.back_layout:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 收藏或取消收藏
     */
    private void getAddCourseCollection() {
        try {
            // A TreeMap keeps the form fields sorted by key, so they go into the POST body in the
            // same order each time.
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("courseid", "" + courseId);
            map.put("uid", "" + Helper.getUserId());
            int type = 1;
            // type 1 adds the favourite and type 2 removes it. The choice comes from the local
            // flag; for example collection == 1 sends type 2.
            if (courseDetail.collection == 1) type = 2;
            map.put("type", "" + type);
            String s = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/addCourseCollection", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(s);
            msg.what = object.getInt("code");
            msg.obj = object.getString("msg");

            // On success the local flag and count are flipped here on the worker thread, and the
            // result becomes code 4, whose handler case shows the dialog and refreshes the counts.
            // Any other server code is passed on unchanged with the server's message.
            if (msg.what == 200) {
                if (type == 1) {
                    courseDetail.collection = 1;
                    msg.obj = getString(R.string.successful_collection);
                    courseDetail.collection_count++;
                } else {
                    courseDetail.collection = 0;
                    msg.obj = getString(R.string.cancel_collection);
                    courseDetail.collection_count--;
                }
                msg.what = 4;
            }
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            //链接超时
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
    }

    /**
     * 点赞
     */
    private void getAddCoursePraise() {
        try {
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("courseid", "" + courseId);
            map.put("uid", "" + Helper.getUserId());
            String s = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/addCoursePraise", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(s);
            msg.what = object.getInt("code");
            msg.obj = object.getString("msg");

            // On success the local like state and count are updated before code 4 is posted. For
            // example praise_count 9 becomes 10, and updateStates then shows the new number.
            if (msg.what == 200) {
                courseDetail.praise = 1;
                courseDetail.praise_count++;
                msg.obj = getString(R.string.like_success);
                msg.what = 4;
            } else if (msg.what == 1003) msg.obj = getString(R.string.already_likes);
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            //链接超时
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
    }

    /**
     * 获取课程详情
     */
    private void getCourseDetail() {

        try {
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("courseid", "" + courseId);
            // The user id is sent only when logged in, which lets the server fill per-user fields
            // such as praise, collection and is_pay.
            if (Helper.getUserId() > 0) map.put("uid", "" + Helper.getUserId());
            String s = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/courseInfo", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(s);
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                // courseDetail is replaced on the worker thread; the views are only touched after
                // code 2 reaches updateDetails on the main thread.
                courseDetail = CourseDetail.getCourse(object, courseId);
                msg.what = 2;
            }
            msg.obj = object.getString("msg");
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            //链接超时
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
        // Placed after the try block, so the loading dialog is closed whether the request
        // succeeded or failed.
        progressDialog.destroy();
    }

    /**
     * 获取课程相关
     */
    private void getCourseRelated() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Map<String, String> map = new TreeMap<>();
                    map.put("companyid", "2");
                    map.put("courseid", "" + courseId);
                    // Asks for at most 10 related courses.
                    map.put("limit", "10");
                    String s = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/courseRelated", map);
                    Message msg = handler.obtainMessage();
                    JSONObject object = new JSONObject(s);
                    msg.what = object.getInt("code");
                    if (msg.what == 200) {
                        // The parsed list is stored back into the shared field. null posts -2, a
                        // non-empty list posts 3 and draws the row, and an empty list posts -1,
                        // which shows the server's message through the default branch.
                        courseList = CourseDetail.getListCourse(s, courseList, courseId);
                        if (courseList == null) {
                            msg.what = -2;
                        } else if (courseList.size() > 0) msg.what = 3;
                        else msg.what = -1;
                    }
                    msg.obj = object.getString("msg");
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    //链接超时
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -2;
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void updateAdapter() {

        // The adapter is built only for a non-empty list. The highlight bridge is still set up
        // below, so focus effects work once any related-course result has been handled.
        if (courseList != null && courseList.size() > 0) {
            // A new layout manager replaces the one from setListener when data arrives.
            layoutManager = new LinearLayoutManagerTV(getBaseContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            courseRecyclerView.setLayoutManager(layoutManager);

            final CourseDetailAdapter courseAdapter = new CourseDetailAdapter(this, courseList);
            generalAdapter = new GeneralAdapter(courseAdapter);
            courseRecyclerView.setAdapter(generalAdapter);
        }
        initMoveBridge();
        // The 500 ms delayed refresh redraws the items after the new adapter is attached; the null
        // check covers an empty list where no adapter was made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generalAdapter != null) generalAdapter.notifyDataSetChanged();
            }
        }, 500);
    }

    private void updateDetails() {
        //更新详情
        if (courseDetail != null) {
            mTitle = courseDetail.getName();
            if (mTitle != null) {
                // Strips the title of special characters, then drops everything up to the first
                // "-" and then up to the first full-width colon. For example "A-B：C" becomes "B：C"
                // and then "C".
                mTitle = MyUtils.replaceStr(mTitle);//替换特殊字符
                //如果包含"-"
                if (mTitle.contains("-"))
                    mTitle = mTitle.substring(mTitle.indexOf("-") + 1, mTitle.length());
                //如果包含"："
                if (mTitle.contains("："))
                    mTitle = mTitle.substring(mTitle.indexOf("：") + 1, mTitle.length());
            }
            // Concatenating with "" writes the text "null" instead of failing when the name was
            // null.
            title.setText("" + mTitle);

            // Builds the "parts" label. Its first 5 characters are then colored gray, which
            // assumes the label text plus the colon is at least 5 characters long.
            String label = getString(R.string.class_parts) + "：" + courseDetail.size + getString(R.string.part);

            course_introduction_hint.setText(label);
            SpannableStringBuilder style = new SpannableStringBuilder(label);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_99)), 0, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            course_introduction_hint.setText(style);

            label = getString(R.string.browser) + "：" + MyUtils.numberConversion(courseDetail.hits) + getString(R.string.second);
            course_hits.setText(label);
            style = new SpannableStringBuilder(label);
            // The hits label is white from index 4 to its end, so the first 4 characters keep the
            // view's default color.
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 4, label.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            course_hits.setText(style);

            //课程介绍
            if (courseDetail.content.length() > 50) {
                course_introduction.setText(courseDetail.content.substring(0, 50) + "...");
                introduction_all.setVisibility(View.VISIBLE);
                course_introduction_layout.setFocusable(true);
            } else {
                course_introduction.setText(courseDetail.content);
                introduction_all.setVisibility(View.GONE);
                course_introduction_layout.setFocusable(false);
            }

            // A paid course changes the button text and also sets the app-wide VIP flag.
            if (courseDetail.is_pay == 1) {
                purchase_text.setText(getString(R.string.already_purchase));
                Helper.setVIP(true);
            }

            updateStates();
            //加载图片
            PicassoUtils.updateImage(this, courseDetail.icon, course_icon, 0, 0, R.drawable.loading2);
        }
    }

    //更新界面的喜欢数目和收藏数目
    private void updateStates() {
        if (courseDetail != null) {
            // Zero counts show just the label, without a number.
            if (courseDetail.praise_count > 0)
                likes_text.setText(getString(R.string.likes) + "\t" + MyUtils.numberConversion(courseDetail.praise_count));
            else
                likes_text.setText(getString(R.string.likes));

            if (courseDetail.collection_count > 0)
                collection_text.setText(getString(R.string.collection) + "\t" + MyUtils.numberConversion(courseDetail.collection_count));
            else
                collection_text.setText(getString(R.string.collection));
        }

    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // Takes the highlight off the previous item before the next item is selected.
        if (mRecyclerViewBridge != null) mRecyclerViewBridge.setUnFocusView(oldView);

    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            // Scale 1.0 moves the highlight frame without enlarging the related-course item.
            mRecyclerViewBridge.setFocusView(itemView, 1.0f);
            oldView = itemView;
        }

    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setFocusView(itemView, 1.0f);
            oldView = itemView;
        }
    }

    private void initMoveBridge() {
        // A new bridge is installed on every call, so each related-list update resets the
        // highlight setup. mRecyclerViewBridge becomes non-null here, and that turns on the focus
        // handling in the item and global focus listeners.
        mainUpView1.setEffectBridge(new RecyclerViewBridge());
        mRecyclerViewBridge = (RecyclerViewBridge) mainUpView1.getEffectBridge();
        mRecyclerViewBridge.setUpRectResource(R.drawable.item_shadow_v1);
        RectF rectF;
        float density = metric.density;
        // The shadow padding depends on the device vendor. Dimension values are scaled by screen
        // density, and the bottom edge is slightly negative on one branch and zero on the other.
        if (!PhoneUtils.getVendor().equals("Huawei")) {
            rectF = new RectF(
                    getDimension(R.dimen.x35) * density,
                    getDimension(R.dimen.x42) * density,
                    getDimension(R.dimen.x23) * density,
                    -getDimension(R.dimen.x2) * density);
        }

        else {
            rectF = new RectF(
                    getDimension(R.dimen.x25) * density,
                    getDimension(R.dimen.x27) * density,
                    getDimension(R.dimen.x16) * density, 0);
        }
        mRecyclerViewBridge.setDrawUpRectPadding(rectF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 3 and 4 both mark the course as bought locally and update the button. Any
        // other result leaves courseDetail untouched.
        if (resultCode == 3) {
            courseDetail.is_pay = 1;
            purchase_text.setText(getString(R.string.already_purchase));
        } else if (resultCode == 4) {
            courseDetail.is_pay = 1;
            purchase_text.setText(getString(R.string.already_purchase));
        }
    }

    /**获取视频列表*/
    private void getVideoList() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Map<String, String> map = new TreeMap<>();
                    map.put("companyid", "2");
                    map.put("courseid", "" + courseId);
                    if (Helper.getUserId() > 0) map.put("uid", "" + Helper.getUserId());
                    // Asks for 5 videos per request, and includes the user id when logged in.
                    map.put("nums", "5");
                    String s = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Video/videoList", map);
                    Message msg = handler.obtainMessage();
                    JSONObject object = new JSONObject(s);
                    msg.what = object.getInt("code");
                    if (msg.what == 200) {
                        // Video parsing adds to the shared videoList, which onResume clears before
                        // a reload. Code 1 (non-empty) needs no UI work, and the list is only read
                        // when Watch is clicked.
                        videoList = Video.getListCourse(s, videoList, 0);
                        if (videoList.size() > 0) msg.what = 1;
                        else msg.what = -1;
                    }
                    msg.obj = object.getString("msg");
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    //链接超时
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -2;
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = -3;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only the first time a login is seen after the last check, so a user returning from
        // the login screen gets per-user data. The reload happens only if videos had already
        // loaded.
        if (isLogin == 0 && Helper.getUserId() > 0) {
            isLogin = 1;
            if (videoList != null && videoList.size() > 0) {
                videoList.clear();
                getVideoList();
                // runType is set back to 1 so this thread reloads the detail instead of repeating
                // a like or favourite action.
                runType = 1;
                new Thread(this).start();
            }
        }
    }

    @Override
    public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
        // The bounds check ignores clicks past the list, for example position 3 in a 3-item list.
        if (courseList != null && courseList.size() > position) {
            intent = new Intent(this, CourseDetailActivity.class);
            CourseDetail courseDetail = courseList.get(position);
            intent.putExtra("courseId", courseDetail.id);
            intent.putExtra("title", courseDetail.name);
            PhoneUtils.startActivity(this, intent);
            // This screen closes so the related course replaces it instead of stacking on top of
            // it.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending results and delayed runnables so no update reaches views after
        // destruction. Background requests may still finish and post new messages.
        handler.removeCallbacksAndMessages(null);
        if (courseList != null) courseList.clear();
        courseList = null;
        super.onDestroy();
    }

    @Override
    public void run() {

        // Which request runs depends on runType when the thread starts, not when it was created.
        switch (runType) {
            case 1:
                getCourseDetail();
                break;
            case 2:
                getAddCourseCollection();
                break;
            case 3:
                getAddCoursePraise();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Focus moving onto a FocusRLayout hides the list highlight and enlarges the new view by
        // 1.2. bringToFront keeps the enlarged view drawn above its siblings. Any other focus
        // target, or losing focus, clears that effect and shows the list highlight again.
        if (newFocus != null && (newFocus instanceof FocusRLayout)) {
            if (mRecyclerViewBridge != null) {
                mRecyclerViewBridge.setVisibleWidget(false);
                oldView = newFocus;
                mainUpView1.setFocusView(newFocus, oldFocus, 1.2f);
                newFocus.bringToFront();
            }
        } else {
            if (mRecyclerViewBridge != null) {
                oldView = null;
                mainUpView1.setUnFocusView(oldFocus);
                mRecyclerViewBridge.setVisibleWidget(true);
            }
        }
    }

    /**
     * Static, holding the activity only through a weak reference, so queued messages do not keep a
     * finished activity in memory; a collected activity makes handleMessage return at once.
     */
    private static class MyHandler extends Handler {
        WeakReference<CourseDetailActivity> mActivity;

        MyHandler(CourseDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CourseDetailActivity activity = mActivity.get();
            if (activity == null) return;
            // Codes 1 to 5 are local success signals. -2 and -3 are parse and network failures.
            // Any other value is a server code whose msg.obj text is shown as a toast.
            switch (msg.what) {
                case 1:
                    break;

                case 2:
                    //更新详情
                    activity.updateDetails();
                    break;

                case 3:
                    //更新列表
                    activity.updateAdapter();
                    break;

                case 4:
                    // The like or favourite result dialog is shown with the application context,
                    // and then the counts changed on the worker thread are shown.
                    activity.likeDialog.showLikeDialog(activity.getBaseContext(), "" + msg.obj);
                    if (activity.courseDetail != null)
                        activity.updateStates();
                    break;

                //更新详情并重新加载
                case 5:
                    // Updates the views from the current detail, then fetches it again; runType
                    // must be reset to 1 before the thread starts.
                    activity.updateDetails();
                    activity.runType = 1;
                    new Thread(activity).start();
                    break;

                //链接后台服务器失败
                case -3:
                    activity.showToast(activity.getString(R.string.network_anomaly));
                    break;

                //数据异常
                case -2:
                    activity.showToast(activity.getString(R.string.data_exception));
                    break;

                default:
                    // msg.obj may be null for messages built without it, and the concatenation
                    // then shows the text "null".
                    activity.showToast("" + msg.obj);
                    break;
            }
        }
    }

}
