/*
 * Shows five tiles of children's song categories and opens the chosen category's course details.
 * onCreate reads the position and category id from the arguments. onActivityCreated binds the tile
 * views, sets D-pad focus and click handling, then starts a thread that runs run() and
 * getCourse(). getCourse posts the category request and sends the outcome to MyHandler, which runs
 * initView on the main thread. initView stores each matched course's id as a tag on a tile's text
 * view, and onClick reads that tag to launch the detail screen.
 */
package com.welsanor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PhoneUtils;
import utils.SendHttpPostUtil;

/**
 * The fragment is its own Runnable, so the thread started in onActivityCreated runs getCourse
 * through run().
 */
public class ChildrenSongsFragment extends BaseFragment implements
		OnClickListener, Runnable {
	private static final String ARG_POSITION = "position";
	private int fragmentNum;
	private View view;
	private RelativeLayout character_story, proverbs, idiom_story,
			disciple_gauge, family_names;
	private ImageView character_story_image, idiom_story_image,
			proverbs_image, disciple_gauge_image, family_names_image;
	private TextView character_story_text, idiom_story_text, proverbs_text,
			disciple_gauge_text, family_names_text;
	/**
	 * Created in onCreate, before onActivityCreated starts the request thread that sends messages
	 * to it.
	 */
	private MyHandler handler;
	/**
	 * Written by the request thread in getCourse and read on the main thread by initView only
	 * after message 1 has been queued.
	 */
	private List<Course> courseList;
	/**
	 * Holds the course id of the last clicked tile; it is null if the tile was never filled by
	 * initView.
	 */
	String id;
	private String categoryId;

	public String getFragmentName() {
		return this.getClass().getName();
	}

	/**
	 * The position and id arguments are put in the Bundle here and read back in onCreate.
	 */
	public static ChildrenSongsFragment newInstance(Context _context,
			int position, String id) {
		ChildrenSongsFragment f = new ChildrenSongsFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString("id", id);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.children_songs_fragment, null);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseList = new ArrayList<Course>();
		// A fragment built without newInstance has no arguments, so getArguments() returns null
		// and this line throws.
		fragmentNum = getArguments().getInt(ARG_POSITION);
		categoryId = getArguments().getString("id");
		handler = new MyHandler(this);
	}

	/**
	 * Holds the fragment only through a WeakReference, so a message still queued after the request
	 * does not keep a destroyed fragment reachable.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ChildrenSongsFragment> mFragment;

		MyHandler(ChildrenSongsFragment fragment) {
			mFragment = new WeakReference<ChildrenSongsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChildrenSongsFragment fragment = mFragment.get();
			// The fragment may be gone or detached before the request finishes
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// msg.what is either a local code or the server's own "code" value. 1 means success. A
			// server code of -1 hides all five tiles. A server code of -2 or -3 shows the same
			// toast as the matching local failure. Any other value, such as a code of 500 with msg
			// "busy", shows the server's msg text as a toast.
			switch (msg.what) {
			case 1:
				fragment.initView();
				break;
			case -1:
				fragment.character_story.setVisibility(View.GONE);
				fragment.proverbs.setVisibility(View.GONE);
				fragment.idiom_story.setVisibility(View.GONE);
				fragment.disciple_gauge.setVisibility(View.GONE);
				fragment.family_names.setVisibility(View.GONE);
				break;
			case -2:
				fragment.showToast(fragment.getActivity().getString(
						R.string.data_exception));
				break;
			case -3:
				fragment.showToast(fragment.getActivity().getString(
						R.string.network_anomaly));
				break;

			default:
				// getString yields the text "null" when the server sends a JSON null message, so
				// that case shows no toast.
				if (msg.obj != null && !"null".equals(msg.obj)) {
					fragment.showToast("" + msg.obj);
				}
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findById();
		setListener(this);
		// The network call runs off the main thread. It starts only after findById and
		// setListener, so the views are bound before any reply reaches initView.
		new Thread(this).start();
	}

	protected void findById() {
		character_story_image = (ImageView) view
				.findViewById(R.id.songs_character_story_image);
		character_story_text = (TextView) view
				.findViewById(R.id.songs_character_story_text);
		character_story = (RelativeLayout) view
				.findViewById(R.id.songs_character_story);
		// For position 0 this tag is "com.welsanor.fragment.ChildrenSongsFragment0".
		character_story.setTag(getFragmentName() + fragmentNum);
		idiom_story_image = (ImageView) view
				.findViewById(R.id.songs_idiom_story_image);
		idiom_story_text = (TextView) view
				.findViewById(R.id.songs_idiom_story_text);
		idiom_story = (RelativeLayout) view.findViewById(R.id.songs_idiom_story);
		idiom_story.setTag(getFragmentName() + fragmentNum);
		proverbs_image = (ImageView) view.findViewById(R.id.songs_proverbs_image);
		proverbs_text = (TextView) view.findViewById(R.id.songs_proverbs_text);
		proverbs = (RelativeLayout) view.findViewById(R.id.songs_proverbs);
		proverbs.setTag(getFragmentName() + fragmentNum);
		disciple_gauge_image = (ImageView) view
				.findViewById(R.id.songs_disciple_gauge_image);
		disciple_gauge_text = (TextView) view
				.findViewById(R.id.songs_disciple_gauge_text);
		disciple_gauge = (RelativeLayout) view
				.findViewById(R.id.songs_disciple_gauge);
		family_names_image = (ImageView) view
				.findViewById(R.id.songs_family_names_image);
		family_names_text = (TextView) view
				.findViewById(R.id.songs_family_names_text);
		family_names = (RelativeLayout) view
				.findViewById(R.id.songs_family_names);
	}

	/**
	 * The tiles form a grid for remote navigation. The top row is character_story, idiom_story,
	 * proverbs; the bottom row is disciple_gauge, family_names. Down from the first two top tiles
	 * goes to disciple_gauge, and down from proverbs goes to family_names.
	 */
	protected void setListener(OnClickListener listener) {
		character_story.setNextFocusRightId(R.id.songs_idiom_story);
		character_story.setNextFocusDownId(R.id.songs_disciple_gauge);
		idiom_story.setNextFocusRightId(R.id.songs_proverbs);
		idiom_story.setNextFocusDownId(R.id.songs_disciple_gauge);
		idiom_story.setNextFocusLeftId(R.id.songs_character_story);
		proverbs.setNextFocusDownId(R.id.songs_family_names);
		proverbs.setNextFocusLeftId(R.id.songs_idiom_story);
		disciple_gauge.setNextFocusRightId(R.id.songs_family_names);
		disciple_gauge.setNextFocusUpId(R.id.songs_idiom_story);
		family_names.setNextFocusUpId(R.id.songs_proverbs);
		family_names.setNextFocusLeftId(R.id.songs_disciple_gauge);
		character_story.setOnClickListener(listener);
		proverbs.setOnClickListener(listener);
		idiom_story.setOnClickListener(listener);
		disciple_gauge.setOnClickListener(listener);
		family_names.setOnClickListener(listener);
	}

	InfantIntelligenceActivity infant;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
		// The cast requires the host activity to be InfantIntelligenceActivity, and moduleId is
		// read from it again on each click.
		infant = (InfantIntelligenceActivity) getActivity();
		intent.putExtra("moduleId", infant.moduleId);
		switch (v.getId()) {
		case R.id.songs_character_story:
			text = character_story_text.getText().toString();
			// The tag is set by initView once the courses have loaded. Before that, or when no
			// course matched this tile, the courseId extra is null.
			id = (String) character_story_text.getTag();
			intent.putExtra("courseId", id);
			intent.putExtra("title", text);
			PhoneUtils.startActivity(getActivity(), intent);
			break;
		case R.id.songs_idiom_story:
			text = idiom_story_text.getText().toString();
			id = (String) idiom_story_text.getTag();
			intent.putExtra("courseId", id);
			intent.putExtra("title", text);
			PhoneUtils.startActivity(getActivity(), intent);
			break;
		case R.id.songs_proverbs:
			text = proverbs_text.getText().toString();
			id = (String) proverbs_text.getTag();
			intent.putExtra("courseId", id);
			intent.putExtra("title", text);
			PhoneUtils.startActivity(getActivity(), intent);
			break;
		case R.id.songs_disciple_gauge:
			text = disciple_gauge_text.getText().toString();
			id = (String) disciple_gauge_text.getTag();
			intent.putExtra("courseId", id);
			intent.putExtra("title", text);
			PhoneUtils.startActivity(getActivity(), intent);
			break;
		case R.id.songs_family_names:
			text = family_names_text.getText().toString();
			id = (String) family_names_text.getTag();
			intent.putExtra("courseId", id);
			intent.putExtra("title", text);
			intent.putExtra("moduleId", infant.moduleId);
			PhoneUtils.startActivity(getActivity(), intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void requestInitFocus() {
		super.requestInitFocus();
		character_story.requestFocus();
	}

	@Override
	public void requestInitLastFocus() {
		super.requestInitLastFocus();
	}

	/**
	 * The TreeMap sorts the parameters by key, so they are sent as categoryid, companyid, nums.
	 */
	private void getCourse() {
		try {
			Map<String, String> map = new TreeMap<String, String>();
			map.put("companyid", "2");
			// Appending "" turns a missing category id into the text "null" rather than a null
			// value.
			map.put("categoryid", categoryId + "");
			map.put("nums", ConfigInfo.NUM + "");
			String json = SendHttpPostUtil.postBody(
					"http://api.example/index.php/Api2/Course/getCourse",
					map);
			Message msg = new Message();
			JSONObject object = new JSONObject(json);
			msg.what = object.getInt("code");
			// Only code 200 fills courseList and is turned into 1, the success message. Any other
			// code passes through unchanged to the handler.
			if (msg.what == 200) {
				courseList = Course.getListCourse(json, courseList, categoryId);
				msg.what = 1;
			}
			// A reply without a "msg" field throws JSONException here, even after a 200. That
			// sends -2 instead of 1, so initView is never called although courseList was already
			// filled.
			msg.obj = object.getString("msg");
			handler.sendMessage(msg);
		} catch (TimeoutException e) {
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
			msg.what = -2;
			handler.sendMessage(msg);
		}
	}

	String text;

	/**
	 * Each course name is checked against the five category substrings in the order below. The
	 * first match picks the tile. A later course matching the same category overwrites the earlier
	 * one's text, icon and id, and courses matching no category are skipped.
	 */
	private void initView() {
		try {
			for (int i = 0; i < courseList.size(); i++) {
				Course course = courseList.get(i);
				if (course != null) {
					// course.name must be non-null; a null name throws, and the catch below ends
					// the loop, so later courses are not applied.
					if (course.name.contains("动物儿歌")) {
						character_story_image.setImageBitmap(PhoneUtils
								.readBitMap(getActivity(),
										R.drawable.dongwuerge_ico));
						character_story_text.setText("动物儿歌");
						character_story_text.setTag(course.id);
					} else if (course.name.contains("英文儿歌")) {
						disciple_gauge_image.setImageBitmap(PhoneUtils
								.readBitMap(getActivity(),
										R.drawable.yingwenerge_ico));
						disciple_gauge_text.setText("英文儿歌");
						disciple_gauge_text.setTag(course.id);
					} else if (course.name.contains("植物儿歌")) {
						idiom_story_image.setImageBitmap(PhoneUtils.readBitMap(
								getActivity(), R.drawable.zhiwuerge_ico));
						idiom_story_text.setText("植物儿歌");
						idiom_story_text.setTag(course.id);
					} else if (course.name.contains("自然儿歌")) {
						proverbs_image.setImageBitmap(PhoneUtils.readBitMap(
								getActivity(), R.drawable.ziranerge_ico));
						proverbs_text.setText("自然儿歌");
						proverbs_text.setTag(course.id);
					} else if (course.name.contains("生活儿歌")) {
						family_names_image.setImageBitmap(PhoneUtils.readBitMap(
								getActivity(), R.drawable.shenghuoerge_ico));
						family_names_text.setText("生活儿歌");
						family_names_text.setTag(course.id);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Setting resource 0 clears each tile's image so the bitmaps loaded in initView are no
		// longer held by the views.
		character_story_image.setImageResource(0);
		disciple_gauge_image.setImageResource(0);
		idiom_story_image.setImageResource(0);
		proverbs_image.setImageResource(0);
		family_names_image.setImageResource(0);
		if (courseList != null) {
			courseList.clear();
		}
		categoryId = null;
		// courseList is nulled after being cleared, so any later use of it by getCourse or
		// initView depends on the destroy having come after the request finished.
		courseList = null;
		super.onDestroy();
	}

	@Override
	public void run() {
		getCourse();
	}

}
