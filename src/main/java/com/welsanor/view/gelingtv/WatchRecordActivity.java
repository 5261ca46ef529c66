/*
 * Shows the current user's watch history as a sectioned two-column grid, with a label giving the
 * total count. onCreate binds the views, builds the adapter and grid in initData, and only then
 * attaches listeners, because setListener needs both. getRecord fetches the records
 * asynchronously, reads the count and the sections parsed by TagsEntity, and posts a status code
 * to the handler, which fills the label and the adapter. Clicking an item opens PlayActivity with
 * that item's tag info, and finish clears the list and the pending messages.
 */
package com.welsanor.view.gelingtv;

import adapter.watchadapter.HotelEntityAdapter;
import adapter.watchadapter.SectionedSpanSizeLookup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import c_interface.RecyclerOnScrollListener;
import c_interface.VipOnClickListener;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import config.ConfigInfo;

import dialog.ProgressDialog;

import java.util.ArrayList;

import model.TagsEntity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Helper;
import utils.PhoneUtils;

/**
 * 描述：观看记录
 */

public class WatchRecordActivity extends BaseActivity {
    /**
     * Each entry is one section, and its tagInfoList holds that section's items, addressed by the
     * adapter's section and position.
     */
    public ArrayList<TagsEntity> allTagsList;
    private RecyclerView mRecyclerView;
    private HotelEntityAdapter mAdapter;
    private TextView total;
    /**
     * Filled from the response's "lists" field and shown in the total label.
     */
    private int count = 0;

    private GridLayoutManager gridLayoutManager;
    private ProgressDialog progressDialog = new ProgressDialog();

    private VipOnClickListener listener = new VipOnClickListener() {
        @Override
        public void OnClick(View v, int section, int position) {
            intent = new Intent(WatchRecordActivity.this, PlayActivity.class);
            Bundle bundle = new Bundle();
            // The selected item is passed as a Serializable under "tagInfo", and isList false is
            // sent with it.
            bundle.putSerializable("tagInfo", allTagsList.get(section).tagInfoList.get(position));
            intent.putExtras(bundle);
            intent.putExtra("isList", false);
            PhoneUtils.startActivity(WatchRecordActivity.this, intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_record_layout);
        findById();
        initData();
        setListener();
    }

    private void initData() {
        allTagsList = new ArrayList<>();
        mAdapter = new HotelEntityAdapter(this);
        // The grid has two spans, and each row's span size is decided by SectionedSpanSizeLookup
        // over the same adapter.
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, gridLayoutManager));
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        progressDialog.showDialog(this, getString(R.string.loading));
        getRecord();
    }

    private void setListener() {
        mAdapter.setOnClickListener(listener);
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the RecyclerView itself gains focus, focus moves to its first child; with
                // no children, focus stays on the RecyclerView.
                if (hasFocus) {
                    // 判断RecyclerView中是否有子控件
                    if (mRecyclerView.getChildCount() > 0) {
                        View v2 = mRecyclerView.getChildAt(0);
                        if (v2 != null)
                            v2.requestFocus(); // 让第一个子控件获取焦点
                    }
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerOnScrollListener(gridLayoutManager, 2) {
            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void findById() {
        super.findById();
        mRecyclerView = (RecyclerView) findViewById(R.id.watch_record);
        total = (TextView) findViewById(R.id.total);
    }

    /**
     * 描述：获取观看记录
     */
    private void getRecord() {
        String url = ConfigInfo.GET_RECORD_LIST;
        // The uid parameter is added only for an id above -1; otherwise the list URL is requested
        // without it.
        if (Helper.getUserId() > -1)
            url += "&uid=" + Helper.getUserId();
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = -3;
                        handler.sendMessage(message);
                        progressDialog.destroy();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Message message = new Message();
                        try {
                            JSONObject object = new JSONObject(response);
                            // If the body is not JSON or lacks "lists", the catch skips parsing,
                            // and the message is chosen from the list as it stood, which is empty
                            // at first and gives -1.
                            count = object.getInt("lists");
                            // The list is null once finish has run, so a late response does not
                            // parse into it.
                            if (allTagsList != null)
                                allTagsList = TagsEntity.getTagsEntity(object, allTagsList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The code -2 is only reached when the parser returns null.
                        if (allTagsList == null)
                            message.what = -2;
                        else if (allTagsList.size() > 0)
                            message.what = 1;
                        else
                            message.what = -1;
                        // The dialog is closed before the message is posted, so it is already gone
                        // whatever the outcome.
                        progressDialog.destroy();
                        handler.sendMessage(message);
                    }
                });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The label is built as the common prefix, the count and the courses suffix,
                    // with no separators added.
                    total.setText(getString(R.string.common) + count + getString(R.string.courses));
                    mAdapter.setData(allTagsList);
                    break;
                case -3: //网络异常，无数据
                    showToast(getString(R.string.network_anomaly));
                    break;
                case -2: //数据异常
                    showToast(getString(R.string.data_exception));
                    break;
                case -1: //网络有数据无内容
                    showToast(getString(R.string.no_data));
                    break;
            }
        }
    };

    @Override
    public void finish() {
        if (allTagsList != null) {
            allTagsList.clear();
        }
        // Removing the pending messages keeps an already-queued result from reaching mAdapter
        // after the list has been cleared and nulled.
        handler.removeCallbacksAndMessages(null);
        allTagsList = null;
        super.finish();
    }
}
