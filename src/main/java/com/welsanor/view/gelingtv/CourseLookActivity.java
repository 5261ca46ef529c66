/*
 * Shows one course's videos as a paged, filterable list on a TV screen. The list is fetched from a
 * server on a background thread and drawn in a vertical RecyclerViewTV. The activity is its own
 * Runnable: each reload sets mPage or keyword, clears videoList, shows the progress dialog and
 * starts a new Thread on this. The thread's result code is posted to MyHandler on the main thread,
 * and code 3 recomputes the page count and rebuilds the adapter. Clicks and D-pad keys drive
 * paging, the filter popup and item selection, which opens the player, login or VIP order screen;
 * results from those screens, or a login seen in onResume, start a refetch.
 */
package com.welsanor.view.gelingtv;

import adapter.CourseLookAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyFocusChangeListener;
import c_interface.OnClickListener;

import com.alvoro.playUI.IJKPlayerActivity;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.velrevex.tv.greendao.bean.Video;

import config.ConfigInfo;

import dialog.ProgressDialog;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConvertToUtils;
import utils.Helper;
import utils.MyUtils;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;
import utils.SpaceItemDecoration;

/**
 * Runnable is implemented so that new Thread(this) runs getVideoList off the main thread; the
 * activity itself is also the click listener for its buttons.
 */
public class CourseLookActivity extends BaseActivity implements Runnable{

