/*
 * Drives a TV screen that shows category tags in a left list and a four-column course grid on the
 * right, with a sliding frame that follows focus. Data loads on a fresh worker thread started with
 * this activity as its Runnable, and the shared runType field picks which POST request run()
 * sends. Each request stores its parsed list in a field and posts a result code to MyHandler on
 * the main thread. MyHandler then builds the tag list (code 1) or the course grid (code 3), or
 * shows a toast. Modules 4 and 5 use a fixed tag list built locally, and every tag click starts a
 * new course load.
 */
package com.welsanor.view.gelingtv;

import adapter.LeftTagAdapter;
import adapter.SpecialClassAdapter;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import c_interface.OnClickListener;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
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

import model.Category;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConvertToUtils;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;
import utils.SpaceItemDecoration;

import widget.FocusLayout;
import widget.FocusRelativeLayout;

/**
 * Serves as the item listener and click listener for both recycler views, as the window's global
 * focus listener, and as the body of every worker thread.
 */
public class SpecialClassActivity extends BaseActivity implements RecyclerViewTV.OnItemListener, RecyclerViewTV.OnItemClickListener, ViewTreeObserver.OnGlobalFocusChangeListener, Runnable {
    private RelativeLayout layout;
    private ImageView bg;
    private MainUpView mainUpView1;
    private RecyclerViewBridge mRecyclerViewBridge;
    /**
     * Index of the selected tag in categoryList. The tag-click guard, the left-key jump back to
     * the tag list and the category parser all read it.
     */
    private int mPosition = 0;
    private SpecialClassAdapter specialClassAdapter;
    private RecyclerViewTV sRecyclerView, leftTagList;
    private GeneralAdapter sGeneralAdapter;
    private LinearLayoutManager layoutManager;
    private List<Course> courseList;
    private List<Category> categoryList;
    /**
     * Request selector read by run(): 1 is getCategory, 2 is getCourse, 4 is getTag. It is set on
     * the main thread before each Thread.start().
     */
    private int runType = 1;
    private String categoryId;
    /**
     * One dialog is shared by all loads. MyHandler closes it on every result, and getCourse and
     * getCategory also close it from the worker thread when they end.
     */
    private ProgressDialog progressDialog = new ProgressDialog();
    private MyHandler handler;
    /**
     * First grid child that setFocusView focused. Once it is non-null, later course loads leave
     * focus where it is.
     */
    View view = null;
    /**
     * Item that last got the focus frame from the bridge, so the next pre-selection can take the
     * frame off it.
     */
    private View oldView;
    private ImageView course_icon;
    /**
     * For modules 4 and 5 only: a non-empty value makes getCategory return courses for this tag
     * instead of categories.
     */
    private String tagId;
    /**
     * Comes from the "moduleId" extra and defaults to 0. Values 2 to 5 choose the header icon, 4
     * and 5 use the fixed tags, and 2, 4 and 5 open ClassificationActivity on a course click.
     */
    private int moduleId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be found before setListener uses them, and listeners must be attached before
        // initData can start a load whose result touches the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_class_layout);
        findById();
        setListener();
        initData();
    }

    /**
     * The lists and the handler are created here, before any load, because the worker thread and
     * getVipLists post through handler at once.
     */
    private void initData() {
        categoryList = new ArrayList<>();
        courseList = new ArrayList<>();
        handler = new MyHandler(this);
        bg.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.index_bg));
        moduleId = getIntent().getIntExtra("moduleId", 0);
        switch (moduleId) {
            case 2:
                course_icon.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.youer_ico));
                break;
            case 3:
                course_icon.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.zhuanti_ico));
                break;
            case 4:
                course_icon.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.xiaoxue_ico));
                break;
            case 5:
                course_icon.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.zhongxue_ico));
                break;
        }
        // Modules 4 and 5 skip the network for tags. Any other module, 0 included, asks
        // getCategory for categories, since tagId is still null at this point.
        if (moduleId == 4 || moduleId == 5) {//中小学课堂使用固定标签
            getVipLists();
        } else {
            progressDialog.showDialog(this, getString(R.string.loading));
            runType = 1;
            new Thread(this).start();
        }
    }

    /**
     * 获取VIP课堂
     */
    private void getVipLists() {
        // For module 4 the loop gives ids [3,1,2,4] with 3 selected, because id 3 is inserted at
        // index 0 and id 1 is not marked. For module 5, id 3 is dropped and id 1 is selected,
        // giving [1,2,4].
        for (int i = 0; i < 4; i++) {
            Category category = new Category();
            switch (i) {
                case 0:
                    category.id = "1";
                    category.name = getString(R.string.micro_class);
                    if(moduleId != 4) {
                        category.selected = true;
                    }
                    categoryList.add(category);
                    break;
                case 1:
                    category.id = "2";
                    category.name = getString(R.string.simultaneous_transcription);
                    categoryList.add(category);
                    break;
                case 2:
                    category.id = "3";
                    category.name = getString(R.string.champion_classroom);
                    if(moduleId == 4) {
                        category.selected = true;
                        categoryList.add(0, category);
                    }
                    break;
                case 3:
                    category.id = "4";
                    category.name = getString(R.string.comprehensive_development);
                    categoryList.add(category);
                    break;
            }
        }
        // Inserting id 5 at index 2 turns module 5's list into ids [1,2,5,4].
        if (moduleId == 5) {//中学课堂
            Category category = new Category();
            category.id = "5";
            category.name = getString(R.string.wonderful_solution);
            categoryList.add(2, category);
        }
        // The message is queued, so initUiData runs on the main thread after onCreate returns,
        // just as it would after a network tag load.
        handler.sendEmptyMessage(1);
    }

    /**
     * Both lists are non-focusable so that focus lands on their rows and not on the containers.
     * The global focus listener is registered on the layout's view tree, so it sees every focus
     * move in the window.
     */
    private void setListener() {
        sRecyclerView.setNextFocusDownId(R.id.home);
        sRecyclerView.setFocusable(false);
        sRecyclerView.setOnItemListener(this);
        sRecyclerView.setSelectedItemAtCentered(true);
        sRecyclerView.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leftTagList.setLayoutManager(layoutManager);
        leftTagList.setOnItemClickListener(this);
        leftTagList.setFocusable(false);
        sRecyclerView.setOnTouchListener(onTouchListener);
        layout.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected void findById() {
        super.findById();
        bg = findViewById(R.id.bg);
        layout = findViewById(R.id.layout);
        course_icon = findViewById(R.id.course_icon);
        leftTagList = findViewById(R.id.left_list);
        sRecyclerView = findViewById(R.id.special_class_list);
        mainUpView1 = findViewById(R.id.mainUpView1);
        // Adds spacing between tag rows, with 26 converted through ConvertToUtils for this
        // screen's density.
        leftTagList.addItemDecoration(new SpaceItemDecoration(ConvertToUtils.convertPxOrDip(this, 26), 1));
    }

    @Override
    public void onClick(View v) {
        // No id is handled here, so every click goes to the base class.
        switch (v.getId()) {
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Runs on a worker thread. It posts the selected categoryId and, on code 200, swaps in a new
     * courseList and reports code 3. Any other server code is passed to MyHandler unchanged, along
     * with the server's "msg" text.
     */
    private void getCourse() {
        try {
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("categoryid", "" + categoryId);
            map.put("nums", "" + ConfigInfo.NUM);
            String response = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Course/getCourse", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(response);
            // A "code" of 200 becomes 3. Any other value, such as 500, stays as msg.what and
            // reaches MyHandler's default branch, which shows the server message.
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                // A fresh list: the grid's list changes on the main thread only.
                courseList = Course.getListCourse(response, null, categoryId);
                msg.what = 3;
            }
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
        progressDialog.destroy();
    }

    /**
     * Builds categoryList from the tag endpoint and marks the first entry selected before posting
     * code 1. An empty result makes get(0) throw, and the generic catch turns that into code -3.
     */
    private void getTag() {
        try {
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("nums", "" + ConfigInfo.NUM);
            String response = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Category/getTag", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(response);
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                categoryList = Category.getListCategory(response, categoryList, mPosition);
                categoryList.get(0).selected = true;
                msg.what = 1;
            }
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
    }

    /**
     * Given to LeftTagAdapter, this listener handles tag selection; tag-list clicks also reach
     * onItemClick, which ignores any parent but the course grid.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void OnClick(View view, int position) {
            // Ignores a click on the current tag and any click while a load is in progress;
            // mIsRefreshing is cleared by every handler message, failures included.
            if (categoryList != null && position < categoryList.size() && position != mPosition && !mIsRefreshing) {
                try {
                    mIsRefreshing = true;
                    mPosition = position;
                    // Emptying the list the current grid adapter holds, then notifying, blanks the
                    // grid at once while the new courses load.
                    courseList.clear();
                    if (sGeneralAdapter != null) {
                        sGeneralAdapter.notifyDataSetChanged();
                    }
                    progressDialog.showDialog(SpecialClassActivity.this, getString(R.string.loading));
                    // Modules 4 and 5 load courses through getCategory with the tag's id. Other
                    // modules load them through getCourse with the tag's id as categoryId.
                    if (moduleId == 4 || moduleId == 5) {//根据tag选择Category
                        tagId = categoryList.get(position).id;
                        runType = 1;
                        new Thread(SpecialClassActivity.this).start();
                    } else {
                        runType = 2;
                        categoryId = categoryList.get(position).id;
                        new Thread(SpecialClassActivity.this).start();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the main thread for code 1. It rebuilds the tag adapter over the current
     * categoryList, reinstalls the focus-frame bridge, then starts the course load for the first
     * tag.
     */
    private void initUiData() {
        mPosition = 0;
        mIsRefreshing = false;
        try {
            leftTagList.setLayoutManager(layoutManager);
            LeftTagAdapter leftTagAdapter = new LeftTagAdapter(getBaseContext(), categoryList);
            leftTagAdapter.setOnClickListener(clickListener);
            GeneralAdapter leftGeneralAdapter = new GeneralAdapter(leftTagAdapter);
            leftTagList.setAdapter(leftGeneralAdapter);
            leftGeneralAdapter.notifyDataSetChanged();
            // A new bridge is installed each time the tag list is rebuilt.
            switchNoDrawBridgeVersion();
            if (moduleId == 5 || moduleId == 4) {  //中小学默认获取第一项课
                tagId = categoryList.get(0).id;
                runType = 1;
            } else {
                runType = 2;
                categoryId = categoryList.get(0).id;
            }
            // The first tag's load is in progress, so tag clicks wait for it as for any load.
            mIsRefreshing = true;
            progressDialog.showDialog(SpecialClassActivity.this, getString(R.string.loading));
            new Thread(this).start();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置默认焦点
     */
    private void setFocusView() {
        // Focuses only after the first successful course load.
        if (view == null) {
            // The 300 ms delay gives the new grid adapter time to lay out children, so
            // getChildAt(0) has a view to focus.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (courseList != null && courseList.size() > 0) {
                        view = sRecyclerView.getChildAt(0);
                        if (view != null) {
                            view.requestFocus();
                        }
                    }
                }
            }, 300);
        }

    }

    /**
     * 创建课程列表适配器
     */
    private void newAdapter() {
        try {
            // A new four-column layout manager and adapter are built for every load, over whatever
            // list courseList refers to at that moment. The 4 must match the % 4 column test in
            // onKeyDown.
            GridLayoutManagerTV gLayoutManager = new GridLayoutManagerTV(this, 4);
            gLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            sRecyclerView.setLayoutManager(gLayoutManager);
            specialClassAdapter = new SpecialClassAdapter(getBaseContext(), courseList, moduleId);
            sGeneralAdapter = new GeneralAdapter(specialClassAdapter);
            sRecyclerView.setAdapter(sGeneralAdapter);
            if (sGeneralAdapter != null) {
                sGeneralAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles D-pad moves between the tag list and the grid. Returning true consumes the key;
        // returning false leaves it unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (getCurrentFocus() != null) {
                    if (getCurrentFocus() instanceof FocusRelativeLayout && getCurrentFocus().getTag() != null) {//课程列表最左边一项
                        int mIndex = (int) getCurrentFocus().getTag();
                        // A course item whose tag is a multiple of 4 sits in column 0: 8 % 4 == 0
                        // is the first column of the third row, while 9 is not. Pressing left
                        // there moves focus to the selected tag row.
                        if (mIndex > -1 && mIndex % 4 == 0) {
                            // The selected tag's row by its adapter position; null while it is
                            // scrolled out of view.
                            View view = layoutManager.findViewByPosition(mPosition);
                            if (view != null) {
                                view.requestFocus();
                            }
                            // The key is consumed even when the tag row is scrolled away, so focus
                            // stays on the grid item.
                            return true;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (courseList != null && courseList.size() > 0 && getCurrentFocus() instanceof FocusLayout) {
                    // getChildAt(0) is the first attached child of the grid, which is the first
                    // visible item rather than item 0 if the grid has scrolled.
                    View view = sRecyclerView.getChildAt(0);
                    if (view != null) {
                        view.requestFocus();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // On the tag row whose tag is 0, pressing up is consumed so focus cannot leave the
                // top of the list. Elsewhere the key is passed on.
                return categoryList != null && categoryList.size() > 0 && getCurrentFocus() instanceof FocusLayout && getCurrentFocus().getTag() != null && (int) getCurrentFocus().getTag() == 0;
            case KeyEvent.KEYCODE_BACK:
                // The key still returns false after finish().
                finish();
                break;
        }
        return false;
    }

    /**
     * 设置移动边框
     */
    private void switchNoDrawBridgeVersion() {
        // Draws the focus frame for the recycler views using the item_shadow_v1 image, padded so
        // it fits around an item.
        mainUpView1.setEffectBridge(new RecyclerViewBridge());
        mRecyclerViewBridge = (RecyclerViewBridge) mainUpView1.getEffectBridge();
        mRecyclerViewBridge.setUpRectResource(R.drawable.item_shadow_v1); // 设置移动边框图片.
        RectF rectF = null;
        // Screens with density exactly 1.5 use one set of padding dimensions, and every other
        // density uses a second set.
        if (metric.density == 1.5) {
            rectF = new RectF(getDimension(R.dimen.x33), getDimension(R.dimen.x35), getDimension(R.dimen.x34), getDimension(R.dimen.x33));
        } else {
            rectF = new RectF(getDimension(R.dimen.x39), getDimension(R.dimen.x43), getDimension(R.dimen.x40), getDimension(R.dimen.x39));
        }
        mRecyclerViewBridge.setDrawUpRectPadding(rectF); // 根据UI给padding.使其刚好框住.
    }

    @Override
    public void finish() {
        // Drops pending results and the delayed focus runnable so none of them runs after
        // finishing. The lists are then cleared and released.
        handler.removeCallbacksAndMessages(null);
        if (categoryList != null) {
            categoryList.clear();
        }
        if (courseList != null) {
            courseList.clear();
        }
        specialClassAdapter = null;
        sGeneralAdapter = null;
        courseList = null;
        categoryList = null;
        super.finish();
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        // Takes the frame off the previously selected item before the new selection is drawn.
        if (mRecyclerViewBridge != null) {
            mRecyclerViewBridge.setUnFocusView(oldView);
        }
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        if (mRecyclerViewBridge != null) {
            // A scale of 1.0f moves the frame to the item without enlarging it, and the item is
            // remembered for the next pre-selection.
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
        // Only the course grid opens another screen. Its position indexes courseList, which the
        // grid adapter was built over.
        switch (parent.getId()) {
            case R.id.special_class_list:
                Course course = courseList.get(position);
                // Modules 2, 4 and 5 treat a course entry as a category and open
                // ClassificationActivity with its id and background URL. Other modules open
                // CourseDetailActivity with the course id and name.
                if (moduleId == 4 || moduleId == 5 || moduleId == 2) {
                    intent = new Intent(this, ClassificationActivity.class);
                    intent.putExtra("categoryId", course.id);
                    intent.putExtra("bgUrl", course.bgUrl);
                } else {
                    intent = new Intent(this, CourseDetailActivity.class);
                    intent.putExtra("courseId", course.id);
                    intent.putExtra("title", course.name);
                }
                intent.putExtra("moduleId", moduleId);
                PhoneUtils.startActivity(this, intent);
                break;
        }
    }

    /**
     * Any focus that is not a FocusLayout (tag rows are FocusLayout) is framed by mainUpView1
     * directly and raised with bringToFront so it draws above its siblings. Focus on a tag row, or
     * no focus at all, removes that frame and clears oldView.
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // 得到放大倍数,传入的是缩放倍数 - 最外层view放大倍数.
        if (newFocus != null && !(newFocus instanceof FocusLayout)) {
            if (mRecyclerViewBridge != null) {
                mRecyclerViewBridge.setVisibleWidget(false);
                oldView = newFocus;
                mainUpView1.setFocusView(newFocus, oldFocus, 1.0f);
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
     * Runs on a worker thread and does two jobs, depending on tagId. Without a tag it loads
     * categories for moduleId and reports code 1. With a tag it loads that tag's courses and
     * reports code 3.
     */
    private void getCategory() {
        try {
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            map.put("moduleid", "" + moduleId);
            // The "tagid" field is sent only for a non-empty tagId, so the first load for modules
            // other than 4 and 5 omits it.
            if (tagId != null && !"".equals(tagId)) {
                map.put("tagid", tagId);
            }
            map.put("nums", "" + ConfigInfo.NUM);
            String response = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Category/getCategory", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(response);
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                if (tagId != null && !"".equals(tagId)) {
                    // A fresh list: the grid's list changes on the main thread only.
                    courseList = Course.getListCourse(response, null, null);
                    msg.what = 3;
                } else {
                    categoryList = Category.getListCategory(response, categoryList, mPosition);
                    msg.what = 1;
                }
            }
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
        // Closes the dialog from the worker thread after the result is posted, in addition to
        // MyHandler closing it.
        progressDialog.destroy();
    }

    @Override
    public void run() {
        // Any runType other than 1, 2 or 4 makes the thread end without a request or a message.
        switch (runType) {
            case 1:
                getCategory();
                break;
            case 2:
                getCourse();
                break;
            case 4:
                getTag();
                break;
        }
    }

    /**
     * Static, holding only a WeakReference to the activity, so queued messages do not keep a
     * finished activity reachable. It is created on the main thread in initData, so handleMessage
     * runs there.
     */
    private static class MyHandler extends Handler {
        WeakReference<SpecialClassActivity> mActivity;

        MyHandler(SpecialClassActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpecialClassActivity activity = mActivity.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null) {
                return;
            }
            // Every result, including errors, closes the loading dialog and ends the load first.
            activity.progressDialog.destroy();
            activity.mIsRefreshing = false;
            // Codes 1 and 3 are set by the loaders on success; all other values come from
            // exceptions or straight from the server's "code" field.
            switch (msg.what) {
                case -3:
                    activity.showToast(activity.getString(R.string.network_anomaly));
                    break;
                case -2:
                    activity.showToast(activity.getString(R.string.data_exception));
                    break;
                // Categories are ready: initUiData builds the tag list and starts the first tag's
                // course load.
                case 1:
                    activity.initUiData();
                    break;
                // Courses are ready: a new grid is built over the fresh courseList, setShow(true)
                // is called on its adapter, and the first item is focused once per activity.
                case 3:
                    activity.newAdapter();
                    activity.specialClassAdapter.setShow(true);
                    activity.setFocusView();
                    activity.mIsRefreshing = false;
                    break;
                // A server code of -1 arrives here because non-200 codes pass through unchanged.
                // The grid is rebuilt over the current list, which a tag click has already
                // emptied.
                case -1:
                    activity.newAdapter();
                    activity.mIsRefreshing = false;
                    break;
                // org.json's getString returns the text "null" for a JSON null value, so both a
                // missing object and that text are skipped instead of showing a toast.
                default:
                    if (msg.obj != null && !"null".equals(msg.obj)) {
                        activity.showToast("" + msg.obj);
                    }
                    break;
            }
        }
    }
}
