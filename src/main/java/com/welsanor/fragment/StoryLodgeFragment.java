/*
 * Shows seven story-category tiles on a D-pad-driven screen and fills them from a course list
 * fetched over HTTP. After the activity is created, the fragment looks up its views, links focus
 * and clicks, and starts a thread whose run calls getCourse. That thread posts a Message to
 * handler, which runs on the fragment's thread and either shows a toast or calls updateView.
 * updateView matches each course name to a tile and stores the course id as a tag, which onClick
 * reads back to open CourseDetailActivity along with the host activity's moduleId. onCreate reads
 * its position and category id from the arguments bundle, so instances must come from newInstance.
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
 * The fragment is its own Runnable, so the same instance is the body of the loading thread started
 * in onActivityCreated; run itself touches no views and hands results to handler.
 */
public class StoryLodgeFragment extends BaseFragment implements View.OnClickListener,Runnable{
    private static final String ARG_POSITION = "position";
    private View view;
    private int fragmentNum;
    private ImageView children_poetry_image, monte_carlo_image, analects_image,
            disciple_gauge_image, family_names_image, character_classic_image,
            thousand_character_image;
    private TextView children_poetry_text,monte_carlo_text, analects_text,
            disciple_gauge_text, family_names_text,character_classic_text,
            thousand_character_text;
    private RelativeLayout children_poetry,monte_carlo, analects,
            disciple_gauge, family_names, character_classic,
            thousand_character;
    /**
     * Read from the "id" argument; sent to the server as categoryid and passed to
     * Course.getListCourse.
     */
    private String categoryId;
    /**
     * Created empty in onCreate, replaced on the loading thread by getCourse, and read on the main
     * thread by updateView once the success message arrives; set to null in onDestroy.
     */
    private List<Course> courseList;
    String text;// 点击的课程名称
    String id; // 点击的课程ID
    /**
     * Holds the host activity cast in onClick, so the fragment must sit in an
     * InfantIntelligenceActivity or the cast throws ClassCastException.
     */
    InfantIntelligenceActivity infant;
    @Override
    public String getFragmentName() {
        return this.getClass().getName();
    }

    /**
     * Packs position under ARG_POSITION and the category id under "id"; onCreate reads both back
     * with the same keys.
     */
    public static StoryLodgeFragment newInstance(Context _context, int position,String id) {
        StoryLodgeFragment f = new StoryLodgeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("id",id);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.story_lodge_fragment, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseList = new ArrayList<>();
        // fragmentNum only feeds the tile tags built in findById.
        fragmentNum = getArguments().getInt(ARG_POSITION);
        categoryId = getArguments().getString("id");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findById();
        setListener(this);
        // The thread starts after findById, so the tile views already exist when the handler's
        // updateView may run.
        new Thread(this).start();
    }

    protected void findById() {
        children_poetry_image = (ImageView) view.findViewById(R.id.story_children_poetry_image);
        children_poetry_text = (TextView) view.findViewById(R.id.story_children_poetry_text);
        children_poetry = (RelativeLayout) view.findViewById(R.id.story_children_poetry);
        // The container's tag is the fragment's class name with the position appended, e.g.
        // position 2 gives the class name followed by "2".
        children_poetry.setTag(getFragmentName() + fragmentNum);
        monte_carlo_image = (ImageView) view.findViewById(R.id.story_monte_carlo_image);
        monte_carlo_text = (TextView) view.findViewById(R.id.story_monte_carlo_text);
        monte_carlo = (RelativeLayout) view.findViewById(R.id.story_monte_carlo);
        monte_carlo.setTag(getFragmentName() + fragmentNum);
        analects_image = (ImageView) view.findViewById(R.id.story_analects_image);
        analects_text = (TextView) view.findViewById(R.id.story_analects_text);
        analects = (RelativeLayout) view.findViewById(R.id.story_analects);
        analects.setTag(getFragmentName() + fragmentNum);
        disciple_gauge_image = (ImageView) view.findViewById(R.id.story_disciple_gauge_image);
        disciple_gauge_text = (TextView) view.findViewById(R.id.story_disciple_gauge_text);
        disciple_gauge = (RelativeLayout) view.findViewById(R.id.story_disciple_gauge);
        family_names_image = (ImageView) view.findViewById(R.id.story_family_names_image);
        family_names_text = (TextView) view.findViewById(R.id.story_family_names_text);
        family_names = (RelativeLayout) view.findViewById(R.id.story_family_names);
        character_classic_image = (ImageView) view.findViewById(R.id.story_character_classic_image);
        character_classic_text = (TextView) view.findViewById(R.id.story_character_classic_text);
        character_classic = (RelativeLayout) view.findViewById(R.id.story_character_classic);
        thousand_character_image = (ImageView) view.findViewById(R.id.story_thousand_character_image);
        thousand_character_text = (TextView) view.findViewById(R.id.story_thousand_character_text);
        thousand_character = (RelativeLayout) view.findViewById(R.id.story_thousand_character);
    }

