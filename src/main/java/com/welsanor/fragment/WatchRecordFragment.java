/*
 * Shows the signed-in user's watch history as a two-column grid, one server page at a time.
 * onActivityCreated binds the views and starts a worker thread, and run() calls getRecord, which
 * posts the request and sends a result code to MyHandler. MyHandler runs on the main thread and
 * either rebuilds the grid through updateView, shows the empty panel through noData, or shows a
 * toast. The left and right arrows step watchPage between 1 and pageCount and reload the list.
 * mIsRefreshing, set before a page change and cleared by the handler, makes the list swallow
 * touches while a load runs.
 */
package com.welsanor.fragment;

import adapter.WatchRecordAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.VipOnClickListener;

import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.UserInfoActivity;
import com.alvoro.playUI.IJKPlayerActivity;
import com.alvoro.playerlibrary.ijk.Video.PlayableObject;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.velrevex.tv.greendao.bean.Video;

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

import utils.Helper;
import utils.SendHttpPostUtil;

/**
 * Fragment-浏览记录
 */
public class WatchRecordFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, Runnable {
    /**
     * Bundle key under which newInstance stores the position argument.
     */
    private static final String ARG_POSITION = "position";
    private View view;
    private TextView no_data_hint, total_page;
    // 数据
    private List<Video> videos;
    /**
     * pageCount comes from the server's "pages" field and watchPage is the 1-based page shown.
     * getRecord writes them on the worker thread, and the main thread reads them in updateView and
     * the arrow handlers.
     */
    public int pageCount = 1, watchPage = 1;
    /**
     * While true, onTouchListener consumes every touch on the list, so the old page can't be used
     * while the next one loads.
     */
    protected boolean mIsRefreshing = false;
    private MyHandler handler;
    private RecyclerViewTV mRecyclerView = null; // RecyclerView
    private GridLayoutManagerTV gridLayoutManager;
    private RelativeLayout no_data; // 无数据显示
    private ImageView left_icon, right_icon;
    // 对话框
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    public String getFragmentName() {
        return this.getClass().getName();
    }