    /**
     * 1-based page number, sent as "page" and used to turn a row into an absolute play position.
     */
    private int mPage = 1;
    private int nums = ConfigInfo.VIDEO_PAGE_SIZE;
    /**
     * Total page count set by updateDataPage; until the first successful load it is 0, so the
     * right arrow only shows the last-page toast.
     */
    private int count = 0;
    private String courseId;
    /**
     * Set by the D-pad up and down keys; myFocusChangeListener reads it to pick how far to scroll.
     */
    private boolean down = false; //说明是否在下部分焦点
    /**
     * Null or the text of the chosen filter button; the "all" text means no keyword is sent.
     */
    private String keyword = null;
    private RelativeLayout back_layout;
    private CourseLookAdapter courseLookAdapter;
    private TextView back_arrow_text;//标题
    private ImageView left_icon, right_icon;//左右箭头
    private TextView total_page;//页数
    private RecyclerViewTV mRecyclerView;//列表
    /**
     * Becomes true when a child screen returns result 3; finish then passes 3 back to this
     * screen's caller.
     */
    private boolean isPay;
    private RelativeLayout page_layout, look_num, selected;
    private TextView previous_song, next_look;//上一集、落一集
    /**
     * Time of the last first-page or last-page toast, so repeated presses within 2000 ms stay
     * silent.
     */
    private long exitTime;
    private TextView hint_look;
    private GeneralAdapter generalAdapter;
    /**
     * 0 or 1, taken at start; onResume compares it with the current user id to detect a login made
     * meanwhile.
     */
    private int isLogin = 1;//是否登录
    private Video video = null;
    private ProgressDialog progressDialog = new ProgressDialog();
    private MyHandler handler;
    /**
     * Replaced whole by the worker thread in getVideoList and read on the main thread; set to null
     * in onDestroy.
     */
    private List<Video> videoList;
    private int moduleId;
    /**
     * Holds the activity only weakly, so queued messages don't keep a destroyed screen alive;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<CourseLookActivity> mActivity;

        MyHandler(CourseLookActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CourseLookActivity activity = mActivity.get();
            if (activity == null) return;
            // what holds either a local code (3, -1, -2, -3) or, when the server code was not 200,
            // that server code, with obj set to the server message.
            switch (msg.what) {
                // The adapter is rebuilt so old rows disappear, but updateDataPage is not called,
                // so the page count stays as it was.
                case -1: //没有视频
                    activity.showToast(activity.getString(R.string.no_data));
                    activity.updateAdapter();
                    break;
                case -2: //数据异常
                    activity.showToast(activity.getString(R.string.data_exception));
                    break;
                case -3: //获取数据失败
                    activity.showToast(activity.getString(R.string.network_anomaly));
                    break;
                case -5:
                case 1:
                case 2:
                case 4:
                    break;
                case 3: //获取数据成功
                    activity.updateDataPage();
                    activity.updateAdapter();
                    break;
                // Any other server code shows its message, unless the message is missing or the
                // literal text "null".
                default:
                    if(msg.obj!=null && !"null".equals(msg.obj)) {
                        activity.showToast("" + msg.obj);
                    }
                    break;
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findById, and findById must run before setListener and
        // initData because both use the found views.
        setContentView(R.layout.course_look_activity);
        findById();
        setListener(this);
        initData();
    }


    private void initData() {
        isPay = false;
        handler = new MyHandler(this);
        // A user id of -1 counts as logged out.
        isLogin = Helper.getUserId() == -1 ? 0 : 1;
        videoList = new ArrayList<>();
        courseId = getIntent().getStringExtra("courseId");
        moduleId = getIntent().getIntExtra("moduleId", -1);
        String mTitle = getIntent().getStringExtra("title");
        if (mTitle != null) {
            mTitle = MyUtils.replaceStr(mTitle);
            back_arrow_text.setText(mTitle);
        }
        // Titles containing the required or elective text hide the filter button and take it out
        // of focus order.
        if (mTitle != null && (mTitle.contains(getString(R.string.required))
                || mTitle.contains(getString(R.string.elective)))) {
            selected.setVisibility(View.GONE);
            selected.setFocusable(false);
        } else {
            selected.setVisibility(View.VISIBLE);
            selected.setFocusable(true);
        }
        // The dialog is shown before the thread starts and is destroyed at the end of
        // getVideoList.
        progressDialog.showDialog(this, getString(R.string.loading));
        new Thread(this).start();
    }

    @Override
    protected void findById() {
        super.findById();
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        back_arrow_text = (TextView) findViewById(R.id.back_arrow_text);
        left_icon = (ImageView) findViewById(R.id.left_icon);
        right_icon = (ImageView) findViewById(R.id.right_icon);
        total_page = (TextView) findViewById(R.id.total_page);
        mRecyclerView = (RecyclerViewTV) findViewById(R.id.course_look_list);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(
                ConvertToUtils.convertPxOrDip(CourseLookActivity.this, 26), 1));
        page_layout = (RelativeLayout) findViewById(R.id.page_layout);
        look_num = (RelativeLayout) findViewById(R.id.look_num);
        previous_song = (TextView) findViewById(R.id.previous_song);
        next_look = (TextView) findViewById(R.id.next_look);
        selected = (RelativeLayout) findViewById(R.id.selected);
        hint_look = (TextView) findViewById(R.id. hint_look);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            // Toggles the filter popup. The option that matches the current keyword is relabelled
            // "all" so the user can clear the filter: with keyword equal to the previous_song
            // text, previous_song shows "all" and next_look keeps its own label.
            case R.id.selected:
                if (keyword != null) {
                    if (keyword.equals(getString(R.string.previous_song))) {
                        previous_song.setText(getString(R.string.all));
                        next_look.setText(getString(R.string.next_look));
                    } else if (keyword.equals(getString(R.string.next_look))) {
                        next_look.setText(getString(R.string.all));
                        previous_song.setText(getString(R.string.previous_song));
                    } else {
                        previous_song.setText(getString(R.string.previous_song));
                        next_look.setText(getString(R.string.next_look));
                    }
                } else {
                    previous_song.setText(getString(R.string.previous_song));
                    next_look.setText(getString(R.string.next_look));
                }
                if (look_num.getVisibility() == View.VISIBLE) {
                    look_num.setVisibility(View.GONE);
                } else {
                    look_num.setVisibility(View.VISIBLE);
                    look_num.bringToFront();
                    // Focus moves into the popup so the D-pad lands on the options.
                    previous_song.requestFocus();
                }
                break;
            // A filter change always restarts at page 1; the new keyword is the button's current
            // text, which may be "all".
            case R.id.previous_song:
                mPage = 1;
                if(videoList != null) {
                    videoList.clear();
                }
                keyword = previous_song.getText().toString();
                look_num.setVisibility(View.GONE);
                hint_look.setText(keyword);
                progressDialog.showDialog(this, getString(R.string.loading));
                new Thread(this).start();
                break;
            case R.id.next_look:
                mPage = 1;
                if(videoList != null) {
                    videoList.clear();
                }
                keyword = next_look.getText().toString();
                look_num.setVisibility(View.GONE);
                hint_look.setText(keyword);
                progressDialog.showDialog(this, getString(R.string.loading));
                new Thread(this).start();
                break;
            // Goes back one page and reloads; on page 1 it shows a toast instead, at most once
            // every 2000 ms.
            case R.id.left_icon:
                if (mPage > 1) {
                    mPage--;
                    videoList.clear();
                    progressDialog.showDialog(this, getString(R.string.loading));
                    new Thread(this).start();
                } else if (System.currentTimeMillis() - exitTime > 2000) {
                    showToast(getString(R.string.first_page));
                    exitTime = System.currentTimeMillis();
                }
                break;
            case R.id.right_icon:
                // The limit is the page count from the last successful load.
                if (mPage < count) {
                    mPage++;
                    videoList.clear();
                    progressDialog.showDialog(this, getString(R.string.loading));
                    new Thread(this).start();
                } else if (System.currentTimeMillis() - exitTime > 2000) {
                    showToast(getString(R.string.last_page));
                    exitTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The activity handles every button click. The list itself is not focusable, so focus goes to
     * its rows.
     */
    private void setListener(View.OnClickListener listener) {
        back_layout.setOnClickListener(listener);
        next_look.setOnClickListener(listener);
        previous_song.setOnClickListener(listener);
        selected.setOnClickListener(listener);
        right_icon.setOnClickListener(listener);
        left_icon.setOnClickListener(listener);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setSelectedItemAtCentered(true);
    }

