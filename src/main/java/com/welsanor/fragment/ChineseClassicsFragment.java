/*
 * Shows seven fixed course tiles for one category and opens a course detail screen when a tile is
 * clicked. onCreate reads the position and category id that newInstance stored in the arguments.
 * onActivityCreated binds the tiles, wires D-pad focus and clicks, then starts a worker thread
 * that sends the course request. The thread turns the reply into a message code and passes it to
 * MyHandler on the main thread, which either fills the tiles through updateView or shows a toast.
 * updateView stores each matched course id as the tag of the tile's TextView, and onClick reads
 * that tag back as the course id it sends.
 */
package com.welsanor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.InfantIntelligenceActivity;
import com.welsanor.view.gelingtv.R;
import com.velrevex.tv.greendao.bean.Course;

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
 * Serves as the click listener for every tile and as the Runnable for the request thread, so run
 * executes getCourse off the main thread.
 */
public class ChineseClassicsFragment extends BaseFragment implements View.OnClickListener, Runnable {

    private RelativeLayout children_poetry;
    private ImageView children_poetry_image;
    private TextView children_poetry_text;

    private RelativeLayout monte_carlo;
    private ImageView monte_carlo_image;
    private TextView monte_carlo_text;

    private RelativeLayout analects;
    private ImageView analects_image;
    private TextView analects_text;

    private RelativeLayout disciple_gauge;
    private ImageView disciple_gauge_image;
    private TextView disciple_gauge_text;

    private RelativeLayout family_names;
    private ImageView family_names_image;
    private TextView family_names_text;

    private RelativeLayout character_classic;
    private ImageView character_classic_image;
    private TextView character_classic_text;

    private RelativeLayout thousand_character;
    private ImageView thousand_character_image;
    private TextView thousand_character_text;

    /**
     * Root view returned by onCreateView; findById looks every tile up inside it, so it must be
     * set before onActivityCreated runs.
     */
    private View view;
    /**
     * Written by getCourse on the worker thread and read by updateView on the main thread once the
     * handler delivers code 1; onDestroy clears it and sets it to null.
     */
    private List<Course> courseList;
    /**
     * Created in onActivityCreated before the thread starts, because getCourse posts every outcome
     * through it.
     */
    private MyHandler handler;
    /**
     * Page position from the arguments, used here only to build the tags of the three top-row
     * tiles.
     */
    private int fragmentNum;
    private static final String ARG_POSITION = "position";
    private String categoryId;
    /**
     * Set again on every click; the cast needs the host activity to be an
     * InfantIntelligenceActivity, otherwise it throws ClassCastException.
     */
    InfantIntelligenceActivity infant;

    @Override
    public String getFragmentName() {
        return getClass().getName();
    }