    /**
     * Explicit focus ids make the D-pad move over a grid of three upper tiles (children_poetry,
     * monte_carlo, analects) and four lower ones (disciple_gauge, family_names, character_classic,
     * thousand_character); down goes from each upper tile to disciple_gauge, family_names and
     * thousand_character in turn, and both character_classic and thousand_character go up to
     * analects.
     */
    protected void setListener(View.OnClickListener listener) {
        //设置焦点读找 以及点击事件
        //人物故事
        children_poetry.setNextFocusRightId(R.id.story_monte_carlo);
        children_poetry.setNextFocusDownId(R.id.story_disciple_gauge);
        //成语故事
        monte_carlo.setNextFocusRightId(R.id.story_analects);
        monte_carlo.setNextFocusDownId(R.id.story_family_names);
        monte_carlo.setNextFocusLeftId(R.id.story_children_poetry);
        //谚语故事
        analects.setNextFocusDownId(R.id.story_thousand_character);
        analects.setNextFocusLeftId(R.id.story_monte_carlo);
        //笑话故事
        disciple_gauge.setNextFocusRightId(R.id.story_family_names);
        disciple_gauge.setNextFocusUpId(R.id.story_children_poetry);
        //童话故事
        family_names.setNextFocusRightId(R.id.story_character_classic);
        family_names.setNextFocusUpId(R.id.story_monte_carlo);
        family_names.setNextFocusLeftId(R.id.story_disciple_gauge);
        //伊索寓言
        character_classic.setNextFocusRightId(R.id.story_thousand_character);
        character_classic.setNextFocusUpId(R.id.story_analects);
        character_classic.setNextFocusLeftId(R.id.story_family_names);
        //一千零一夜
        thousand_character.setNextFocusUpId(R.id.story_analects);
        thousand_character.setNextFocusLeftId(R.id.story_character_classic);

        // All seven tiles share one listener; the fragment passes itself, so clicks arrive in
        // onClick.
        children_poetry.setOnClickListener(listener);
        monte_carlo.setOnClickListener(listener);
        analects.setOnClickListener(listener);
        disciple_gauge.setOnClickListener(listener);
        family_names.setOnClickListener(listener);
        character_classic.setOnClickListener(listener);
        thousand_character.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // The moduleId extra comes from the host activity's field and is the same for every tile.
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        infant = (InfantIntelligenceActivity) getActivity();
        intent.putExtra("moduleId", infant.moduleId);
        // Each case sends the tile's label as the title and the tile TextView's tag as courseId;
        // that tag is set only by updateView, so a tile that no course matched has not been given
        // an id by this class.
        switch (v.getId()) {
            case R.id.story_children_poetry:
                //人物故事
                text = children_poetry_text.getText().toString();
                id = (String) children_poetry_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.story_monte_carlo:
                //成语故事
                text = monte_carlo_text.getText().toString();
                id = (String) monte_carlo_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.story_analects:
                //谚语故事
                text = analects_text.getText().toString();
                id = (String) analects_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.story_disciple_gauge:
                //笑话故事
                text = disciple_gauge_text.getText().toString();
                id = (String) disciple_gauge_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.story_family_names:
                //童话故事
                text = family_names_text.getText().toString();
                id = (String) family_names_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.story_character_classic:
                //伊索寓言
                text = character_classic_text.getText().toString();
                id = (String) character_classic_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
            case R.id.story_thousand_character:
                //一千零一夜
                text = thousand_character_text.getText().toString();
                id = (String) thousand_character_text.getTag();
                intent.putExtra("courseId", id);
                intent.putExtra("title", text);
                PhoneUtils.startActivity(getActivity(), intent);
                break;
        }
    }
    @Override
    public void requestInitFocus() {
        super.requestInitFocus();
        // Initial focus goes to the top-left tile, the start of the focus grid built in
        // setListener.
        children_poetry.requestFocus();
    }

