/*
 * Shows five fixed tiles on a TV screen and fills them with safety courses fetched from the course
 * service. onActivityCreated looks up the views and sets up D-pad focus and click handling. It
 * then starts a thread whose run calls getCourse, which sends a status code to handler. On
 * success, handler scans courseList, gives each matching tile a label and icon, and stores the
 * course id in the tile's TextView tag. onClick reads that title and id back and opens
 * CourseDetailActivity with the host activity's moduleId; courseList is written on the fetch
 * thread and read on handler's thread.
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
 * Runnable lets the fragment itself be the body of the fetch thread started in onActivityCreated,
 * and View.OnClickListener is the one listener that setListener gives to every tile.
 */
public class SafetyKnowledgeFragment extends BaseFragment implements View.OnClickListener, Runnable {//安全知识

    private View view;
    private static final String ARG_POSITION = "position";
    /**
     * Tab position from the arguments; it is appended to the fragment name to build the tag on
     * three of the tiles.
     */
    private int fragmentNum;
    private RelativeLayout family_names, proverbs, disciple_gauge, idiom_story, character_story;
    private ImageView family_names_image, proverbs_image, disciple_gauge_image, idiom_story_image,
            character_story_image;
    private TextView family_names_text, proverbs_text, disciple_gauge_text, idiom_story_text, character_story_text;// 图片标题
    /**
     * Replaced by the parsed server result on the fetch thread, iterated by handler case 1, and
     * cleared and set to null in onDestroy.
     */
    private List<Course> courseList;
    /**
     * Set by casting the host activity on each click; the cast throws ClassCastException if the
     * fragment sits in any other activity.
     */
    InfantIntelligenceActivity infant;
    /**
     * 分类id数据
     */
    private String categoryId;
    /**
     * Scratch state that every click rewrites: intent is built afresh, and text and id hold the
     * title and course id of the tile clicked last.
     */
    private Intent intent;
    String text;
    String id;

    @Override
    public String getFragmentName() {
        return this.getClass().getName();
    }

