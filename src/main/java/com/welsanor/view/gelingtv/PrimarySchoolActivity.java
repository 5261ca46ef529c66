/*
 * Shows a horizontally scrolling, paged list of courses for a category passed in the launching
 * intent, over an optional background image, with a shadow frame that follows the selected item.
 * onCreate binds the views, wires the RecyclerViewTV callbacks and then calls initData, which
 * reads the intent extras, shows a progress dialog and starts getCourse. getCourse fetches one
 * page asynchronously, merges it into courseLists and posts a status code to the handler. The
 * handler works out the page count, either appends rows to the existing adapter or builds the
 * list, and saves the courses through the DAO; on a network error it falls back to the courses
 * cached for the category. Reaching the end of the list calls onLoadMoreItems, which asks for the
 * next page, and clicking an item opens CourseDetailActivity.
 */
package com.welsanor.view.gelingtv;

import adapter.PrimarySchoolAdapter;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.tv.greendao.bean.Course;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import config.ConfigInfo;

import db.EntityManager;

import dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import utils.PhoneUtils;
import utils.PicassoUtils;

/**
 * 小学播放列表
 */

public class PrimarySchoolActivity extends BaseActivity implements RecyclerViewTV.OnItemListener, RecyclerViewTV.OnItemClickListener, RecyclerViewTV.PagingableListener {
    private String bgUrl;
    private int moduleId;
    private ImageView back_group;
    private List<Course> courseLists;
    private LinearLayoutManagerTV layoutManager;
    private Intent intent;

    private View oldView;
    private GeneralAdapter generalAdapter;
    private PrimarySchoolAdapter primarySchoolAdapter;
    private RecyclerViewBridge mRecyclerViewBridge;
    private MainUpView mainUpView1;