    @Override
    public void requestInitLastFocus() {
        super.requestInitLastFocus();
    }

    //获取课程列表
    private void getCourse() {
        try {
            // A TreeMap iterates its keys in sorted order, here categoryid, companyid, nums.
            Map<String, String> map = new TreeMap<>();
            map.put("companyid", "2");
            // Appending "" turns a null categoryId into the text "null".
            map.put("categoryid", categoryId + "");
            map.put("nums", ConfigInfo.NUM + "");
            String str = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Course/getCourse", map);
            Message msg = new Message();
            JSONObject jsonObject = new JSONObject(str);
            // what first holds the server's code; only 200 is rewritten to 1, the handler's
            // success case, while any other code such as 404 passes through unchanged to the
            // handler's default branch, which toasts the server's message.
            msg.what = jsonObject.getInt("code");
            if (msg.what == 200) {
                // The list is parsed and stored before sendMessage, so updateView sees the new
                // list when the success message is handled.
                courseList = Course.getListCourse(str, courseList, categoryId);
                msg.what = 1;
            }
            // getString throws JSONException if "msg" is missing, which skips sendMessage and
            // sends -2 instead, even after a successful parse.
            msg.obj = jsonObject.getString("msg");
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

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so messages
     * from the loading thread are handled there, where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may be detached before the request finishes
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -3:
                    //网络异常
                    showToast(getActivity().getString(R.string.network_anomaly));
                    break;
                case -2:
                    //数据异常
                    showToast(getActivity().getString(R.string.data_exception));
                    break;
                case -1:
                    //无数据
                    showToast(getActivity().getString(R.string.no_data));
                    break;
                case 1:
                    //请求数据成功
                    updateView();
                    break;

                default:
                    // The text "null" is skipped as well as a null object, since a JSON null
                    // message can come back from getString as that text.
                    if (msg.obj != null && !"null".equals(msg.obj)) {
                        showToast(msg.obj + "");
                    }
                    break;
            }
        }

    };

    /**
     * Courses are checked in list order and each goes to the first tile whose keyword its name
     * contains; a name with none of the keywords changes nothing, and a later course with the same
     * keyword overwrites an earlier tile's id.
     */
    private void updateView() {
        //将解析后的数据显示在相对于的视图上

        try {
            for (int i = 0; i < courseList.size(); i++) {
                Course course = courseList.get(i);
                // A null name throws here; the catch below then ends the loop, leaving tiles
                // already filled in place and the rest unchanged.
                if (course.name.contains("人物故事")) {
                    children_poetry_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.renwugushi_ico));
                    children_poetry_text.setText("人物故事");
                    // The course id kept in the tag is what onClick sends as courseId.
                    children_poetry_text.setTag(course.id);
                } else if (course.name.contains("成语故事")) {
                    monte_carlo_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.chengyugushi_ico));
                    monte_carlo_text.setText("成语故事");
                    monte_carlo_text.setTag(course.id);
                } else if (course.name.contains("谚语故事")) {
                    analects_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.yanyugushi_ico));
                    analects_text.setText("谚语故事");
                    analects_text.setTag(course.id);
                } else if (course.name.contains("笑话故事")) {
                    disciple_gauge_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.xiaohuagushi_ico));
                    disciple_gauge_text.setText("笑话故事");
                    disciple_gauge_text.setTag(course.id);
                } else if (course.name.contains("童话故事")) {
                    family_names_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.tonghuagushi_ico));
                    family_names_text.setText("童话故事");
                    family_names_text.setTag(course.id);
                } else if (course.name.contains("伊索寓言")) {
                    character_classic_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.yisuoyuyan_ico));
                    character_classic_text.setText("伊索寓言");
                    character_classic_text.setTag(course.id);
                } else if (course.name.contains("一千零一夜")) {
                    thousand_character_image.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.yiqianlingyiye_ico));
                    thousand_character_text.setText("一千零一夜");
                    thousand_character_text.setTag(course.id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // The list is emptied and dropped with the category id; a late message from the loading
        // thread is then stopped by the handler's getActivity check once the fragment is detached.
        if (courseList != null) {
            courseList.clear();
        }

        categoryId = null;
        courseList = null;
        super.onDestroy();
    }

    @Override
    public void run() {
        // Runs on the thread started in onActivityCreated, so the blocking HTTP call in getCourse
        // stays off the main thread.
        getCourse();
    }
}
