/*
 * Runs a TV search screen. An on-screen key grid and hot words write into the search box, and each
 * non-empty text change starts a worker thread that posts the keyword to a search endpoint.
 * Workers report back as Message codes through MyHandler, a static Handler that holds the activity
 * weakly. On the main thread it fills the results list and swaps the start layout (hot courses)
 * for the end layout (results). run picks its request from runType, so runType must be set just
 * before each Thread is started.
 */
package com.welsanor.view.gelingtv;

import adapter.MyBoardAdapter;
import adapter.SearchHotAdapter;
import adapter.SearchRightAdapter;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyFocusChangeListener;
import c_interface.OnClickListener;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.LinearLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.tv.greendao.bean.CourseDetail;

import config.ConfigInfo;

import dialog.ProgressDialog;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model.Search;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ChinaInitial;
import utils.ConvertToUtils;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

import widget.FocusRLayout;
import widget.FocusRelativeLayout;
import widget.WrapContentLinearLayoutManager;

/*
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnFocusChangeListener, RecyclerViewTV.OnItemListener, Runnable {

    /**
     * Six-column key grid filled from ConfigInfo.character; its first row is indices 0 to 5, which
     * onKeyDown uses to send focus back up to the search box.
     */
    private RecyclerView my_keyboard;

    private RelativeLayout back_layout;
    private EditText search_text;
    private TextView delete;
    private TextView empty;
    private TextView search_total;

    /**
     * Backing list of rightAdapter, changed only on the main thread by the handler, updateData and
     * onClick; finish sets it to null, which is why most readers test it for null first.
     */
    private List<Search> searches;
    private RecyclerView hotRecyclerView;
    private SearchRightAdapter rightAdapter;
    /**
     * Key texts; a key's position in this array is the index boardListener appends and keyIndex
     * returns.
     */
    private String[] keyBoards;
    /**
     * Latest search box text, written on the main thread by the watcher and the delete key;
     * getSearch copies it when it starts so the handler can compare the reply's keyword with the
     * text at arrival time.
     */
    private String letter;
    /**
     * Read by run on the worker thread: 1 runs getSearch, 2 runs getHotVideo.
     */
    private int runType = 1;

    /**
     * Shown on the main thread before each worker starts and destroyed by the worker once its
     * message has been sent.
     */
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // findById must run before setListener, which dereferences the views, and initData creates
        // the handler before the first worker thread is started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        findById();
        setListener(this, this);
        initData();
    }

    /**
     * Takes the click and focus listeners as arguments so finish can pass nulls and detach them
     * from the back, delete, empty, results list and search box views. The watcher, the
     * size-on-focus listener, the touch listener, the global focus listener and the hot-row setup
     * do not depend on the arguments and are installed on every call.
     */
    private void setListener(View.OnClickListener listener, View.OnFocusChangeListener focusListener) {
        //返回键
        back_layout.setOnClickListener(listener);
        search_text.addTextChangedListener(watcher);
        delete.setOnClickListener(listener);
        empty.setOnClickListener(listener);

        //设置删除，清空焦点监听
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) delete.getLayoutParams();
        // 112 x 32 dp is the resting size of the delete and empty buttons; focusChangeListener
        // grows them to 114 x 38 on focus and restores this size on blur.
        layoutParams.width = ConvertToUtils.dipToPX(this, 112);
        layoutParams.height = ConvertToUtils.dipToPX(this, 32);
        delete.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) empty.getLayoutParams();
        layoutParams1.width = ConvertToUtils.dipToPX(this, 112);
        layoutParams1.height = ConvertToUtils.dipToPX(this, 32);
        empty.setLayoutParams(layoutParams1);

        delete.setOnFocusChangeListener(focusChangeListener);
        empty.setOnFocusChangeListener(focusChangeListener);

        hotRecyclerView.setOnFocusChangeListener(focusListener);
        search_text.setOnFocusChangeListener(focusListener);
        hotRecyclerView.setOnTouchListener(onTouchListener);

        // When focus lands on a FocusRelativeLayout, the bridge frame is hidden and mainUpView1
        // draws a 1.2 scaled frame around the view, which is raised above its siblings. Any other
        // focus target unframes the old view and shows the bridge again. Nothing happens until
        // initMoveBridge has created the bridge, which happens once hot courses arrive.
        search_start_layout.getViewTreeObserver().addOnGlobalFocusChangeListener(
            new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus == null || !(newFocus instanceof FocusRelativeLayout)) {
                    if (mRecyclerViewBridge != null) {
                        oldView = null;
                        mainUpView1.setUnFocusView(oldFocus);
                        mRecyclerViewBridge.setVisibleWidget(true);
                    }
                } else {
                    if (mRecyclerViewBridge != null) {
                        mRecyclerViewBridge.setVisibleWidget(false);
                        oldView = newFocus;
                        mainUpView1.setFocusView(newFocus, oldFocus, 1.2f);
                        newFocus.bringToFront();
                    }
                }
            }
        });
        /** seach右侧RecyclerView*/
        LinearLayoutManagerTV linearLayoutManagerTV = new LinearLayoutManagerTV(this);
        // Hot courses scroll sideways; the row itself is not focusable, so focus goes to its
        // items, and this activity receives the item selection callbacks below.
        linearLayoutManagerTV.setOrientation(LinearLayoutManager.HORIZONTAL);
        searchHot.setLayoutManager(linearLayoutManagerTV);
        searchHot.setFocusable(false);
        searchHot.setOnItemListener(this);
        searchHot.setOnItemClickListener(new RecyclerViewTV.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewTV parent, View itemView, int position) {
                intent = new Intent(SearchActivity.this, CourseDetailActivity.class);
                // The bounds check keeps a click at a position beyond courseList from opening
                // anything; the intent built just before is then simply dropped.
                if (null == courseList || courseList.size() <= position) { return; }
                CourseDetail courseDetail = courseList.get(position);
                intent.putExtra("courseId", courseDetail.id);
                intent.putExtra("title", courseDetail.name);
                intent.putExtra("moduleId", courseDetail.moduleId);
                PhoneUtils.startActivity(SearchActivity.this, intent);
            }
        });
    }

    //获取数据
    private void initData() {
        // Both lists and the handler must exist before the hot-course thread below is started,
        // since the worker writes courseList and posts to handler.
        searches = new ArrayList<>();
        courseList = new ArrayList<>();
        keyBoards = ConfigInfo.character;
        hotWords = ConfigInfo.hot_word;
        handler = new MyHandler(this);
        MyBoardAdapter myBoardAdapter = new MyBoardAdapter(this, keyBoards);

        myBoardAdapter.setOnClickListener(boardListener);
        myBoardAdapter.setMyFocusChangeListener(myFocusChangeListener);
        my_keyboard.setAdapter(myBoardAdapter);

        // rightAdapter shares the searches list itself, so clearing or refilling searches followed
        // by notifyDataSetChanged is how the results view updates.
        rightAdapter = new SearchRightAdapter(this, searches);
        rightAdapter.setMyFocusChangeListener(myFocusChangeListener);
        rightAdapter.setOnClickListener(listener);
        hotRecyclerView.setAdapter(rightAdapter);

        String search_hint = getString(R.string.search_hint);
        hint.setText(search_hint);
        SpannableStringBuilder ssb =  new SpannableStringBuilder(search_hint);
        // The two spans recolour characters 19 to 20 and 13 to 14 (end exclusive) of the hint, so
        // the resource string must be at least 21 characters long or setSpan throws.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccffd200)), 19, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccffd200)), 13, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(ssb);

        progressDialog.showDialog(this, getString(R.string.loading));
        // runType 2 makes run call getHotVideo; that method destroys the loading dialog shown just
        // above.
        runType = 2;
        new Thread(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, focus starts in the search box.
        search_text.requestFocus();
    }

    @Override
    protected void findById() {
        super.findById();
        my_keyboard = (RecyclerView) findViewById(R.id.my_keyboard);
        hotRecyclerView = (RecyclerView) findViewById(R.id.searchHotRecyclerView);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        hotRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        // The span count of 6 must match the modulo 6 and the 0 to 5 first-row test in onKeyDown.
        GridLayoutManager gLayoutManager = new GridLayoutManager(this, 6);
        my_keyboard.setLayoutManager(gLayoutManager);

        back_layout = (RelativeLayout) findViewById(R.id.back_layout);

        search_text = (EditText) findViewById(R.id.search_text);
        delete = (TextView) findViewById(R.id.delete);
        empty = (TextView) findViewById(R.id.empty);
        search_total = (TextView) findViewById(R.id.search_history);

        // From the key grid, the up direction leads to the search box; onKeyDown also enforces
        // this for the first row.
        my_keyboard.setNextFocusUpId(R.id.search_text);

        search_start_layout = (RelativeLayout) findViewById(R.id.search_start_layout);
        search_end_layout = (RelativeLayout) findViewById(R.id.search_end_layout);

        hint = (TextView) findViewById(R.id.hint);
        searchHot = (RecyclerViewTV) findViewById(R.id.searchHot);
        mainUpView1 = (MainUpView) findViewById(R.id.mainUpView1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {

            case R.id.back_layout :
                finish();
                break;

            // Removes the last character, for example "AB" becomes "A". That edit fires the
            // watcher, which starts a new search for "A". Only when the box is left empty are the
            // results cleared here and the start layout shown again.
            case R.id.delete :
                int length = search_text.length() - 1;
                if (length >= 0) {
                    search_text.getText().delete(length, length + 1);
                }
                letter = search_text.getText().toString();
                if (letter.length() <= 0) {
                    if (searches != null) {
                        searches.clear();
                        rightAdapter.notifyDataSetChanged();
                    }
                    search_start_layout.setVisibility(View.VISIBLE);
                    search_end_layout.setVisibility(View.GONE);
                    // searches was just cleared, so the count shown is 0.
                    search_total.setText(getString(R.string.search_end) + (searches != null ? searches.size() : 0) + getString(R.string.singular));
                }
                break;

            case R.id.empty :
                // Clearing the text fires the watcher with an empty string, which starts no
                // search, so the list is reset here by hand.
                search_text.setText("");
                if (searches != null) {
                    mIsRefreshing = true;
                    searches.clear();
                }
                search_start_layout.setVisibility(View.VISIBLE);
                search_end_layout.setVisibility(View.GONE);
                if (rightAdapter != null) {
                    rightAdapter.notifyDataSetChanged();
                }
                search_total.setText(getString(R.string.search_end) + (searches != null ? searches.size() : 0) + getString(R.string.singular));
                break;
        }
    }

    @Override
    public void finish() {
        if (searches != null) {
            mIsRefreshing = true;
            searches.clear();
        }
        searches = null;
        //设置监听为null
        setListener(null, null);
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch(v.getId()) {
            case R.id.searchHotRecyclerView :
                if (hasFocus && hotRecyclerView.getChildCount() > 0) {
                    View child = hotRecyclerView.getChildAt(0);
                    if (child != null) {
                        child = child.findViewById(R.id.item_search_layout);
                        if (child != null) {
                            child.requestFocus();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs on the worker thread and reports through the handler: 1 means results were found, -1
     * means an empty or null list, -2 means the JSON could not be parsed, and -3 means a timeout
     * or any other failure. Any other server code is passed on unchanged with the server's msg.
     * A 1 or -1 carries the reply's own list and the keyword it was asked for.
     */
    private void getSearch() {
        Message message;
        // Snapshot of the text at request time, carried in the reply so the handler can drop
        // replies for text the box no longer holds.
        String keyword = letter;
        try {
            // A TreeMap hands the parameters to postBody in sorted key order.
            Map<String, String> map = new TreeMap<>();
            map.put("keyword", keyword);
            map.put("page", "1");
            // One page of up to 500 results is fetched, so updateData and the count work on that
            // page only.
            map.put("nums", "500");
            map.put("companyid", "2");
            String url = "http://tv.example/index.php/Api2/Index/search";
            String data = SendHttpPostUtil.postBody(url, map);

            message = handler.obtainMessage();
            JSONObject jsonObject = new JSONObject(data);
            // A reply missing code or msg makes getInt or getString throw JSONException, which
            // becomes code -2 below.
            message.what = jsonObject.getInt("code");
            message.obj = jsonObject.getString("msg");

            //解析Json
            switch (message.what) {
                // Only code 200 is converted into 1 or -1; any other code keeps the server's msg
                // and ends in the handler's default toast.
                case 200 :
                    mIsRefreshing = true;
                    // Parsed into a list of its own: the handler puts it into searches, the
                    // adapter's list, on the main thread.
                    List<Search> list = Search.getSearch(jsonObject, null);
                    message.obj = list;
                    message.getData().putString("keyword", keyword);
                    if (list == null) {
                        message.what = -1;
                        break;
                    }
                    if (list.size() > 0) {
                        message.what = 1;
                    } else {
                        message.what = -1;
                    }
                    break;
            }
            handler.sendMessage(message);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            message = handler.obtainMessage();
            message.what = -3;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            message = handler.obtainMessage();
            message.what = -2;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            message = handler.obtainMessage();
            message.what = -3;
            handler.sendMessage(message);
        }
        // Runs after the message has been sent on every path, since every exception is caught
        // above.
        progressDialog.destroy();
    }

    //首字母与输入字母相同的项排在最前面
    private void updateData() {
        // Reordering applies only to a single-character search, comparing it with what
        // ChinaInitial.getPYIndexStr returns for the first character of each name.
        if (letter.length() == 1) {
            try {
                List<Search> targetSearchs = new ArrayList<>();
                Search search;
                // The walk goes backwards so removals do not shift indices not yet visited. For
                // matches A1 at 0 and A2 at 2 around x at 1, target becomes [A2, A1] and the list
                // ends as [A2, A1, x]. Moved items keep their reversed order.
                for (int i = searches.size() - 1; i >= 0; i--) {
                    search = searches.get(i);
                    if (search.name != null && search.name.length() > 0 && letter.equals(ChinaInitial.getPYIndexStr(search.name.substring(0, 1), true))) {
                        targetSearchs.add(search);
                        searches.remove(search);
                    }
                }
                if (targetSearchs.size() > 0) {
                    searches.addAll(0, targetSearchs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rightAdapter != null) {
            rightAdapter.notifyDataSetChanged();
            // The count text reads search_end, then the number of results, then singular.
            search_total.setText(getString(R.string.search_end) + (searches == null ? 0 : searches.size()) + getString(R.string.singular));
        }
        mIsRefreshing = false;
        // Results replace the hot-course area once a search has produced rows.
        search_start_layout.setVisibility(View.GONE);
        search_end_layout.setVisibility(View.VISIBLE);
    }

    private void hotDataSetChanged() {
        // With no hot courses the row keeps its old adapter and no bridge is created, which is why
        // mRecyclerViewBridge may stay null.
        if (courseList != null && courseList.size() > 0) {
            SearchHotAdapter searchHotAdapter = new SearchHotAdapter(this, courseList);
            GeneralAdapter generalAdapter = new GeneralAdapter(searchHotAdapter);
            searchHot.setAdapter(generalAdapter);
            generalAdapter.notifyDataSetChanged();
            // A new bridge is installed every time a hot-course list is shown.
            initMoveBridge();
        }
    }

    private void noData() {
        // Reached for a -1 reply, after the handler has replaced searches with an empty or null
        // list, so the list and count show 0.
        showToast(getString(R.string.no_data));
        if (rightAdapter != null) {
            rightAdapter.notifyDataSetChanged();
            search_total.setText(getString(R.string.search_end) + (searches == null ? 0 : searches.size()) + getString(R.string.singular));
        }
        mIsRefreshing = false;
        search_start_layout.setVisibility(View.GONE);
        search_end_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 右侧RecyclerView焦点监听
     */
    private MyFocusChangeListener myFocusChangeListener = new MyFocusChangeListener() {
        @Override
        public void onFocusChange(View view, int position, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.course_name :
                    TextView textView = (TextView) view;
                    if (hasFocus) {
                        if (down) {
                            if (searches != null && position < (searches.size() - 1)) {
                                hotRecyclerView.scrollToPosition(position + 1);
                            }
                        } else {
                            if (position > 0) {
                                hotRecyclerView.scrollToPosition(position- 1);
                            } else if (position == 1) {
                                View parent = (View) textView.getParent();
                                parent.requestFocus();
                            } else if (position == 0) {
                                View parent = (View) textView.getParent();
                                parent.requestFocus();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 事件监听--键盘点击
     */
    private OnClickListener boardListener = new OnClickListener() {
        @Override
        public void OnClick(View v, int position) {
            switch (v.getId()) {
                case R.id.item_layout :
                    String item = keyBoards[position];
                    search_text.getText().append(item);
                    break;
                case R.id.hot_item_layout :
                    String s = ChinaInitial.getPYIndexStr(hotWords[position], true);
                    search_text.setText(s);
                    break;
            }
        }
    };

    /**
     * 事件监听--右侧RecyclerView点击
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void OnClick(View v, int position) {
            switch (v.getId()) {
                case R.id.item_search_layout :
                    intent = new Intent(SearchActivity.this, CourseDetailActivity.class);
                    Search search = searches.get(position);
                    intent.putExtra("moduleId", search.moduleId);
                    intent.putExtra("courseId", search.id);
                    intent.putExtra("title", search.name);
                    PhoneUtils.startActivity(SearchActivity.this, intent);
                    break;

            }
        }
    };

    /**
     * 键盘监听
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            letter = search_text.getText().toString();
            if (letter.length() > 0) {
                progressDialog.showDialog(SearchActivity.this, getString(R.string.loading));
                runType = 1;
                new Thread(SearchActivity.this).start();
            }
        }
    };

    /**
     * mCurrentView remembers the view that gained focus, so the matching blur restores the size of
     * that same view.
     */
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            RelativeLayout.LayoutParams layoutParams;
            if (hasFocus) {
                mCurrentView = v;
                layoutParams = (RelativeLayout.LayoutParams) mCurrentView.getLayoutParams();
                layoutParams.width = ConvertToUtils.dipToPX(SearchActivity.this, 114);
                layoutParams.height = ConvertToUtils.dipToPX(SearchActivity.this, 38);
                mCurrentView.setLayoutParams(layoutParams);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) mCurrentView.getLayoutParams();
                layoutParams.width = ConvertToUtils.dipToPX(SearchActivity.this, 112);
                layoutParams.height = ConvertToUtils.dipToPX(SearchActivity.this, 32);
                mCurrentView.setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * Last vertical direction pressed: true after down and false after up, read by
     * myFocusChangeListener to pick which way to scroll.
     */
    private boolean down = false;

    /** MyBoardAdapter tags each key with its text; the key rules below read the key's index. */
    private Object keyIndex(Object tag) {
        // If the tag is a key's text, the index of the first equal entry is returned, for example
        // the text of keyBoards[3] gives 3; any other tag is returned unchanged and so fails the
        // Integer tests below.
        int index = Arrays.asList(keyBoards).indexOf(tag);
        return index < 0 ? tag : index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            case KeyEvent.KEYCODE_DPAD_UP :
                down = false;
                //键盘第一行按上键时焦点回到输入框
                if (getCurrentFocus() instanceof FocusRLayout) {
                    Object tag = keyIndex(getCurrentFocus().getTag());
                    try {
                        // Indices 0 to 5 are the first row of the six-column grid.
                        if (tag != null && tag instanceof Integer
                                && (Integer) tag >= 0 && (Integer) tag <= 5) {
                            search_text.requestFocus();
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN :
                down = true;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT :
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getCurrentFocus() != null) {
                    Object tag = keyIndex(getCurrentFocus().getTag());
                    if (tag != null && tag instanceof Integer) {
                        // The rightmost column has index + 1 divisible by 6: index 5 gives 6 and
                        // index 11 gives 12, but index 4 gives 5.
                        if (((Integer) tag + 1) % 6 == 0) { //最右侧列右键失效，设置为true
                            // Right from the grid goes to the first hot course while the start
                            // layout shows and to the first result row otherwise.
                            if (search_start_layout.getVisibility() == View.VISIBLE) {//热词
                                if (courseList != null && courseList.size() > 0) {
                                    View view = searchHot.getChildAt(0);
                                    if (view != null) {
                                        view.requestFocus();
                                    }
                                }
                            } else {
                                if (searches != null && searches.size() > 0) {
                                    View child = hotRecyclerView.getChildAt(0);
                                    if (child != null) {
                                        child.requestFocus();
                                    }
                                }
                            }

                            // The key is consumed even when no target child exists, so focus stays
                            // on the key.
                            result = true;
                        }
                    }
                }

                break;

            case KeyEvent.KEYCODE_DPAD_CENTER :
                //某键按下后效果来源于键盘的OnClick事件

                break;
        }

        return result;
    }

    /**
     * Worker half of the hot-course load, sending 3 for a non-empty list, -5 for an empty one, -4
     * when parsing returns null, -2 for bad JSON and -3 for a timeout or other failure. courseList
     * is replaced on this worker thread and read on the main thread by hotDataSetChanged.
     */
    private void getHotVideo() {
        Message message;
        try {
            Map<String, String> map = new TreeMap<>();
            map.put("page", "1");
            // Asks for 4 hot courses.
            map.put("nums", "4");/*个数*/
            map.put("companyid", "2");

            String url = "http://tv.example/index.php/Api2/Index/hotkeyword";
            String data = SendHttpPostUtil.postBody(url, map);

            // A plain Message is used here; sendMessage attaches the handler as its target.
            message = new Message();
            JSONObject jsonObject = new JSONObject(data);
            message.what = jsonObject.getInt("code");
            message.obj = jsonObject.getString("msg");

            //解析Json
            switch (message.what) {
                case 200 :
                    if (courseList != null) {
                        // The old list is emptied and then passed to getListCourse, whose return
                        // value becomes courseList.
                        courseList.clear();
                    }
                    mIsRefreshing = true;
                    courseList = CourseDetail.getListCourse(data, courseList, null);
                    if (courseList == null) {
                        message.what = -4;
                        break;
                    }
                    if (courseList.size() > 0) {
                        message.what = 3;
                    } else {
                        message.what = -5;
                    }
                    break;
            }
            handler.sendMessage(message);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            message = new Message();
            message.what = -3;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            message = new Message();
            message.what = -2;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            message = new Message();
            message.what = -3;
            handler.sendMessage(message);
        }
        progressDialog.destroy();
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // Before another hot item is selected, the bridge's frame is taken off the last framed
        // item.
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setUnFocusView(oldView);
        }
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            // Frames the selected item at scale 1.0 and remembers it so the next pre-selection can
            // unframe it.
            mRecyclerViewBridge.setFocusView(itemView, 1.0f);
            oldView = itemView;
        }
    }

    @Override
    public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            // Keeps the frame on the item RecyclerViewTV reports after correcting focus.
            mRecyclerViewBridge.setFocusView(itemView, 1.0f);
            oldView = itemView;
        }
    }

    /** 网格框移动 */
    private void initMoveBridge() {
        // The bridge is read back from mainUpView1 after being set, and the other callbacks use it
        // only once it is non-null.
        mainUpView1.setEffectBridge(new RecyclerViewBridge());
        mRecyclerViewBridge = (RecyclerViewBridge) mainUpView1.getEffectBridge();
        //设置移动边框的图片.
        mRecyclerViewBridge.setUpRectResource(R.drawable.item_shadow_v1);

        float scalew = metric.density;
        // 设置边框移动的定位等.
        RectF rectF;
        // The frame padding is the chosen dimensions times the screen density, with one set of
        // dimensions for a single vendor string and another for all others.
        if (!PhoneUtils.getVendor().equals("Huawei")) {
            rectF = new RectF(
                    getDimension(R.dimen.x40)*scalew,
                    getDimension(R.dimen.x40)*scalew,
                    getDimension(R.dimen.x40)*scalew,
                    getDimension(R.dimen.x43)*scalew
            );
        } else {
            rectF = new RectF(
                    getDimension(R.dimen.x22)*scalew,
                    getDimension(R.dimen.x25)*scalew,
                    getDimension(R.dimen.x23)*scalew,
                    getDimension(R.dimen.x30)*scalew
            );
        }
        mRecyclerViewBridge.setDrawUpRectPadding(rectF);
    }

    @Override
    public void run() {
        // Any runType other than 1 or 2 makes the thread end without a request.
        switch (runType) {
            case 1 :
                getSearch();
                break;
            case 2 :
                getHotVideo();
                break;
        }
    }

    private MyHandler handler;
    private RelativeLayout search_start_layout;
    private RelativeLayout search_end_layout;
    private String[] hotWords;
    private TextView hint;
    private RecyclerViewTV searchHot;
    private MainUpView mainUpView1;
    /**
     * Hot item or FocusRelativeLayout currently framed; the global focus listener and
     * onItemPreSelected use it to unframe it.
     */
    private View oldView;
    private List<CourseDetail> courseList;
    private RecyclerViewBridge mRecyclerViewBridge;

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a closed activity alive; a message arriving after it is collected is ignored. It is built in
     * initData on the main thread, so handleMessage runs there.
     */
    private static class MyHandler extends Handler {
        WeakReference<SearchActivity> mActivity;
        MyHandler(SearchActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // A search reply (1 or -1) for text the box no longer holds is dropped, so a late
            // reply cannot stand for the current text; else its list becomes the results here.
            if (msg.what == 1 || msg.what == -1) {
                String keyword = msg.getData().getString("keyword");
                if (activity.searches == null || keyword.length() == 0 || !keyword.equals(activity.letter)) {
                    return;
                }
                activity.searches.clear();
                if (msg.obj != null) {
                    activity.searches.addAll((List<Search>) msg.obj);
                }
            }
            // 1 and -1 are search results, 3 and -5 hot courses, -2 and -4 bad data and -3 network
            // failure; any other code is an unconverted server code whose msg string is shown as
            // is.
            switch (msg.what) {
                case 1 :
                    activity.updateData();
                    break;
                case -1 :
                    activity.noData();
                    break;
                case -3 :
                    activity.showToast(activity.getString(R.string.network_anomaly));
                    break;
                case -2 :
                case -4 :
                    activity.showToast(activity.getString(R.string.data_exception));
                    break;
                case 3 :
                    activity.hotDataSetChanged();
                    break;
                case -5 :
                    activity.showToast(activity.getString(R.string.no_data));
                    break;
                default :
                    activity.showToast(msg.obj + "");
                    break;
            }
        }
    }

}
