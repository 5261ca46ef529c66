/*
 * Lists the courses of one category in a two-row, sideways-scrolling TV grid and opens a course's
 * detail screen on click. onActivityCreated sets up the RecyclerViewTV with its grid manager and
 * starts a thread whose run calls getCourse. The reply is parsed into joys and reported to
 * handler. On success, handler sets up the item listeners and installs a SoulEnglishAdapter over
 * joys, wrapped in a GeneralAdapter; onItemClick uses the clicked position to index joys for the
 * course id and name.
 */
package com.welsanor.fragment;

import adapter.SoulEnglishAdapter;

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

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PhoneUtils;
import utils.SendHttpPostUtil;

public class SoulEnglishFragment extends BaseFragment implements View.OnClickListener, RecyclerViewTV.OnItemListener, RecyclerViewTV.OnItemClickListener, Runnable {

    private View view;
    private static final String ARG_POSITION = "position";
    private int fragmentNum;

    /**
     * Filled on the fetch thread by BaseModel.getListBaseModel and handed to the adapter; grid
     * positions index straight into it.
     */
    private List<BaseModel> joys;
    /**
     * 分类id数据
     */
    private String categoryId;
    private Intent intent;
    InfantIntelligenceActivity infant;

    private RecyclerViewTV mRecyclerView;
    private GridLayoutManagerTV gridLayoutManager;// 网格布局管理器
    private SoulEnglishAdapter soulEnglishAdapter;
    private GeneralAdapter sGeneralAdapter;


    @Override
    public String getFragmentName() {
        return this.getClass().getName();
    }

    //newInstance constructor for creating fragment with arguments
    public static SoulEnglishFragment newInstance(Context _context, int position, String id) {//id是分类id
        SoulEnglishFragment f = new SoulEnglishFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("id", id);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.soul_english_fragment, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        joys = new ArrayList<BaseModel>();
        categoryId = getArguments().getString("id");
        fragmentNum = getArguments().getInt(ARG_POSITION);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findById();
        new Thread(this).start();
    }

    private void findById() {
        mRecyclerView = (RecyclerViewTV) view.findViewById(R.id.soulEnglish);
        // Span count 2 with HORIZONTAL orientation gives two rows that scroll sideways; five
        // courses, for example, fill three columns, and the last column holds one item.
        gridLayoutManager = new GridLayoutManagerTV(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManagerTV.HORIZONTAL);
        gridLayoutManager.supportsPredictiveItemAnimations();
        mRecyclerView.setLayoutManager(gridLayoutManager);// 布局管理器。
    }

    /**
     * Called only from handler case 1, so item callbacks exist only once data has loaded. The list
     * itself is made non-focusable, and the selected item is kept centred.
     */
    protected void setListener() {
        mRecyclerView.setFocusable(false);
        mRecyclerView.setSelectedItemAtCentered(true);
        mRecyclerView.setOnItemListener(this);
        mRecyclerView.setOnItemClickListener(this);
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {

    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {

    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {

    }

    @Override
    public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
        // position indexes joys directly because the adapter was built over the same list. The
        // host must be InfantIntelligenceActivity for the cast and moduleId.
        intent = new Intent(getActivity(), CourseDetailActivity.class);
        infant = (InfantIntelligenceActivity) getActivity();
        intent.putExtra("moduleId", infant.moduleId);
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
    public void onClick(View v) {
    }

    @Override
    public void requestInitFocus() {
        super.requestInitFocus();
        mRecyclerView.requestFocus();
    }

    @Override
    public void requestInitLastFocus() {
        super.requestInitLastFocus();
    }

    /**
     * Same request and status codes as in SafetyKnowledgeFragment: 1 after a parsed 200 reply, the
     * server code otherwise, -2 for bad JSON, and -3 for timeouts and other failures.
     */
    private void getCourse() {
        try {
            Map<String, String> map = new TreeMap<String, String>();
            map.put("companyid", "2");
            map.put("categoryid", "" + categoryId);
            map.put("nums", "" + ConfigInfo.NUM);
            String response = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/getCourse", map);
            Message msg = new Message();
            JSONObject object = new JSONObject(response);
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                // joys is replaced on this thread before handler builds the adapter from it, so
                // the adapter receives the parsed list.
                joys = BaseModel.getListBaseModel(response, joys);
                msg.what = 1;
            }
            msg.obj = object.getString("msg");
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = -3;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = -2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = -3;
            handler.sendMessage(msg);
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may be detached before the request finishes
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // A server code of -1 shows nothing.
                case -1:
                    break;
                //JSON解析错误
                case -2:
                    showToast(getActivity().getString(R.string.data_exception));
                    break;
                //网络异常
                case -3:
                    showToast(getActivity().getString(R.string.network_anomaly));
                    break;
                case 1:
                    setListener();
                    // The adapter tag is the literal class name plus the position, for example
                    // SoulEnglishFragment2 at position 2.
                    soulEnglishAdapter = new SoulEnglishAdapter(getActivity(), joys, "SoulEnglishFragment" + fragmentNum);
                    sGeneralAdapter = new GeneralAdapter(soulEnglishAdapter);
                    mRecyclerView.setAdapter(sGeneralAdapter);
                    break;
                default:
                    // Skips the literal text null as well as a missing msg; org.json turns a JSON
                    // null msg field into the text null, so such a reply shows no toast.
                    if (msg.obj != null && !"null".equals(msg.obj)) showToast(msg.obj + "");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the parsed list and category id when the fragment is destroyed.
        if (joys != null) joys.clear();
        categoryId = null;
        joys = null;
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void run() {
        // Thread body: a single fetch, started from onActivityCreated.
        getCourse();
    }
}