    /**
     * The context parameter is not stored; only the position goes into the fragment's arguments.
     */
    public static WatchRecordFragment newInstance(Context _context, int position) {
        WatchRecordFragment f = new WatchRecordFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout's root layout_* attributes are not applied when inflating.
        view = inflater.inflate(R.layout.watch_recoed_fragment, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first list must exist before onActivityCreated starts a load; getRecord replaces it
        // with the list that Video.getListCourse returns.
        videos = new ArrayList<>();
        // Created on the main thread, so the handler's messages run on the main looper, where
        // views may be touched.
        handler = new MyHandler(this);
    }

    /**
     * Holds the fragment only weakly, so a reply still queued after the fragment is gone doesn't
     * keep it in memory.
     */
    private static class MyHandler extends Handler {
        WeakReference<WatchRecordFragment> mFragment;

        MyHandler(WatchRecordFragment fragment) {
            mFragment = new WeakReference<WatchRecordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WatchRecordFragment wrf = mFragment.get();
            // The fragment may be gone or detached before the request finishes
            if (wrf == null || wrf.getActivity() == null) {
                return;
            }
            // Any reply ends a page change, failed ones too, so the list takes touches again.
            wrf.mIsRefreshing = false;
            // Codes: 3 means the page has videos, -1 an empty page, -2 bad or unparsable data, and
            // -3 a network failure. 2 is ignored. Any other code is a server code other than 200
            // and shows the server's message. getRecord always maps 200 to 3, -1 or -2 before
            // sending.
            switch (msg.what) {
                case 3:
                    wrf.updateView();
                    break;
                case 2:
                    break;
                case -3:
                    wrf.showToast(wrf.getActivity().getString(R.string.network_anomaly));
                    break;
                case -2:
                    wrf.showToast(wrf.getActivity().getString(R.string.data_exception));
                    break;
                case -1:
                    wrf.noData();
                    break;
                default:
                    // JSON null comes back from getString as the text "null", so that text is
                    // skipped along with a missing object.
                    if (msg.obj != null && !"null".equals(msg.obj)) {
                        wrf.showToast("" + msg.obj);
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be bound before the load starts, because the handler's reply touches
        // them.
        findById();
        // The network call can't run on the main thread, so each load gets its own thread running
        // run().
        new Thread(this).start();
    }

    protected void findById() {
        mRecyclerView = (RecyclerViewTV) view.findViewById(R.id.watch_record_list);
        no_data_hint = (TextView) view.findViewById(R.id.no_data_hint);
        total_page = (TextView) view.findViewById(R.id.total_page);
        gridLayoutManager = new GridLayoutManagerTV(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        no_data = (RelativeLayout) view.findViewById(R.id.no_data_record);
        left_icon = (ImageView) view.findViewById(R.id.left_watch_icon);
        right_icon = (ImageView) view.findViewById(R.id.right_watch_icon);

        // 设置监听事件
        no_data.setOnClickListener(this);
        left_icon.setOnClickListener(this);
        left_icon.setOnFocusChangeListener(this);
        right_icon.setOnClickListener(this);
        right_icon.setOnFocusChangeListener(this);
        mRecyclerView.setOnTouchListener(onTouchListener);
    }

    /**
     * Synchronized on the fragment, so loads started by quick arrow presses run one after another
     * rather than overlapping. Example: uid 7 on page 2 posts uid=7, page=2, nums=VIDEO_PAGE_SIZE.
     * A reply of code 200, pages 4 and six videos sends code 3 with pageCount 4.
     */
    private synchronized void getRecord() {
        try {
            // TreeMap sends the parameters sorted by key.
            Map<String, String> map = new TreeMap<>();
            map.put("uid", "" + Helper.getUserId());
            map.put("page", "" + watchPage);
            map.put("nums", "" + ConfigInfo.VIDEO_PAGE_SIZE);
            String response = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Video/record", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(response);
            // A non-200 code is passed to the handler unchanged, with the server's message as obj.
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                pageCount = object.getInt("pages");
                // A null result maps to -2, an empty one to -1, and a non-empty one to 3.
                videos = Video.getListCourse(response, this.videos, 0);
                if (videos == null) {
                    msg.what = -2;
                } else if (videos.size() > 0) {
                    msg.what = 3;
                } else {
                    msg.what = -1;
                }
            }
            // getString throws if "msg" is missing, so a reply without it ends in -2 even when its
            // code was 200.
            msg.obj = object.getString("msg");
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
        // Runs whatever the outcome, on the worker thread.
        progressDialog.destroy();
    }

    /**
     * Builds a fresh adapter for each page. The same "watchPage/pageCount" text, for example
     * "2/5", labels the counter and tags both arrows.
     */
    private void updateView() {
        this.initRecyclerView();
        total_page.setText(watchPage + "/" + pageCount);
        left_icon.setTag(watchPage + "/" + pageCount);
        right_icon.setTag(watchPage + "/" + pageCount);
        mIsRefreshing = false;
        // With a single page both arrows are hidden.
        if (pageCount == 1) {
            right_icon.setVisibility(View.GONE);
            left_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Colours white and underlines the last four characters of the hint text, which therefore must
     * be at least four characters long, or setSpan gets a negative start.
     */
    private void noData() {
        String text = no_data_hint.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(no_data_hint.getText().toString());
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new UnderlineSpan(), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        no_data_hint.setText(style);
        no_data.setVisibility(View.VISIBLE);
    }

    /**
     * The list itself is made unfocusable so D-pad focus lands on its items. Selected items are
     * kept centred.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(gridLayoutManager);
        WatchRecordAdapter recordAdapter = new WatchRecordAdapter(getActivity(), videos);
        recordAdapter.setOnClickListener(watchListener);
        GeneralAdapter generalAdapter = new GeneralAdapter(recordAdapter);
        mRecyclerView.setAdapter(generalAdapter);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setSelectedItemAtCentered(true);
    }

    /**
     * Builds a PlayableObject from the tapped video's id, name and file URL, and opens the IJK
     * player with screen mode 2.
     */
    private VipOnClickListener watchListener = new VipOnClickListener() {
        @Override
        public void OnClick(View v, int section, int position) {
            if (videos != null && videos.size() > section) {
                Video video = videos.get(position);
                PlayableObject playableObject = new PlayableObject(video.id, video.name, video.fileurl, true, false, true);
                Intent intent = new Intent(getActivity(), IJKPlayerActivity.class);
                intent.putExtra("EXTRA_PLAY_OBJECT", playableObject);
                intent.putExtra("EXTRA_SCREEN_MODE", 2);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces this fragment's own click listener on the empty panel. It can only be called after
     * findById, because no_data is null before then.
     */
    protected void setListener(View.OnClickListener listener) {
        no_data.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicking the empty panel closes the host activity.
            case R.id.no_data_record:
                getActivity().finish();
                break;
            // watchPage stays within 1..pageCount. For example, page 2 of 5 goes to 1, then the
            // list is emptied and reloaded; on page 1 nothing happens.
            case R.id.left_watch_icon:
                if (watchPage > 1) {
                    watchPage--;
                    videos.clear();
                    new Thread(this).start();
                }
                break;
            case R.id.right_watch_icon:
                if (watchPage < pageCount) {
                    watchPage++;
                    videos.clear();
                    new Thread(this).start();
                }
                break;
        }
    }

    /**
     * Moving D-pad focus onto an arrow acts like pressing it. If there is no page in that
     * direction, focus instead moves the host UserInfoActivity's ViewPager to tab 1 (left) or tab
     * 3 (right).
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.left_watch_icon:
                    if (watchPage > 1) {
                        // Set before the click so touches are blocked until the handler sees the
                        // reply.
                        mIsRefreshing = true;
                        left_icon.performClick();
                    } else if (getActivity() instanceof UserInfoActivity) {
                        ((UserInfoActivity) (getActivity())).mViewPager.setCurrentItem(1);
                    }
                    break;
                case R.id.right_watch_icon:
                    if (watchPage < pageCount) {
                        mIsRefreshing = true;
                        right_icon.performClick();
                    } else if (getActivity() instanceof UserInfoActivity) {
                        ((UserInfoActivity) (getActivity())).mViewPager.setCurrentItem(3);
                    }
                    break;
            }
        }
    }

    /**
     * Returning true consumes the touch event, so the list ignores it.
     */
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return mIsRefreshing;
        }
    };

    /**
     * Both the first load and every page change run here, off the main thread.
     */
    @Override
    public void run() {
        getRecord();
    }
}