    /**
     * 获取视频列表
     */
    private void getVideoList() {
        // Runs on the worker thread. The TreeMap keeps the request parameters sorted by key name.
        try {
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("channelid", "5");
            map.put("courseid", courseId + "");
            map.put("page", mPage + "");
            map.put("nums", nums + "");
            // uid is sent only for a positive user id, so a logged-out user sends none.
            if (Helper.getUserId() > 0) {
                map.put("uid", Helper.getUserId() + "");
            }
            if (keyword != null && !keyword.equals(getString(R.string.all))) {//全部不用传这个字段
                map.put("keyword", keyword);
            }
            String response = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Video/videoList", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(response);
            // The server code and message go into the message first; only code 200 is replaced by
            // 3 or -1, depending on whether any videos were parsed.
            msg.what = object.getInt("code");
            msg.obj=object.getString("msg");
            if (msg.what == 200) {
                // videoList is swapped for a freshly parsed list here, on the worker thread.
                videoList = Video.getListCourse(response, new ArrayList<Video>(), 0);
                if (videoList.size() > 0) {
                    msg.what = 3;//获取数据成功
                } else {
                    msg.what = -1;//数据为空
                }
            }
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -3; //获取数据失败
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -2; //数据异常;
            handler.sendMessage(msg);
        } catch (FileNotFoundException e) {
            Message msg = handler.obtainMessage();
            msg.what = -3; //获取数据失败
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -3; //获取数据失败
            handler.sendMessage(msg);
        }

        // Every path, success or failure, reaches this line, so the dialog always goes away.
        progressDialog.destroy();
    }