    //newInstance constructor for creating fragment with arguments
    public static SafetyKnowledgeFragment newInstance(Context _context, int position, String id) {//id是分类id
        // Position and category id go into the argument Bundle, which the framework keeps when it
        // re-creates the fragment, so onCreate reads them from there.
        SafetyKnowledgeFragment f = new SafetyKnowledgeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("id", id);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in view because findById looks up every tile under it.
        view = inflater.inflate(R.layout.safety_knowledge_fragment, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // courseList starts empty so Course.getListCourse has a list to fill. getArguments() is
        // null unless arguments were set, so a fragment not built by newInstance fails here.
        courseList = new ArrayList<Course>();
        fragmentNum = getArguments().getInt(ARG_POSITION);
        categoryId = getArguments().getString("id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: findById assigns the tile fields that setListener and later handler
        // dereference. The fetch thread starts last, so a fast reply cannot reach handler before
        // the views exist.
        findById();
        setListener(this);
        new Thread(this).start();
    }

    /**
     * Each tile is a RelativeLayout holding an ImageView and a TextView. The TextView's tag later
     * carries the course id, while the layout's own tag holds the name-plus-position string.
     */
    protected void findById() {
        character_story_image = (ImageView) view.findViewById(R.id.safety_character_story_image);
        character_story_text = (TextView) view.findViewById(R.id.safety_character_story_text);
        character_story = (RelativeLayout) view.findViewById(R.id.safety_character_story);
        // Tag is the fully qualified class name plus the position, e.g.
        // "com.welsanor.fragment.SafetyKnowledgeFragment2" for position 2.
        character_story.setTag(getFragmentName() + fragmentNum);

        idiom_story_image = (ImageView) view.findViewById(R.id.safety_idiom_story_image);
        idiom_story_text = (TextView) view.findViewById(R.id.safety_idiom_story_text);
        idiom_story = (RelativeLayout) view.findViewById(R.id.safety_idiom_story);
        idiom_story.setTag(getFragmentName() + fragmentNum);

        proverbs_image = (ImageView) view.findViewById(R.id.safety_proverbs_image);
        proverbs_text = (TextView) view.findViewById(R.id.safety_proverbs_text);
        proverbs = (RelativeLayout) view.findViewById(R.id.safety_proverbs);
        proverbs.setTag(getFragmentName() + fragmentNum);

        disciple_gauge_image = (ImageView) view.findViewById(R.id.safety_disciple_gauge_image);
        disciple_gauge_text = (TextView) view.findViewById(R.id.safety_disciple_gauge_text);
        disciple_gauge = (RelativeLayout) view.findViewById(R.id.safety_disciple_gauge);

        family_names_image = (ImageView) view.findViewById(R.id.safety_family_names_image);
        family_names_text = (TextView) view.findViewById(R.id.safety_family_names_text);
        family_names = (RelativeLayout) view.findViewById(R.id.safety_family_names);

    }

    protected void setListener(View.OnClickListener l) {
        // Explicit D-pad neighbours arrange the tiles as a top row of character_story, idiom_story
        // and proverbs over a bottom row of disciple_gauge and family_names. For example, Down
        // from idiom_story lands on disciple_gauge and Up from family_names returns to proverbs.
        character_story.setNextFocusRightId(R.id.safety_idiom_story);
        character_story.setNextFocusDownId(R.id.safety_disciple_gauge);

        idiom_story.setNextFocusRightId(R.id.safety_proverbs);
        idiom_story.setNextFocusDownId(R.id.safety_disciple_gauge);
        idiom_story.setNextFocusLeftId(R.id.safety_character_story);

        proverbs.setNextFocusDownId(R.id.safety_family_names);
        proverbs.setNextFocusLeftId(R.id.safety_idiom_story);

        disciple_gauge.setNextFocusRightId(R.id.safety_family_names);
        disciple_gauge.setNextFocusUpId(R.id.safety_idiom_story);

        family_names.setNextFocusUpId(R.id.safety_proverbs);
        family_names.setNextFocusLeftId(R.id.safety_disciple_gauge);

        // All five tiles share one listener, so onClick tells them apart by view id.
        character_story.setOnClickListener(l);
        proverbs.setOnClickListener(l);
        idiom_story.setOnClickListener(l);
        disciple_gauge.setOnClickListener(l);
        family_names.setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        // moduleId is read from the host InfantIntelligenceActivity, so each click needs that
        // host.
        intent = new Intent(getActivity(), CourseDetailActivity.class);
        infant = (InfantIntelligenceActivity) getActivity();
        intent.putExtra("moduleId", infant.moduleId);
        switch (v.getId()) {

            // Title and course id come from whatever handler case 1 wrote into the tile's
            // TextView. Before data arrives, or if no course matched this tile, the text is what
            // the layout set and the tag is null, and that null is sent as courseId.
            case R.id.safety_character_story:
                text = character_story_text.getText().toString();
                id = (String) character_story_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.safety_idiom_story:
                text = idiom_story_text.getText().toString();
                id = (String) idiom_story_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.safety_proverbs:
                text = proverbs_text.getText().toString();
                id = (String) proverbs_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.safety_disciple_gauge:
                text = disciple_gauge_text.getText().toString();
                id = (String) disciple_gauge_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.safety_family_names:
                text = family_names_text.getText().toString();
                id = (String) family_names_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
        }
    }

    @Override
    public void requestInitFocus() {
        super.requestInitFocus();
        // character_story is the top-left tile in the focus map, so initial focus starts there.
        character_story.requestFocus();
    }

    @Override
    public void requestInitLastFocus() {
        super.requestInitLastFocus();
    }

    /**
     * Runs on the fetch thread and never touches views; every outcome reaches handler as a Message
     * whose what field picks the branch. The codes are 1 for a parsed 200 reply, the server's own
     * code otherwise, -2 for malformed JSON, and -3 for a timeout or any other failure.
     */
    private void getCourse() {
        try {
            // TreeMap keeps the parameters in key order: categoryid, companyid, nums. A null
            // categoryId is sent as the text null because of the string concatenation.
            Map<String, String> map = new TreeMap<String, String>();
            map.put("companyid", "2");
            map.put("categoryid", "" + categoryId);
            map.put("nums", "" + ConfigInfo.NUM);
            String response = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/getCourse", map);
            Message msg = new Message();
            JSONObject object = new JSONObject(response);
            // The server code is reused as the message code, so a server reply of -1, -2 or -3
            // selects the same handler branches as the local error codes.
            msg.what = object.getInt("code");
            if (msg.what == 200) {
                // courseList is replaced before msg is read. If the reply lacks a msg field, the
                // list is already updated, getString throws JSONException, and handler gets -2
                // instead of 1.
                courseList = Course.getListCourse(response, courseList, categoryId);
                msg.what = 1;
            }
            msg.obj = object.getString("msg");
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Timeouts and every other non-JSON failure both map to -3, so handler shows the same
            // network toast for either.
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

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it uses the
     * looper of the thread that constructs the fragment; handleMessage runs there, not on the
     * fetch thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may be detached before the request finishes
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Only reached when the server itself returns code -1; it hides every tile and the
                // character_story label.
                case -1:
                    character_story.setVisibility(View.GONE);
                    character_story_text.setVisibility(View.GONE);
                    proverbs.setVisibility(View.GONE);
                    idiom_story.setVisibility(View.GONE);
                    disciple_gauge.setVisibility(View.GONE);
                    family_names.setVisibility(View.GONE);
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
                    try {
                        // Each course name is matched by substring against five fixed labels, and
                        // the first matching label in the if-chain wins. A later course matching
                        // the same label overwrites that tile's text and tag, and courses matching
                        // no label are ignored; a label inside a longer title still matches.
                        for (int i = 0; i < courseList.size(); i++) {
                            Course course = courseList.get(i);
                            if (course.name.indexOf("平安出行") > -1) {
                                character_story_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.pinganchuxing_ico));
                                character_story_text.setText("平安出行");
                                // The course id is stored on the TextView, not the RelativeLayout,
                                // and onClick reads it back from there.
                                character_story_text.setTag(course.id);

                            } else if (course.name.indexOf("校园安全") > -1) {
                                disciple_gauge_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.xiaoyuananquan_ico));
                                disciple_gauge_text.setText("校园安全");
                                disciple_gauge_text.setTag(course.id);

                            } else if (course.name.indexOf("卫生健康") > -1) {
                                idiom_story_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.weishengyujiankang_ico));
                                idiom_story_text.setText("卫生健康");
                                idiom_story_text.setTag(course.id);

                            } else if (course.name.indexOf("预防溺水") > -1) {
                                proverbs_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.yufangnishui_ico));
                                proverbs_text.setText("预防溺水");
                                proverbs_text.setTag(course.id);

                            } else if (course.name.indexOf("逃离火灾") > -1) {
                                family_names_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.yuanlihuozai_ico));
                                family_names_text.setText("逃离火灾");
                                family_names_text.setTag(course.id);

                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as a course with a null name, is printed and ends
                        // the loop, so the remaining courses are not applied.
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Any other code, such as a non-200 server code, shows the server's msg text
                    // when one was attached.
                    if (msg.obj != null) showToast(msg.obj + "");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // A late message finds the fragment detached and is dropped.
        if (courseList != null) courseList.clear();
        // Releases the parsed list and category id; the fetch thread is not stopped here.
        categoryId = null;
        courseList = null;
        super.onDestroy();
    }

    @Override
    public void run() {
        // Thread body: one fetch for each activity creation.
        getCourse();
    }
}
