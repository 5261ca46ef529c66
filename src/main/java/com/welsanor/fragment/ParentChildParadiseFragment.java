/*
 * Shows a grid of seven course tiles for one category, fills them from a course list fetched over
 * HTTP, and opens a course detail screen when a tile is clicked. newInstance stores the position
 * and category id as arguments, and onCreate reads them back; onActivityCreated then looks up the
 * views, wires D-pad focus and clicks, and starts a background thread that runs getCourse.
 * getCourse reports its outcome to handler as a message code. On a success code, handler matches
 * each course name against fixed title substrings and stores the course id in the matching tile's
 * image tag. onClick reads that tag back as the courseId extra, and onDestroy recycles the bitmaps
 * handler decoded.
 */
package com.welsanor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class ParentChildParadiseFragment extends BaseFragment implements View.OnClickListener,Runnable {
	private static final String ARG_POSITION = "position";
	/**
	 * Set from the position argument in onCreate and appended to the tags of three tile containers
	 * in findById.
	 */
	public int fragmentNum;
	private ImageView character_story_image;
	private RelativeLayout character_story;
	private ImageView idiom_story_image;
	private RelativeLayout idiom_story;
	private ImageView proverbs_image;
	private RelativeLayout proverbs;
	private ImageView disciple_gauge_image;
	private RelativeLayout disciple_gauge;
	private ImageView family_names_image;
	private RelativeLayout family_names;
	private ImageView children_pinyin_image;
	private TextView children_pinyin_text;
	private RelativeLayout children_pinyin;
	// 幼儿图解
	private ImageView children_graphic_image;
	private TextView children_graphic_text;
	private RelativeLayout children_graphic;
	private View view;
	/**
	 * Sent as the categoryid request field and also passed to Course.getListCourse when parsing
	 * the response.
	 */
	private String categoryId;
	private Intent intent;
	/**
	 * Created empty in onCreate, replaced on the worker thread in getCourse, then read by handler
	 * in case 1 after the message is delivered.
	 */
	private List<Course> courseList;
	/**
	 * One bitmap per tile, kept in fields only so onDestroy can recycle each one that was decoded.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;
	private Bitmap bitmap7;
	/**
	 * The position becomes fragmentNum and the id becomes categoryId, both read back in onCreate.
	 */
	public static ParentChildParadiseFragment newInstance(Context conext,int position,String id) {
		ParentChildParadiseFragment f = new ParentChildParadiseFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString("id", id);
		f.setArguments(b);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, and the returned root is kept because findById
		// searches it later.
		view = inflater.inflate(R.layout.parent_child_paradise_fragment, null);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseList = new ArrayList<>();
		// getArguments is assumed non-null, so the fragment must be built through newInstance or
		// this line throws.
		fragmentNum = getArguments().getInt(ARG_POSITION);
		categoryId =	getArguments().getString("id");
	
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the view from onCreateView, which the fragment lifecycle runs before
		// onActivityCreated.
		findById();
		setListener(this);
		// The network request runs off the calling thread, and results come back only through
		// handler.
		new Thread(this).start();
	}
	/**
	 * find view
	 */
	protected void findById() {
		character_story_image = (ImageView) view.findViewById(R.id.character_story_image);
		character_story = (RelativeLayout) view.findViewById(R.id.character_story);
		// The tag is the class name plus the position. Position 0 gives
		// "com.welsanor.fragment.ParentChildParadiseFragment0".
		character_story.setTag(getFragmentName()+fragmentNum);
		idiom_story_image = (ImageView) view.findViewById(R.id.idiom_story_image);
		idiom_story = (RelativeLayout) view.findViewById(R.id.idiom_story);
		// Only character_story, idiom_story and proverbs receive this tag; the other four
		// containers keep none.
		idiom_story.setTag(getFragmentName()+fragmentNum);
		proverbs_image = (ImageView) view.findViewById(R.id.proverbs_image);
		proverbs = (RelativeLayout) view.findViewById(R.id.proverbs);
		proverbs.setTag(getFragmentName()+fragmentNum);
		disciple_gauge_image = (ImageView) view.findViewById(R.id.disciple_gauge_image);
		disciple_gauge = (RelativeLayout) view.findViewById(R.id.disciple_gauge);
		children_pinyin_text = (TextView) view.findViewById(R.id.children_pinyin_text);
		children_graphic_text = (TextView) view.findViewById(R.id.children_graphic_text);
		family_names_image = (ImageView) view.findViewById(R.id.family_names_image);
		family_names = (RelativeLayout) view.findViewById(R.id.family_names);
		children_pinyin_image = (ImageView) view.findViewById(R.id.children_pinyin_image);
		children_pinyin = (RelativeLayout) view.findViewById(R.id.children_pinyin);
		children_graphic_image = (ImageView) view.findViewById(R.id.children_graphic_image);
		children_graphic = (RelativeLayout) view.findViewById(R.id.children_graphic);
	}
	/**
	 * set focus id point
	 */
	protected void setListener(View.OnClickListener listener) {
		// The focus map is two rows: character_story, idiom_story and proverbs on top, and
		// disciple_gauge, family_names, children_pinyin and children_graphic below. Pressing up
		// from either children_pinyin or children_graphic goes to proverbs.
		character_story.setNextFocusRightId(R.id.idiom_story);
		character_story.setNextFocusDownId(R.id.disciple_gauge);
		idiom_story.setNextFocusRightId(R.id.proverbs);
		idiom_story.setNextFocusDownId(R.id.family_names);
		idiom_story.setNextFocusLeftId(R.id.character_story);
		proverbs.setNextFocusDownId(R.id.children_graphic);
		proverbs.setNextFocusLeftId(R.id.idiom_story);
		disciple_gauge.setNextFocusRightId(R.id.family_names);
		disciple_gauge.setNextFocusUpId(R.id.character_story);
		family_names.setNextFocusRightId(R.id.children_pinyin);
		family_names.setNextFocusUpId(R.id.idiom_story);
		family_names.setNextFocusLeftId(R.id.disciple_gauge);
		children_pinyin.setNextFocusRightId(R.id.children_graphic);
		children_pinyin.setNextFocusUpId(R.id.proverbs);
		children_pinyin.setNextFocusLeftId(R.id.family_names);
		children_graphic.setNextFocusUpId(R.id.proverbs);
		children_graphic.setNextFocusLeftId(R.id.children_pinyin);

		// The fragment passes itself as the listener from onActivityCreated, so all seven tiles
		// route to onClick.
		character_story.setOnClickListener(listener);
		idiom_story.setOnClickListener(listener);
		proverbs.setOnClickListener(listener);
		disciple_gauge.setOnClickListener(listener);
		family_names.setOnClickListener(listener);
		children_pinyin.setOnClickListener(listener);
		children_graphic.setOnClickListener(listener);
	}
	@Override
	public String getFragmentName() {
		return getClass().getName();
	}
	/**
	 * These three fields are overwritten on every click rather than kept per tile.
	 */
	String id;
	String text;
	InfantIntelligenceActivity  infant;
	@Override
	public void onClick(View v) {
		intent = new Intent(getActivity(),CourseDetailActivity.class);
		// The cast requires the host activity to be an InfantIntelligenceActivity; any other host
		// throws ClassCastException before the intent is sent.
		infant = (InfantIntelligenceActivity)getActivity();
		intent.putExtra("moduleId",infant.moduleId);
		// Each case pairs a fixed title with the course id that handler stored in that tile's
		// image tag. If data has not arrived yet, getTag returns null and courseId is sent as
		// null. A view id matched by no case sends only moduleId.
		switch (v.getId()) {
		case R.id.character_story:
			text= "安全知识";
			id = (String) character_story_image.getTag();
			intent.putExtra("courseId",id);
			intent.putExtra("title",text);
			break;
		case R.id.idiom_story:
			text= "启蒙认知";
			id = (String) idiom_story_image.getTag();
			intent.putExtra("courseId",id);
			intent.putExtra("title",text);
			break;
		case R.id.disciple_gauge:
			text= "习惯养成";
			id = (String) disciple_gauge_image.getTag();
			intent.putExtra("courseId",id);
			intent.putExtra("title",text);
			break;
		case R.id.family_names:
			text= "社会感情";
			id = (String) family_names_image.getTag();
			intent.putExtra("courseId",id);
			intent.putExtra("title",text);
			break;
		case R.id.children_pinyin:
			text= "幼儿英语";
			id = (String) children_pinyin_image.getTag();
			intent.putExtra("courseId",id);
			intent.putExtra("title",text);
			break;
		case R.id.children_graphic:
			text= "幼儿图解";
			id = (String) children_graphic_image.getTag();
			intent.putExtra("courseId",id);
			intent.putExtra("title",text);
			break;
		case R.id.proverbs:
			text= "生活礼仪";
			id = (String) proverbs_image.getTag();
			intent.putExtra("courseId",id);
			intent.putExtra("title",text);
			break;
		}
		PhoneUtils.startActivity(getActivity(), intent);
	}
	
	/**
	 * first set focus
	 */
	@Override
	public void requestInitFocus() {
		super.requestInitFocus();
		// character_story is the top-left tile of the focus map, so initial focus starts there.
		character_story.requestFocus();
	}
	/**
	 * last set focus
	 */
	@Override
	public void requestInitLastFocus() {
		super.requestInitLastFocus();
	}
	@Override
	public void run() {
		getCourse();
	}

	private void getCourse() {
		try {
			// A TreeMap iterates its keys in sorted order: categoryid, companyid, nums.
			Map<String, String> mapp = new TreeMap<String, String>();
			mapp.put("companyid", "2");
			// Concatenating with an empty string turns a null categoryId into the text "null"
			// instead of throwing.
			mapp.put("categoryid", categoryId+"");
			mapp.put("nums", ConfigInfo.NUM+"");
			String url = "http://service.example/index.php/Api2/Course/getCourse";
			String response = SendHttpPostUtil.postBody(url, mapp);
			Message msg = new Message();
			JSONObject jsonObject = new JSONObject(response);
			// The server code is carried as the message code. A code of 200 is replaced by 1 so
			// handler renders the tiles, and any other code reaches handler's default branch. A
			// server code of -1, -2 or -3 lands in the case with that number, and -1 is the only
			// path that hides every tile.
			msg.what = jsonObject.getInt("code");
			if (msg.what == 200) {
				// The existing list and the category id are handed to getListCourse, and its
				// return value becomes the new courseList.
				courseList = Course.getListCourse(response, courseList,categoryId);
				msg.what = 1;
			}
			// getString throws JSONException when msg is absent. A 200 reply without msg therefore
			// ends as -2, even though courseList was already replaced.
			msg.obj= jsonObject.getString("msg");
			handler.sendMessage(msg);
		} catch (SocketTimeoutException  e) {	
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
	 * The Handler is built with no looper argument, so messages run on the looper of the thread
	 * that constructed the fragment.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The fragment may be detached before the request finishes
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -3:
				showToast(getActivity().getString(R.string.network_anomaly));
				break;
			case -2:
				showToast(getActivity().getString(R.string.data_exception));
				break;
			case -1:
				character_story.setVisibility(View.GONE);
				proverbs.setVisibility(View.GONE);
				idiom_story.setVisibility(View.GONE);
				disciple_gauge.setVisibility(View.GONE);
				family_names.setVisibility(View.GONE);
				children_pinyin.setVisibility(View.GONE);
				children_graphic.setVisibility(View.GONE);
				break;
			case 1:
				try {
					Course course;
					// Each course is tested against the title substrings in a fixed order, and
					// only the first match is applied. For example, a course whose name contains
					// the first title sets its id on character_story_image. The fifth test uses a
					// shorter substring than its tile's title. Courses matching no substring are
					// skipped, and a later match for the same tile overwrites its bitmap and tag.
					for (int i = 0; i < courseList.size(); i++) {
						course = courseList.get(i);
						if (course.name.indexOf("安全知识")>-1) {
							bitmap1= PhoneUtils.readBitMap(getActivity(),R.drawable.anquanzhishi_ico);
							character_story_image.setImageBitmap(bitmap1);
							character_story_image.setTag(course.id);
						} else if (course.name.indexOf("启蒙认知")>-1) {
							bitmap2= PhoneUtils.readBitMap(getActivity(),R.drawable.qimengrenzhi_ico);
							idiom_story_image.setImageBitmap(bitmap2);
							idiom_story_image.setTag(course.id);
						} else if (course.name.indexOf("生活礼仪")>-1) {
							bitmap3= PhoneUtils.readBitMap(getActivity(),R.drawable.shenghuuoliyi_ico);
							proverbs_image.setImageBitmap(bitmap3);
							proverbs_image.setTag(course.id);
						} else if (course.name.indexOf("习惯养成")>-1) {
							bitmap4= PhoneUtils.readBitMap(getActivity(),R.drawable.yangchengxiguan_ico);
							disciple_gauge_image.setImageBitmap(bitmap4);
							disciple_gauge_image.setTag(course.id);
						} else if (course.name.indexOf("社会")>-1) {
							bitmap5= PhoneUtils.readBitMap(getActivity(),R.drawable.shehuiqinggan_ico);
							family_names_image.setImageBitmap(bitmap5);
							family_names_image.setTag(course.id);
						} else if (course.name.indexOf("幼儿英语")>-1) {
							bitmap6= PhoneUtils.readBitMap(getActivity(),R.drawable.youerpinyin_ico);
							children_pinyin_image.setImageBitmap(bitmap6);
							children_pinyin_image.setTag(course.id);
							// Only the two lower-right tiles also have their label text set here.
							children_pinyin_text.setText("幼儿英语");
						} else if (course.name.indexOf("幼儿图解")>-1) {
							bitmap7= PhoneUtils.readBitMap(getActivity(),R.drawable.youertujie_ico);
							children_graphic_image.setImageBitmap(bitmap7);
							children_graphic_image.setTag(course.id);
							children_graphic_text.setText("幼儿图解");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				// org.json returns the text "null" for a JSON null msg, so that value is filtered
				// out along with a missing object.
				if (msg.obj != null&&!"null".equals(msg.obj)) {
					showToast(msg.obj+"");
				}
				break;
			}
		};
	};
	@Override
	public void onDestroy() {
		
		// The images are cleared before their bitmaps are recycled, so no ImageView is left
		// drawing a recycled bitmap, which would throw.
		character_story_image.setImageResource(0);
		idiom_story_image.setImageResource(0);
		proverbs_image.setImageResource(0);
		disciple_gauge_image.setImageResource(0);
		family_names_image.setImageResource(0);
		children_pinyin_image.setImageResource(0);
		children_graphic_image.setImageResource(0);
		try {
			if (bitmap1!=null) {
				bitmap1.recycle();
				bitmap1 = null;
			}
			if (bitmap2!=null) {
				bitmap2.recycle();
				bitmap2 = null;
			}
			if (bitmap3!=null) {
				bitmap3.recycle();
				bitmap3 = null;
			}
			if (bitmap4!=null) {
				bitmap4.recycle();
				bitmap4 = null;
			}
			if (bitmap5!=null) {
				bitmap5.recycle();
				bitmap5 = null;
			}
			if (bitmap6!=null) {
				
				bitmap6.recycle();
				bitmap6 = null;
			}
			if (bitmap7!=null) {
				bitmap7.recycle();
				bitmap7 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (courseList != null) {
			courseList.clear();
		}
		categoryId = null;
		courseList = null;
		// The superclass call comes last, after every field this fragment owns has been released.
		super.onDestroy();
	}
}