    /**
     * Builds a new layout manager and both adapters from scratch on each call rather than
     * notifying changes; CourseLookAdapter is wrapped in GeneralAdapter and gets both listeners.
     */
    private void updateAdapter() {
        try {
            LinearLayoutManagerTV layoutManager = new LinearLayoutManagerTV(this);
            layoutManager.setOrientation(LinearLayoutManagerTV.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            courseLookAdapter = new CourseLookAdapter(this, videoList);
            courseLookAdapter.setOnClickListener(listener);
            generalAdapter = new GeneralAdapter(courseLookAdapter);
            courseLookAdapter.setMyFocusChangeListener(myFocusChangeListener);
            mRecyclerView.setAdapter(generalAdapter);
            // After 300 ms the list scrolls to the top and focuses the first child; if that child
            // is not laid out yet, no row gets focus.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(0);
                    if (videoList.size() > 0) {
                        View view = mRecyclerView.getChildAt(0);
                        if (view != null) {
                            view.requestFocus();
                        }
                    }
                }
            }, 300);

        } catch (Exception e) {
            e.printStackTrace();
            updateAdapter();
        }
    }

    /**
     * 更新翻页数据
     */
    private void updateDataPage() {
        // The first video's count field is the item total, turned into pages by rounding up: with
        // a page size of 10, 23 items give 23/10+1 = 3 pages and 20 give 2.
        if (videoList != null && videoList.size() > 0) {
            count = videoList.get(0).count;
            if (count % ConfigInfo.VIDEO_PAGE_SIZE != 0) {
                count = count / ConfigInfo.VIDEO_PAGE_SIZE + 1;
            } else {
                count = count / ConfigInfo.VIDEO_PAGE_SIZE;
            }
            // Page 1 hides the left arrow and the last page hides the right one; a single page
            // also hides the right arrow, which the page-1 branch had shown.
            if (mPage == 1) {
                left_icon.setVisibility(View.GONE);
                right_icon.setVisibility(View.VISIBLE);
            } else if (mPage == count) {
                left_icon.setVisibility(View.VISIBLE);
                right_icon.setVisibility(View.GONE);
            } else {
                left_icon.setVisibility(View.VISIBLE);
                right_icon.setVisibility(View.VISIBLE);
            }
            if (count == 1) {
                right_icon.setVisibility(View.GONE);
            }
            total_page.setText("共" + mPage + "/" + count + "页");
        } else {
            // With no videos, the whole paging area is hidden.
            page_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Moving up, it scrolls to the row above the focused one so that row stays visible, and
     * positions 0 and 1 scroll to the top; moving down, it scrolls to the focused row itself.
     */
    private MyFocusChangeListener myFocusChangeListener = new MyFocusChangeListener() {
        @Override
        public void onFocusChange(View view, int position, boolean b) {
            if (!down) {
                if (position < 2) {
                    //向上滚动
                    mRecyclerView.scrollToPosition(0);
                } else if (position > 1) {
                    mRecyclerView.scrollToPosition(position - 1);
                }
            } else {
                mRecyclerView.scrollToPosition(position);
            }
        }
    };

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void OnClick(View view, int position) {
            switch (view.getId()) {
                case R.id.item_layout:
                    // The bounds check drops clicks on rows that no longer exist after the list
                    // was cleared.
                    if (videoList != null && videoList.size() > position) {
                        video = videoList.get(position);
                        if (video.is_free == 1 && video.is_pay == 0) {//试听  未购买
                            // A logged-out user goes to login with request code 6; a logged-in
                            // user gets a toast and the VIP order screen.
                            if (Helper.getUserId() <= 0) {
                                intent = new Intent(CourseLookActivity.this, LoginActivity.class);
                                PhoneUtils.startActivity(CourseLookActivity.this, intent, 6);
                            } else {
                                showToast(getString(R.string.not_purchased_video));
                                startVIPOrderActivity();
                            }
                        } else {
                            startPlayActivity(position);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void startPlayActivity(int position) {
        try {
            intent = new Intent(this, IJKPlayerActivity.class);
            intent.putExtra("EXTRA_SCREEN_MODE", 2);
            // The position is an absolute index across pages: with a page size of 10, row 4 on
            // page 3 gives 2*10+4 = 24.
            intent.putExtra("EXTRA_PLAY_VIDEO_POSITION", (mPage - 1) * ConfigInfo.VIDEO_PAGE_SIZE + position);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("courseid", courseId);
            // With keyword null, org.json's put removes the key, so the request JSON then holds
            // only courseid.
            jsonObject.put("keyword", keyword);
            intent.putExtra("EXTRA_PLAY_REQUEST_JSON", jsonObject.toString());
            PhoneUtils.startActivity(this, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the purchase screen with request code 1, passing the last clicked video and moduleId
     * (-1 if the intent had none).
     */
    private void startVIPOrderActivity() {
        intent = new Intent(this, VIPOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", video);
        intent.putExtras(bundle);
        intent.putExtra("moduleId", moduleId);
        PhoneUtils.startActivity(this, intent, 1);
    }

    @Override
    public void finish() {
        // Result 3 tells the caller that a purchase happened here; otherwise the default result is
        // left unchanged.
        if (isPay) {
            setResult(3);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops pending result messages and the delayed focus runnable so none of them runs after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        if (videoList != null) {
            videoList.clear();
        }
        videoList = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the event to the default handling, except when the up key moves
        // focus itself.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            // Left and right flip pages from anywhere on the screen, whatever view has focus.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                left_icon.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                right_icon.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                down = false;
                // A focused RelativeLayout tagged with Integer 0 sends focus up to the filter
                // button and consumes the key.
                if (getCurrentFocus() instanceof RelativeLayout && getCurrentFocus().getTag() instanceof Integer) {
                    int tag = (int) getCurrentFocus().getTag();
                    if (tag == 0) {
                        selected.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                down = true;
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode: 3 marks a purchase and reloads the current
        // page.
        if (resultCode == 3) {
            isPay = true;
            videoList.clear();
            progressDialog.showDialog(this, getString(R.string.loading));
            new Thread(this).start();
        } else {
            try {
                // 6 reloads as well; the adapter is notified first so the cleared list shows empty
                // while the fetch runs.
                if (resultCode == 6) {
                    if (videoList != null) {
                        videoList.clear();
                        if (courseLookAdapter != null) {
                            generalAdapter.notifyDataSetChanged();
                        }
                        progressDialog.showDialog(this, getString(R.string.loading));
                        new Thread(this).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refetches once when a login happened since the start, and only if videos were
            // already shown; isLogin is set first so this does not repeat.
            if (Helper.getUserId() > 0 && isLogin == 0) {
                isLogin = 1;
                if (videoList != null && videoList.size() > 0) {
                    videoList.clear();
                    if (courseLookAdapter != null) {
                        generalAdapter.notifyDataSetChanged();
                    }
                    new Thread(this).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        getVideoList();
    }
}