    /**
     * _context is not used; position and id go into the arguments Bundle under "position" and
     * "id", where onCreate reads them back, so the values also survive when the framework
     * recreates the fragment.
     */
    public static ChineseClassicsFragment newInstance(Context _context, int position, String id) {
        ChineseClassicsFragment f = new ChineseClassicsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("id", id);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent and kept in view so that findById can search it later.
        view = inflater.inflate(R.layout.chinese_classics_fragment, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseList = new ArrayList<Course>();
        // getArguments is only non-null when the fragment was built through newInstance or given
        // arguments some other way; without them this line throws NullPointerException.
        fragmentNum = getArguments().getInt(ARG_POSITION);
        categoryId = getArguments().getString("id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findById must run before setListener, which dereferences every tile field; the handler
        // must exist before the thread starts, since getCourse uses it at once.
        findById();
        setListener(this);
        handler = new MyHandler(this);
        // Each call to onActivityCreated starts a new thread and so sends a new request.
        new Thread(this).start();
    }

    /**
     * Looks up the seven tiles, each a RelativeLayout holding an ImageView and a TextView; the
     * TextView later carries the course id as its tag.
     */
    protected void findById() {
        children_poetry_image = (ImageView) view.findViewById(R.id.chinese_classics_children_poetry_image);
        children_poetry_text = (TextView) view.findViewById(R.id.chinese_classics_children_poetry_text);
        children_poetry = (RelativeLayout) view.findViewById(R.id.chinese_classics_children_poetry);
        // Tag is class name plus position, e.g. "com.welsanor.fragment.ChineseClassicsFragment0" for
        // position 0. Only the three top-row tiles get it.
        children_poetry.setTag(getFragmentName() + fragmentNum);
        monte_carlo_image = (ImageView) view.findViewById(R.id.chinese_classics_monte_carlo_image);
        monte_carlo_text = (TextView) view.findViewById(R.id.chinese_classics_monte_carlo_text);
        monte_carlo = (RelativeLayout) view.findViewById(R.id.chinese_classics_monte_carlo);
        monte_carlo.setTag(getFragmentName() + fragmentNum);
        analects_image = (ImageView) view.findViewById(R.id.chinese_classics_analects_image);
        analects_text = (TextView) view.findViewById(R.id.chinese_classics_analects_text);
        analects = (RelativeLayout) view.findViewById(R.id.chinese_classics_analects);
        analects.setTag(getFragmentName() + fragmentNum);
        disciple_gauge_image = (ImageView) view.findViewById(R.id.chinese_classics_disciple_gauge_image);
        disciple_gauge_text = (TextView) view.findViewById(R.id.chinese_classics_disciple_gauge_text);
        disciple_gauge = (RelativeLayout) view.findViewById(R.id.chinese_classics_disciple_gauge);
        family_names_image = (ImageView) view.findViewById(R.id.chinese_classics_family_names_image);
        family_names_text = (TextView) view.findViewById(R.id.chinese_classics_family_names_text);
        family_names = (RelativeLayout) view.findViewById(R.id.chinese_classics_family_names);
        character_classic_image = (ImageView) view.findViewById(R.id.chinese_classics_image);
        character_classic_text = (TextView) view.findViewById(R.id.chinese_classics_text);
        character_classic = (RelativeLayout) view.findViewById(R.id.chinese_classics_character_classic);
        thousand_character_image = (ImageView) view.findViewById(R.id.chinese_classics_thousand_character_image);
        thousand_character_text = (TextView) view.findViewById(R.id.chinese_classics_thousand_character_text);
        thousand_character = (RelativeLayout) view.findViewById(R.id.chinese_classics_thousand_character);
    }

    /**
     * Builds the D-pad focus map for a two-row grid, with a top row of children_poetry,
     * monte_carlo and analects and a bottom row of disciple_gauge, family_names, character_classic
     * and thousand_character. Down from analects leads to thousand_character, and up from both
     * character_classic and thousand_character leads to analects. Directions with no explicit id
     * fall back to Android's default focus search.
     */
    protected void setListener(View.OnClickListener listener) {
        children_poetry.setNextFocusRightId(R.id.chinese_classics_monte_carlo);
        children_poetry.setNextFocusDownId(R.id.chinese_classics_disciple_gauge);
        monte_carlo.setNextFocusRightId(R.id.chinese_classics_analects);
        monte_carlo.setNextFocusDownId(R.id.chinese_classics_family_names);
        monte_carlo.setNextFocusLeftId(R.id.chinese_classics_children_poetry);
        analects.setNextFocusDownId(R.id.chinese_classics_thousand_character);
        analects.setNextFocusLeftId(R.id.chinese_classics_monte_carlo);
        disciple_gauge.setNextFocusRightId(R.id.chinese_classics_family_names);
        disciple_gauge.setNextFocusUpId(R.id.chinese_classics_children_poetry);
        family_names.setNextFocusRightId(R.id.chinese_classics_character_classic);
        family_names.setNextFocusUpId(R.id.chinese_classics_monte_carlo);
        family_names.setNextFocusLeftId(R.id.chinese_classics_disciple_gauge);
        character_classic.setNextFocusRightId(R.id.chinese_classics_thousand_character);
        character_classic.setNextFocusUpId(R.id.chinese_classics_analects);
        character_classic.setNextFocusLeftId(R.id.chinese_classics_family_names);
        thousand_character.setNextFocusUpId(R.id.chinese_classics_analects);
        thousand_character.setNextFocusLeftId(R.id.chinese_classics_character_classic);

        // Every tile gets the same listener; onActivityCreated passes this fragment, so all clicks
        // reach onClick.
        children_poetry.setOnClickListener(listener);
        monte_carlo.setOnClickListener(listener);
        analects.setOnClickListener(listener);
        disciple_gauge.setOnClickListener(listener);
        family_names.setOnClickListener(listener);
        character_classic.setOnClickListener(listener);
        thousand_character.setOnClickListener(listener);
    }

    /**
     * Every case reads the title from the tile's TextView text and the course id from that
     * TextView's tag. The tag stays null until updateView has matched a course to that tile, so an
     * early click sends a null courseId.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        infant = (InfantIntelligenceActivity) getActivity();
        // moduleId comes from the host activity, not from this fragment's arguments.
        intent.putExtra("moduleId", infant.moduleId);
        switch (v.getId()) {
            case R.id.chinese_classics_children_poetry:
                String children_poetry_titleString = children_poetry_text.getText().toString();
                String idString = (String) children_poetry_text.getTag();
                intent.putExtra("courseId", idString);
                intent.putExtra("title", children_poetry_titleString);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.chinese_classics_monte_carlo:
                String titleString = monte_carlo_text.getText().toString();
                String idString1 = (String) monte_carlo_text.getTag();
                intent.putExtra("courseId", idString1);
                intent.putExtra("title", titleString);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.chinese_classics_analects:
                String titleString1 = analects_text.getText().toString();
                String idString2 = (String) analects_text.getTag();
                intent.putExtra("courseId", idString2);
                intent.putExtra("title", titleString1);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.chinese_classics_disciple_gauge:
                String titleString3 = disciple_gauge_text.getText().toString();
                String idString3 = (String) disciple_gauge_text.getTag();
                intent.putExtra("courseId", idString3);
                intent.putExtra("title", titleString3);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.chinese_classics_family_names:
                String titleString4 = family_names_text.getText().toString();
                String idString4 = (String) family_names_text.getTag();
                intent.putExtra("courseId", idString4);
                intent.putExtra("title", titleString4);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.chinese_classics_character_classic:
                String titleString5 = character_classic_text.getText().toString();
                String idString5 = (String) character_classic_text.getTag();
                intent.putExtra("courseId", idString5);
                intent.putExtra("title", titleString5);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.chinese_classics_thousand_character:
                String titleString6 = thousand_character_text.getText().toString();
                String idString6 = (String) thousand_character_text.getTag();
                intent.putExtra("courseId", idString6);
                intent.putExtra("title", titleString6);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
        }
    }

    /**
     * Puts initial focus on the top-left tile, where the focus map begins.
     */
    @Override
    public void requestInitFocus() {
        super.requestInitFocus();
        this.children_poetry.requestFocus();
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
        // Runs on the worker thread. It sends MyHandler 1 when the server code is 200 and the list
        // was parsed, and the server's own code for any other reply. It sends -2 for a JSON error
        // and -3 for a timeout or any other exception. SocketTimeoutException and JSONException
        // must be caught before Exception, because Java rejects a catch of a subclass placed after
        // its superclass.
        try {
            // A TreeMap keeps the parameters sorted by key, so they are ordered categoryid,
            // companyid, nums whatever order they are put in.
            Map<String, String> map = new TreeMap<String, String>();
            map.put("companyid", "2");
            // String concatenation turns a null categoryId into the text "null" rather than
            // failing.
            map.put("categoryid", categoryId + "");
            map.put("nums", ConfigInfo.NUM + "");
            String s = SendHttpPostUtil.postBody("http://tv.courses.example/index.php/Api2/Course/getCourse", map);
            Message msg = handler.obtainMessage();
            JSONObject object = new JSONObject(s);
            // For example, a reply with code 404 keeps what = 404 and reaches the handler's
            // default branch, which shows the server's msg text. A server code of -1, -2 or -3
            // instead triggers those fixed branches.
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                courseList = Course.getListCourse(s, courseList, categoryId);
                // 200 is remapped to 1 so that the handler's case 1 calls updateView.
                msg.what = 1;
            }
            // If the reply has no "msg" field, getString throws JSONException and the handler
            // receives -2, even though courseList may already have been replaced above.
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

    /**
     * Static and holding only a WeakReference, so a pending message does not keep the fragment
     * alive. It is built with the no-argument Handler constructor on the main thread in
     * onActivityCreated, which binds it to the main looper, so handleMessage can touch views.
     */
    private static class MyHandler extends Handler {
        WeakReference<ChineseClassicsFragment> mFragment;

        MyHandler(ChineseClassicsFragment fragment) {
            mFragment = new WeakReference<ChineseClassicsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChineseClassicsFragment fragment = mFragment.get();
            // The fragment may be gone or detached before the request finishes
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // Apart from server codes, the shown code only sends 1, -2 and -3; case -1 runs only
            // when the server itself replies with code -1, and it hides all seven tiles.
            switch (msg.what) {
                case 1:
                    fragment.updateView();
                    break;
                case -1:
                    fragment.children_poetry.setVisibility(View.GONE);
                    fragment.monte_carlo.setVisibility(View.GONE);
                    fragment.analects.setVisibility(View.GONE);
                    fragment.disciple_gauge.setVisibility(View.GONE);
                    fragment.family_names.setVisibility(View.GONE);
                    fragment.character_classic.setVisibility(View.GONE);
                    fragment.thousand_character.setVisibility(View.GONE);
                    break;
                case -2:
                    fragment.showToast(fragment.getActivity().getString(R.string.data_exception));
                    break;
                case -3:
                    fragment.showToast(fragment.getActivity().getString(R.string.network_anomaly));
                    break;
                default:
                    // msg.obj is set on every path that can reach this branch, since such codes
                    // come only from a parsed reply.
                    fragment.showToast(msg.obj + "");
                    break;
            }
        }
    }

    /**
     * Matches each course against seven fixed titles by substring of its name, testing them in a
     * fixed order. Only the first matching branch runs, so a name containing two titles fills only
     * the earlier tile. A later course matching the same title overwrites the tile's id, and
     * courses matching none are skipped. Each tile shows the fixed title rather than course.name.
     * An exception, such as a null name, stops the loop, so later courses are not applied.
     */
    private void updateView() {
        try {
            for (int i = 0; i < courseList.size(); i++) {
                Course course = courseList.get(i);
                if (course.name.contains("儿童唐诗")) {
                    children_poetry_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.ertongtangshi));
                    children_poetry_text.setText("儿童唐诗");
                    children_poetry_text.setTag(course.id);
                } else if (course.name.contains("增广贤文")) {
                    monte_carlo_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.zengguangxianwem));
                    monte_carlo_text.setText("增广贤文");
                    monte_carlo_text.setTag(course.id);
                } else if (course.name.contains("论语")) {
                    analects_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.lunyu));
                    analects_text.setText("论语");
                    analects_text.setTag(course.id);
                } else if (course.name.contains("弟子规")) {
                    disciple_gauge_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.dizigui));
                    disciple_gauge_text.setText("弟子规");
                    disciple_gauge_text.setTag(course.id);
                } else if (course.name.contains("百家姓")) {
                    family_names_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.baijiaxing));
                    family_names_text.setText("百家姓");
                    family_names_text.setTag(course.id);
                } else if (course.name.contains("三字经")) {
                    character_classic_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.sanzijing));
                    character_classic_text.setText("三字经");
                    character_classic_text.setTag(course.id);
                } else if (course.name.contains("千字文")) {
                    thousand_character_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.qianwenzi));
                    thousand_character_text.setText("千字文");
                    thousand_character_text.setTag(course.id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setImageResource(0) clears each tile's drawable, since 0 is not a valid resource id. The
     * list is emptied and dropped before the superclass runs.
     */
    @Override
    public void onDestroy() {
        family_names_image.setImageResource(0);
        character_classic_image.setImageResource(0);
        thousand_character_image.setImageResource(0);
        analects_image.setImageResource(0);
        disciple_gauge_image.setImageResource(0);
        monte_carlo_image.setImageResource(0);
        children_poetry_image.setImageResource(0);
        if (courseList != null) {
            courseList.clear();
        }
        categoryId = null;
        courseList = null;
        super.onDestroy();
    }
}
