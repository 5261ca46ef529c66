/*
 * Lists the courses of one category in a two-row grid that scrolls sideways on a TV and opens a
 * course detail screen for the clicked item. newInstance stores the category id and position as
 * arguments, and onCreate reads them and creates the handler. onActivityCreated sets up the
 * RecyclerViewTV and starts a worker thread that sends the course request. MyHandler gets the
 * result code on the main thread and either builds the adapter from joys through initData or shows
 * a toast. setUserVisibleHint shows a no-data toast when the list is empty at the moment the page
 * becomes visible.
 */
package com.welsanor.fragment;

import adapter.JoyAnimationAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.InfantIntelligenceActivity;
import com.welsanor.view.gelingtv.R;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.velrevex.tv.greendao.bean.BaseModel;

import config.ConfigInfo;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PhoneUtils;
import utils.SendHttpPostUtil;

/**
 * onClick and the selection callbacks have empty bodies; only onItemClick acts on input.
 */
public class JoyAnimationFragment extends BaseFragment implements View.OnClickListener, RecyclerViewTV.OnItemListener,
        RecyclerViewTV.OnItemClickListener, Runnable {

    private RecyclerViewTV mRecyclerView;
    private View view;
    /**
     * Replaced on the worker thread by getCourse and read on the main thread; onItemClick indexes
     * it directly by adapter position.
     */
    private List<BaseModel> joys;
    private int fragmentNum;
    private static final String ARG_POSITION = "position";
    private MyHandler handler;
    private String categoryId;
    InfantIntelligenceActivity infant;

    @Override
    public String getFragmentName() {
        return getClass().getName();
    }

    public static JoyAnimationFragment newInstance(Context _context, int position, String id) {
        JoyAnimationFragment f = new JoyAnimationFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("id", id);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.joy_animation_fragment, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        joys = new ArrayList<BaseModel>();
        // The handler is made here rather than in onActivityCreated, so it exists both for the
        // thread and for any later setUserVisibleHint call.
        handler = new MyHandler(this);
        categoryId = getArguments().getString("id");
        fragmentNum = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findById();
        setListener();
        new Thread(this).start();
    }

    private void findById() {
        mRecyclerView = (RecyclerViewTV) view.findViewById(R.id.joy_anim);
        // With HORIZONTAL orientation, a span count of 2 gives two rows that scroll sideways.
        GridLayoutManagerTV gridLayoutManager = new GridLayoutManagerTV(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManagerTV.HORIZONTAL);
        gridLayoutManager.supportsPredictiveItemAnimations();
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    protected void setListener() {
        mRecyclerView.setOnItemListener(JoyAnimationFragment.this);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setSelectedItemAtCentered(true);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void requestInitFocus() {
        super.requestInitFocus();
        this.mRecyclerView.requestFocus();
    }

    @Override
    public void requestInitLastFocus() {
        super.requestInitLastFocus();
    }

    @Override
    public void run() {
        getCourse();
    }

    /**
     * 获取所有课程
     */
    private void getCourse() {
        // Same outcome codes as its twin: 1 for a parsed code-200 reply, the server's own code for
        // any other reply, -2 for a JSON error and -3 for a timeout or other exception.
        try {
            Map<String, String> map = new TreeMap<String, String>();
            map.put("companyid", "2");
            map.put("categoryid", categoryId + "");
            map.put("nums", ConfigInfo.NUM + "");
            String s = SendHttpPostUtil.postBody("http://tv.courses.example/index.php/Api2/Course/getCourse", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(s);
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                // The parsed list returned by getListBaseModel becomes the new joys that initData
                // and onItemClick use.
                joys = BaseModel.getListBaseModel(s, joys);
                msg.what = 1;
            }
            msg.obj = object.getString("msg");
            handler.sendMessage(msg);
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -3;
            handler.sendMessage(msg);
        } catch (JSONException js) {
            js.printStackTrace();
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

    @Override
    public void onDestroy() {
        if (joys != null) {
            joys.clear();
        }
        categoryId = null;
        joys = null;
        super.onDestroy();
    }

    private void initData() {
        JoyAnimationAdapter anmiAdapter = new JoyAnimationAdapter(
                getActivity(), joys, "JoyAnimationFragment" + fragmentNum);
        GeneralAdapter sGeneralAdapter = new GeneralAdapter(anmiAdapter);
        // The adapter is only set after a successful load, so until then the grid stays empty.
        mRecyclerView.setAdapter(sGeneralAdapter);
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
    }

    @Override
    public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
        // position is used directly as an index into joys, so it must match the order of the list
        // the adapter was built with.
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        infant = (InfantIntelligenceActivity) getActivity();
        intent.putExtra("moduleId", infant.moduleId);
        // joys is null only after onDestroy.
        if (joys != null) {
            BaseModel baseModel = joys.get(position);
            if (baseModel != null) {
                intent.putExtra("courseId", baseModel.id);
                intent.putExtra("title", baseModel.name);
                PhoneUtils.startActivity(getActivity(), intent);
            }
        }
    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
    }


    private static class MyHandler extends Handler {
        WeakReference<JoyAnimationFragment> mFragment;

        MyHandler(JoyAnimationFragment fragment) {
            mFragment = new WeakReference<JoyAnimationFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JoyAnimationFragment fragment = mFragment.get();
            // The fragment may be gone or detached before the request finishes
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.initData();
                    break;
                // Reached from setUserVisibleHint when the list is empty, or from a server reply
                // with code -1.
                case -1:
                    fragment.showToast(fragment.getActivity().getString(R.string.no_data));
                    break;
                case -2:
                    fragment.showToast(fragment.getActivity().getString(R.string.data_exception));
                    break;
                case -3:
                    fragment.showToast(fragment.getActivity().getString(R.string.network_anomaly));
                    break;
                default:
                    fragment.showToast(msg.obj + "");
                    break;
            }
        }
    }

    /**
     * Runs when a pager shows or hides this page. Because joys starts empty, showing the page
     * before the reply has arrived, or after a reply with no courses, produces the no-data toast.
     * joys and handler are both set in onCreate, so the null check on joys also keeps handler from
     * being used before onCreate.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && joys != null)
            if (joys.size() == 0) {
                handler.sendEmptyMessage(-1);
            }
    }
}