    private RecyclerViewTV mRecyclerView;
    /**
     * Number of rows the adapter already shows; onLoadMoreItems sets it before a fetch so the
     * handler knows where the inserted range starts.
     */
    private int mLength = 0;
    /**
     * One-based page number sent in the query; it only grows, in onLoadMoreItems.
     */
    private int page = 1;
    private int pageCount = 0; //总数
    private String categoryId = "";
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.primary_school_layout);
        findById();
        setListener();
        initData();
    }

    private void initData() {
        courseLists = new ArrayList<>();
        bgUrl = getIntent().getStringExtra("bgUrl");
        // The default of -1 is passed unchanged to CourseDetailActivity on click.
        moduleId = getIntent().getIntExtra("moduleId", -1);
        categoryId = getIntent().getStringExtra("categoryId");
        // The background is loaded only when the launcher supplied a URL; otherwise the layout's
        // own image stays.
        if (bgUrl != null)
            PicassoUtils.updateImage(this, bgUrl, back_group, 1280, 720, 0);
        progressDialog.showDialog(this, getString(R.string.loading));
        // The views must already be bound and the listeners set, because the request's callbacks
        // end up driving mRecyclerView.
        getCourse();
    }

    private void setListener() {
        mRecyclerView.setFocusable(false);
        mRecyclerView.setSelectedItemAtCentered(true);
        mRecyclerView.setOnItemListener(this);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setPagingableListener(this);
    }

    @Override
    protected void findById() {
        super.findById();
        back_group = (ImageView) findViewById(R.id.back_ad_group);
        mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
        mRecyclerView = (RecyclerViewTV) findViewById(R.id.primary_school_recycler);
    }

    /**
     * Each padding value is a getDimension result multiplied by the screen density, and the 0 *
     * mScale terms add nothing; for example, a result of 10 at density 2 gives 20. Huawei devices
     * get the smaller x28–x30 dimensions and all others the x45/x40/x43 set.
     */
    private void initMoveBridge() { // 设置移动框-start
        mainUpView1.setEffectBridge(new RecyclerViewBridge());
        mRecyclerViewBridge = (RecyclerViewBridge) mainUpView1.getEffectBridge();
        mRecyclerViewBridge.setUpRectResource(R.drawable.item_shadow_v1);
        final float mScale = metric.density;
        RectF mRectF;
        if (!PhoneUtils.getVendor().equals("Huawei"))
            mRectF = new RectF(0 * mScale + getDimension(R.dimen.x45) * mScale,
                    getDimension(R.dimen.x40) * mScale,
                    0 * mScale + getDimension(R.dimen.x45) * mScale,
                    0 * mScale + getDimension(R.dimen.x43) * mScale);
        else
            mRectF = new RectF(0 * mScale + getDimension(R.dimen.x28) * mScale,
                    getDimension(R.dimen.x25) * mScale,
                    0 * mScale + getDimension(R.dimen.x29) * mScale,
                    0 * mScale + getDimension(R.dimen.x30) * mScale);
        mRecyclerViewBridge.setDrawUpRectPadding(mRectF);
    }

    /**
     * Every network result is routed through this handler, so the list, the adapter and the DAO
     * are only touched when the handler processes a message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //有网络，有数据
                    if (courseLists != null && courseLists.size() > 0) {
                        updatePage();
                        // On a later page the adapter already exists and the list has grown, so
                        // only the new tail is announced; for example, mLength 10 and size 20 give
                        // an insert at 10 of 10 rows, and mLength becomes 20. On the first load
                        // the list is built instead.
                        if (primarySchoolAdapter != null && courseLists.size() > mLength) {
                            generalAdapter.notifyItemRangeInserted(mLength, courseLists.size() - mLength);
                            mLength = courseLists.size();
                        } else {
                            initRecyclerData();
                        }
                        // The whole current list is written on each successful page, not just the
                        // new rows.
                        Course.insert(courseLists, EntityManager.getInstance().getCourseDao());
                    } else
                        showToast(getString(R.string.no_data));
                    break;
                case 2: //网络异常但有本地数据
                    updatePage();
                    initRecyclerData();
                    break;
                case -1: //网络有数据无内容
                    showToast(getString(R.string.no_data));
                    break;
                case -3: //网络异常，读取本地数据
                    // The list is replaced by the rows stored for this categoryId, and message 2
                    // then rebuilds the adapter around them.
                    courseLists = Course.queryList(EntityManager.getInstance().getCourseDao(), categoryId);
                    if (courseLists == null || courseLists.size() == 0)
                        showToast(getString(R.string.network_anomaly));
                    else
                        handler.sendEmptyMessage(2);
                    break;
                case -2: //数据异常
                    showToast(getString(R.string.data_exception));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing everything also drops the delayed focus Runnable, which would call
        // courseLists.size() after the list is set to null below.
        handler.removeCallbacksAndMessages(null);
        generalAdapter = null;
        primarySchoolAdapter = null;
        if (courseLists != null)
            courseLists.clear();
        courseLists = null;
        super.onDestroy();
    }

    private void getCourse() {
        String getCourse = ConfigInfo.GET_COURSE;
        // With no categoryId extra, the category parameter is left out and only page and nums are
        // added; if NUM were 10, page 2 would add "&page=2&nums=10".
        if (categoryId != null)
            getCourse = getCourse + "&categoryid=" + categoryId;
        getCourse = getCourse + "&page=" + page + "&nums=" + ConfigInfo.NUM;
        Log.i("Gale log", " PrimarySchoolActivity url=" + getCourse);
        OkHttpUtils.get().url(getCourse).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request posts -3 so the handler can try the local cache instead.
                e.printStackTrace();
                Message message = new Message();
                message.what = -3;
                handler.sendMessage(message);
                progressDialog.destroy();
            }

            @Override
            public void onResponse(String response, int id) {
                Message message = new Message();
                if (courseLists == null)
                    courseLists = new ArrayList<>();
                // The parser is given the existing list and the category and returns the list to
                // use from now on. A null result or an empty one both become -1.
                courseLists = Course.getListCourse(response, courseLists, categoryId);
                if (courseLists == null)
                    message.what = -1;
                else if (courseLists.size() > 0)
                    message.what = 1;
                else
                    message.what = -1;
                // The adapter already holds the grown list: it must hear of the new rows before
                // the next layout pass.
                handler.sendMessageAtFrontOfQueue(message);
                progressDialog.destroy();
            }

        });
    }

    /**
     * The size field of the first course is treated as the total number of courses, and pageCount
     * is its ceiling division by NUM. For example, with NUM 10 a size of 25 gives 25 % 10 = 5, so
     * 2 + 1 = 3 pages, while a size of 20 gives exactly 2.
     */
    private void updatePage() {
        if (courseLists != null && courseLists.size() > 0) {
            if (courseLists.get(0).size % ConfigInfo.NUM == 0) {
                pageCount = courseLists.get(0).size / ConfigInfo.NUM;
            } else {
                //因为 pageCount是初始为0的，item不足当前size页，也应该有添加当前页，所以：
                // (size/num)+1页=取余（不带小数）+1页
                pageCount = (courseLists.get(0).size / ConfigInfo.NUM) + 1;
            }
        }
    }

    /**
     * Each call makes a fresh layout manager, adapter and bridge, so calling it again discards the
     * earlier adapter state.
     */
    private void initRecyclerData() {//横向列表
        layoutManager = new LinearLayoutManagerTV(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        primarySchoolAdapter = new PrimarySchoolAdapter(this, courseLists);
        generalAdapter = new GeneralAdapter(primarySchoolAdapter);
        mRecyclerView.setAdapter(generalAdapter);
        initMoveBridge(); // 设置边框
        // Waits 600 ms so the list can lay out its children. The first child takes focus only if
        // nothing else holds focus, and nothing happens if no child exists yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (courseLists.size() > 0 && getCurrentFocus() == null) {
                    View v = mRecyclerView.getChildAt(0);
                    if (v != null)
                        v.requestFocus();
                }
            }
        }, 600);
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // oldView is the previously framed item, or null before the first selection.
        if (mRecyclerViewBridge != null)
            mRecyclerViewBridge.setUnFocusView(oldView);
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            // A scale of 1.0f moves the frame onto the item without enlarging it.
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

    @Override
    public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
        // The bounds check ignores clicks on a position the list no longer holds, for example
        // after a cache reload.
        if (courseLists != null && courseLists.size() > position) {
            intent = new Intent(this, CourseDetailActivity.class);
            Course c = courseLists.get(position);
            intent.putExtra("courseId", c.id);
            intent.putExtra("title", c.name);
            intent.putExtra("moduleId", moduleId);
            // The isZhT flag is passed on from this activity's own intent, with false when it is
            // absent.
            intent.putExtra("isZhT", getIntent().getBooleanExtra("isZhT", false));
            PhoneUtils.startActivity(this, intent);
        }
    }

    @Override
    public void onLoadMoreItems() {
        if (courseLists != null) {
            // This is recorded even when no request follows. While pageCount is still 0, or the
            // last page has been reached, no further request is made.
            mLength = courseLists.size();
            if (page < pageCount) {
                page++;
                getCourse();
            }
        }
    }
}
