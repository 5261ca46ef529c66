/*
 * Shows the logged-in user's collected courses in a four-column TV grid and opens a course's
 * detail screen on click. Each request runs on a new background thread in run(), which posts user
 * id, page and page size and packs the reply into a Message. MyHandler passes it to updateList on
 * the main thread. The page field is shared by both threads: onResume resets it to 1 and
 * onLoadMoreItems raises it before starting a thread.
 */
package com.welsanor.view.gelingtv;

import adapter.CourseCollectionAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.velrevex.tv.greendao.bean.Course;

import config.ConfigInfo;

import dialog.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Helper;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

/**
 * 我的收藏：登录用户收藏的课程，点击进入课程详情
 */
public class CourseCollectionActivity extends BaseActivity implements RecyclerViewTV.OnItemClickListener,
        RecyclerViewTV.PagingableListener, Runnable {

    private RecyclerViewTV mRecyclerView;
    private GeneralAdapter generalAdapter;
    /**
     * Backing list of the adapter; changed only in updateList, which MyHandler calls on the main
     * thread.
     */
    private List<Course> courseList = new ArrayList<>();
    /**
     * 1-based page number sent with the next request.
     */
    private int page = 1;
    /**
     * Created with the activity on the main thread, so its messages are handled there.
     */
    private MyHandler handler = new MyHandler(this);
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_collection_activity);
        findById();
        GridLayoutManagerTV layoutManager = new GridLayoutManagerTV(this, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setPagingableListener(this);
        generalAdapter = new GeneralAdapter(new CourseCollectionAdapter(this, courseList));
        mRecyclerView.setAdapter(generalAdapter);
    }

    @Override
    protected void findById() {
        super.findById();
        mRecyclerView = (RecyclerViewTV) findViewById(R.id.collection_list);
    }

    //每次回到本页重新加载（详情页里可能取消了收藏）
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        progressDialog.showDialog(this, getString(R.string.loading));
        new Thread(this).start();
    }

    @Override
    public void onLoadMoreItems() {
        // Loads more only while fewer courses are loaded than the total in the first course's size
        // field: size 45 with 20 loaded asks for page 2, with 40 page 3, with 45 nothing. An empty
        // list never pages.
        if (courseList.size() > 0 && courseList.size() < courseList.get(0).size) {
            page++;
            new Thread(this).start();
        }
    }

    @Override
    public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
        // Ignores positions beyond the loaded list.
        if (position < courseList.size()) {
            intent = new Intent(this, CourseDetailActivity.class);
            intent.putExtra("courseId", courseList.get(position).id);
            intent.putExtra("title", courseList.get(position).name);
            PhoneUtils.startActivity(this, intent);
        }
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        try {
            // TreeMap keeps the parameters sorted by key.
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("uid", "" + Helper.getUserId());
            map.put("page", "" + page);
            map.put("nums", "" + ConfigInfo.NUM);
            String s = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/collectionList", map);
            JSONObject object = new JSONObject(s);
            // Code and message are read first, so a non-200 reply reaches MyHandler's default
            // branch and its msg text is toasted.
            msg.what = object.getInt("code");
            msg.obj = object.getString("msg");
            if (msg.what == 200) {
                // 1 marks success; arg1 carries the page so updateList knows whether to replace or
                // append.
                msg.what = 1;
                msg.obj = Course.getListCourse(s, new ArrayList<Course>(), null);
                msg.arg1 = page;
            }
        } catch (JSONException e) {
            // -2 for an unparseable reply, -3 for any other failure, such as a network error.
            msg.what = -2;
        } catch (Exception e) {
            msg.what = -3;
        }
        handler.sendMessage(msg);
        // Closes the loading dialog once a reply or failure is in.
        progressDialog.destroy();
    }

    private void updateList(List<Course> courses, int fromPage) {
        // Page 1 replaces the list; later pages append.
        if (fromPage == 1) courseList.clear();
        if (courses != null) courseList.addAll(courses);
        generalAdapter.notifyDataSetChanged();
        // Focus moves to the grid only for page 1, so loading more leaves the current tile
        // focused.
        if (courseList.isEmpty()) showToast(getString(R.string.no_collection));
        else if (fromPage == 1) mRecyclerView.requestFocus();
    }

    private static class MyHandler extends Handler {
        /**
         * Weak so that queued messages don't keep a finished activity in memory.
         */
        WeakReference<CourseCollectionActivity> mActivity;

        MyHandler(CourseCollectionActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            CourseCollectionActivity activity = mActivity.get();
            // Drops replies that arrive after the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case 1:
                    activity.updateList((List<Course>) msg.obj, msg.arg1);
                    break;
                case -2:
                    activity.showToast(activity.getString(R.string.data_exception));
                    break;
                case -3:
                    activity.showToast(activity.getString(R.string.network_anomaly));
                    break;
                default:
                    activity.showToast("" + msg.obj);
                    break;
            }
        }
    }
}
