/*
 * Shows a category's courses in a horizontal list and loads further pages as the user scrolls.
 * onCreate binds the views, sets the list callbacks, and initData starts the first load on a
 * worker thread. getCourse posts the request and hands a page to MyHandler, which appends it to
 * courseLists on the main thread. updateData then inserts the new items or rebuilds the adapter.
 * onLoadMoreItems advances page while it is below pageCount, a RecyclerViewBridge frame follows
 * the selected item, and a click opens CourseDetailActivity.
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
import android.view.View;
import android.widget.ImageView;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.tv.greendao.bean.Course;

import config.ConfigInfo;

import dialog.ProgressDialog;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PhoneUtils;
import utils.PicassoUtils;
import utils.SendHttpPostUtil;

/**
 * Activity-分类的课程页面
 */

public class ClassificationActivity extends BaseActivity implements RecyclerViewTV.OnItemListener, RecyclerViewTV.OnItemClickListener, RecyclerViewTV.PagingableListener, Runnable {
    private View oldView;
    /**
     * Number of courses held before the latest load-more. updateData inserts the range from here
     * to the list's end.
     */
    private int mLength = 0;
    /**
     * page is the 1-based page requested. pageCount stays 0 until updatePage runs, so no load-more
     * can start before the first page arrives.
     */
    private int page = 1, pageCount = 0;
    /**
     * Overwritten by the intent extra; a missing extra is sent as the text "null".
     */
    private String categoryId = "";
    private MainUpView mainUpView1;
    private RecyclerViewBridge mRecyclerViewBridge;
    private RecyclerViewTV mRecyclerView = null; // RecyclerView
    private ImageView back_group;
    private int moduleId;
    private MyHandler handler;
    private GeneralAdapter generalAdapter;
    private ProgressDialog progressDialog = new ProgressDialog();
    private PrimarySchoolAdapter primarySchoolAdapter;
    private List<Course> courseLists;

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
        handler = new MyHandler(this);
        Intent intent = getIntent();
        String bgUrl = intent.getStringExtra("bgUrl");
        // A missing extra gives -1, which is passed on to CourseDetailActivity.
        moduleId = intent.getIntExtra("moduleId", -1);
        categoryId = intent.getStringExtra("categoryId");
        if (bgUrl != null) {
            PicassoUtils.updateImage(this, bgUrl, back_group, 1280, 720, 0);
        }
        // getCourse destroys the dialog on its worker thread, whatever the outcome.
        progressDialog.showDialog(this, getString(R.string.loading));
        new Thread(this).start();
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
        mainUpView1 = ((MainUpView) findViewById(R.id.mainUpView1));
        mRecyclerView = (RecyclerViewTV) findViewById(R.id.primary_school_recycler);
    }

    /**
     * Runs on every adapter rebuild and installs a new bridge each time. The shadow's padding is
     * scaled by screen density, with smaller dimensions on Huawei devices.
     */
    private void initMoveBridge() {
        mainUpView1.setEffectBridge(new RecyclerViewBridge());
        mRecyclerViewBridge = (RecyclerViewBridge) mainUpView1.getEffectBridge();
        mRecyclerViewBridge.setUpRectResource(R.drawable.item_shadow_v1);
        float density = metric.density;
        RectF rectF;
        if (!PhoneUtils.getVendor().equals("Huawei")) {
            rectF = new RectF(getDimension(R.dimen.x26) * density, getDimension(R.dimen.x25) * density, getDimension(R.dimen.x26) * density, getDimension(R.dimen.x26) * density);
        } else {
            rectF = new RectF(getDimension(R.dimen.x22) * density, getDimension(R.dimen.x20) * density, getDimension(R.dimen.x20) * density, getDimension(R.dimen.x20) * density);
        }
        mRecyclerViewBridge.setDrawUpRectPadding(rectF);
    }

    /**
     * Weak reference to the activity. onDestroy removes pending messages so none arrive after
     * teardown.
     */
    private static class MyHandler extends Handler {
        WeakReference<ClassificationActivity> mActivity;

        MyHandler(ClassificationActivity activity) {
            mActivity = new WeakReference<ClassificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClassificationActivity activity = mActivity.get();
            // Codes: 1 is a fetched page, 2 redraws the list, -3 is a network failure, -2 bad data
            // and -1 no courses. Any other code is a server code other than 200 and shows the
            // server's message.
            switch (msg.what) {
                case 1:
                    // The worker's page joins courseLists, the adapter's list, here on the main
                    // thread, just before the adapter hears of it.
                    activity.courseLists.addAll((List<Course>) msg.obj);
                    activity.updateData();
                    break;
                case 2:
                    activity.updatePage();
                    activity.initRecyclerData();
                    break;
                case -3:
                    // A network failure on a later page keeps the courses already loaded, steps
                    // page back so the next load-more asks for that page again, and redraws them
                    // through code 2. The error is shown only when nothing has loaded yet.
                    if (activity.courseLists == null || activity.courseLists.size() == 0) {
                        activity.showToast(activity.getString(R.string.network_anomaly));
                    } else {
                        // Example: if page 3 fails, page returns to 2 and the next load-more asks
                        // for page 3 again.
                        activity.page--;
                        activity.handler.sendEmptyMessage(2);
                    }
                    break;
                case -2:
                    activity.showToast(activity.getString(R.string.data_exception));
                    break;
                case -1:
                    activity.showToast(activity.getString(R.string.no_data));
                    break;
                default:
                    activity.showToast("" + msg.obj);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending replies and the delayed focus task, both of which read courseLists,
        // before it is cleared and set to null.
        handler.removeCallbacksAndMessages(null);
        generalAdapter = null;
        primarySchoolAdapter = null;
        if (courseLists != null) {
            courseLists.clear();
        }
        courseLists = null;
        super.onDestroy();
    }

    /**
     * Runs on a worker thread. The company id is fixed at "2", and each page asks for
     * ConfigInfo.NUM courses.
     */
    private void getCourse() {
        try {
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("categoryid", "" + categoryId);
            map.put("page", "" + page);
            map.put("nums", "" + ConfigInfo.NUM);
            String response = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Course/getCourse", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(response);
            msg.what = object.getInt("code");
            // The page parsed from the reply. It is handed over in the message rather than added
            // here, so courseLists only changes on the main thread.
            List<Course> more = null;
            if (msg.what == 200) {
                if (courseLists == null) {
                    courseLists = new ArrayList<>();
                }
                more = Course.getListCourse(response, null, categoryId);
                if (more == null) {
                    msg.what = -1;
                } else if (courseLists.size() + more.size() > 0) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
            }
            // getString throws if "msg" is missing, which turns the reply into -2.
            msg.obj = object.getString("msg");
            // Code 1 carries the page itself; the handler adds it to courseLists.
            if (msg.what == 1) {
                msg.obj = more;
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
        progressDialog.destroy();
    }

    /**
     * Rebuilds the list when there is no adapter yet or the list did not grow. Otherwise it only
     * announces the inserted items. Example: mLength 12 and 24 courses inserts 12 items at 12,
     * then mLength becomes 24.
     */
    private void updateData() {
        if (courseLists != null && courseLists.size() > 0) {
            updatePage();
            if (primarySchoolAdapter == null || courseLists.size() <= mLength) {
                initRecyclerData();
            } else {
                generalAdapter.notifyItemRangeInserted(mLength, courseLists.size() - mLength);
                mLength = courseLists.size();
            }
        } else {
            showToast(getString(R.string.no_data));
        }
    }

    /**
     * pageCount is the total carried on the first course divided by NUM, rounded up. Example: a
     * size of 25 with NUM 12 gives 3; a size of 24 gives 2.
     */
    private void updatePage() {
        if (courseLists != null && courseLists.size() > 0) {
            if (courseLists.get(0).size % ConfigInfo.NUM == 0) {
                pageCount = courseLists.get(0).size / ConfigInfo.NUM;
            } else {
                pageCount = (courseLists.get(0).size / ConfigInfo.NUM) + 1;
            }
        }
    }

    /**
     * Replaces the layout manager and both adapters over the same courseLists.
     */
    private void initRecyclerData() {
        LinearLayoutManagerTV layoutManager = new LinearLayoutManagerTV(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        primarySchoolAdapter = new PrimarySchoolAdapter(this, courseLists);
        generalAdapter = new GeneralAdapter(primarySchoolAdapter);
        mRecyclerView.setAdapter(generalAdapter);
        initMoveBridge();
        // getChildAt only returns a view after the list has laid out its children. The delay gives
        // layout time, and focus moves to the first item only if nothing else holds it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (courseLists.size() > 0 && getCurrentFocus() == null) {
                    View view = mRecyclerView.getChildAt(0);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        }, 600);
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // Removes the highlight frame from the previously selected item before a new one is
        // selected.
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setUnFocusView(oldView);
        }
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            // Moves the highlight frame to the selected item at scale 1 and remembers the item for
            // the next pre-select.
            mRecyclerViewBridge.setFocusView(itemView, 1f);
            oldView = itemView;
        }
    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setFocusView(itemView, 1f);
            oldView = itemView;
        }
    }

    @Override
    public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
        // Ignores a position outside the loaded list.
        if (courseLists != null && courseLists.size() > position) {
            intent = new Intent(this, CourseDetailActivity.class);
            Course course = courseLists.get(position);
            intent.putExtra("courseId", course.id);
            intent.putExtra("title", course.name);
            intent.putExtra("moduleId", moduleId);
            PhoneUtils.startActivity(this, intent);
        }
    }

    @Override
    public void onLoadMoreItems() {
        if (courseLists != null) {
            // Records the current count first, so updateData knows where the next page's items
            // begin.
            mLength = courseLists.size();
            // Example: with page 2 of 3, page becomes 3 and loads; at page 3 of 3 nothing is
            // fetched.
            if (page < pageCount) {
                page++;
                new Thread(this).start();
            }
        }
    }

    @Override
    public void run() {
        // Runs the first load and each load-more on its own worker thread.
        getCourse();
    }
}
