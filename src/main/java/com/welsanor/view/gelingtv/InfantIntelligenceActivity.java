/*
 * Shows a horizontal row of category tabs above a ViewPager of pages for one module, loading the
 * categories on a background thread and keeping tab, page and focus frame in step. onCreate binds
 * the views, registers listeners and starts the request; run() posts a result code to MyHandler,
 * which on success calls initData to build both adapters from the shared categoryList and then
 * focuses the first tab. mPosition is the shared current index: page selection, tab clicks and the
 * left/right key rules in dispatchKeyEvent all write it and push it to the tab adapter, the tab
 * row and the pager. Focus changes and pager scroll states together decide where the MainUpView
 * frame is drawn.
 */
package com.welsanor.view.gelingtv;

import adapter.InfantIntelligenceAdapter;
import adapter.MyPagerAdapter;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyOnClickListener;

import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;
import com.open.androidtvwidget.view.MainUpView;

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

import utils.MyUtils;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

import widget.FocusRLayout;
import widget.TvLinearLayoutManager;
import widget.TvRecyclerView;

/**
 * The activity is itself the Runnable for the loading thread, so run() is the network call and
 * does not run on the UI thread.
 */
public class InfantIntelligenceActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener, Runnable {
	private TvRecyclerView mRecyclerView;
	public ViewPager mViewPager;
	private ImageView bg;
	/**
	 * Read from the launching Intent's "moduleId" extra, defaulting to 0, and sent as the moduleid
	 * request parameter.
	 */
	public int moduleId;
	/**
	 * Filled by the loading thread in run() and then read by both adapters on the main thread;
	 * initData is only reached through message 1, which run() sends after the list is assigned.
	 */
	private List<Category> categoryList;
	private MyHandler handler;
	private InfantIntelligenceAdapter intelligenceAdapter;
	/**
	 * Index shared by the tab row and the pager; each path that changes page updates it before
	 * pushing it to the adapters.
	 */
	private int mPosition = 0;
	private EffectNoDrawBridge mEffectNoDrawBridge;
	private ProgressDialog progressDialog = new ProgressDialog();
	private MyPagerAdapter pagerAdapter;
	/**
	 * Last focused view outside the tab row that is not a FocusRLayout, with its predecessor
	 * below; kept so the frame can be placed again once the pager stops scrolling.
	 */
	private View mNewFocus;
	private View mOldView;
	private MainUpView mainUpView1;

	/**
	 * findById must run before setListener and initDate, because both dereference the views it
	 * looks up.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infant_intelligence);
		findById();
		setListener();
		initDate();
	}

	@Override
	protected void findById() {
		super.findById();
		mRecyclerView = (TvRecyclerView) findViewById(R.id.mHsv);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		bg = (ImageView) findViewById(R.id.bg);
		mainUpView1 = (MainUpView)findViewById(R.id.mainUpView1);
	}

	private void setListener() {
		mViewPager.addOnPageChangeListener(this);
		// Pressing down from the tab row moves focus into the pager.
		mRecyclerView.setNextFocusDownId(R.id.view_pager);
		mViewPager.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
	}

	/**
	 * The handler is created here on the main thread, so results from the loading thread are
	 * handled on the UI thread; the loading dialog stays up until MyHandler destroys it.
	 */
	private void initDate() {
		categoryList = new ArrayList<>();
		handler = new MyHandler(this);
		moduleId = getIntent().getIntExtra("moduleId", 0);
		progressDialog.showDialog(this, getString(R.string.loading));
		bg.setImageBitmap(PhoneUtils.readBitMap(this, R.drawable.youer_bg));
		new Thread(this).start();
	}


	/**
	 * Keeps the tab highlight on the page the pager settled on, whether it was reached by swipe,
	 * key or tab click.
	 */
	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		intelligenceAdapter.setSelected(mPosition);
	}

	@Override
	public void onPageScrolled(int position, float v, int i1) {

	}

	/**
	 * While the pager settles, the frame's move time is set to 0 so it jumps instead of animating
	 * over moving pages; once idle it is moved back onto the remembered focus, and when that
	 * animation ends the time is restored to 300.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		try{
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					mainUpView1.setFocusView(mNewFocus,mOldView,1.0f);
					if(mEffectNoDrawBridge!=null){

						mEffectNoDrawBridge.setOnAnimatorListener(new OpenEffectBridge.NewAnimatorListener() {
							@Override
							public void onAnimationStart(OpenEffectBridge bridge, View view, Animator animation) {

							}
							@Override
							public void onAnimationEnd(OpenEffectBridge bridge, View view, Animator animation) {
								mEffectNoDrawBridge.setTranDurAnimTime(300);
							}
						});
					}

					if(mNewFocus!=null){
						mNewFocus.bringToFront();
					}

					// Re-syncs the tabs after the scroll; scrollToPosition keeps the selected tab
					// on screen.
					intelligenceAdapter.setSelected(mPosition);
					mRecyclerView.scrollToPosition(mPosition);
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					if(mEffectNoDrawBridge!=null){
						mEffectNoDrawBridge.clearAnimator();
						mEffectNoDrawBridge.setTranDurAnimTime(0);
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Only non-up events are inspected, so each press acts once at key-down; key-up events and
	 * anything left unhandled go to the superclass. Back finishes the activity but still falls
	 * through to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		int keyCode = event.getKeyCode();
		if (event.getAction() != KeyEvent.ACTION_UP) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					this.finish();
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// Focused cards carry a tag naming their fragment and ending in the tab index,
					// which picks the tab to focus. For the two named fragments the index is the
					// second-to-last character, so a tag ending "Fragment2x" gives 2; otherwise it
					// is the last one, so "Fragment3" gives 3. A non-empty tag without "Fragment"
					// returns false and skips the superclass.
					if (getCurrentFocus() instanceof RelativeLayout) {
						handled=false;
						View view = getCurrentFocus();
						int _position;
						if(view!=null&&view.getTag()!=null&&!"".equals(view.getTag())){
							String tag= (String) view.getTag();
							if (tag.contains("SoulEnglishFragment")||tag.contains("JoyAnimationFragment")){
								_position = Integer.parseInt(tag.substring(tag.length() - 2, tag.length() - 1));
							}else {
								if (!tag.contains("Fragment")) {
									return false;
								}
								_position = Integer.parseInt(tag.substring(tag.length() - 1, tag.length()));
							}
							if (_position > -1) {
								// getChildAt counts only laid-out children, so a tab that is off
								// screen gives null and focus stays where it is.
								View view1 = mRecyclerView.getChildAt(_position);
								if (view1 != null)
									view1.requestFocus();
							}
							handled=true;
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// From a tab (a TextView), down moves focus into the current page's fragment;
					// the break keeps handled true, so the final return gives true. If no fragment
					// exists for mPosition, the method returns false without calling the
					// superclass.
					if (getCurrentFocus() instanceof TextView) {
						if (pagerAdapter != null && pagerAdapter.fragments.size() > mPosition) {
							if (pagerAdapter.fragments.get(mPosition) != null) {
								handled = true;
								pagerAdapter.fragments.get(mPosition).requestInitLastFocus();
								break;
							}
						}
					}
					return handled;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Right from any of these cards advances one page and moves the tab row and
					// the pager with it.
					if (getCurrentFocus() instanceof RelativeLayout && (getCurrentFocus().getId() == R.id.story_analects || getCurrentFocus().getId() == R.id.proverbs||getCurrentFocus().getId() == R.id.chinese_classics_analects || getCurrentFocus().getId() == R.id.chinese_classics_thousand_character||getCurrentFocus().getId() == R.id.songs_proverbs)) {
						mPosition = mPosition + 1;
						intelligenceAdapter.setSelected(mPosition);
						mRecyclerView.scrollToPosition(mPosition);
						mViewPager.setCurrentItem(mPosition);
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Left from a page's first card goes to the previous page. That card is marked
					// by a tag containing "Fragment" whose last character is 0, or by a numeric
					// tag equal to 1.
					if (getCurrentFocus() instanceof FocusRLayout) {
						String tag = (String) getCurrentFocus().getTag();
						if (tag.contains("Fragment")) {
							int _position = Integer.parseInt(tag.substring(tag.length() - 1, tag.length()));
							if (_position == 0) {
								mPosition = mPosition - 1;
								mViewPager.setCurrentItem(mPosition);
								intelligenceAdapter.setSelected(mPosition);
								mRecyclerView.scrollToPosition(mPosition);
								return true;
							}
						} else if (MyUtils.isNumeric(tag)) {
							int _position = Integer.parseInt(tag);
							if (_position == 1) {
								mPosition = mPosition - 1;
								mViewPager.setCurrentItem(mPosition);
								intelligenceAdapter.setSelected(mPosition);
								mRecyclerView.scrollToPosition(mPosition);
								return true;
							}
						}
					} else if (getCurrentFocus() instanceof RelativeLayout && (getCurrentFocus().getId() == R.id.safety_character_story || getCurrentFocus().getId() == R.id.story_disciple_gauge || getCurrentFocus().getId() == R.id.character_story || getCurrentFocus().getId() == R.id.disciple_gauge || getCurrentFocus().getId() == R.id.story_children_poetry || getCurrentFocus().getId() == R.id.songs_character_story)) {
						// Left from these RelativeLayout ids also steps back one page and syncs
						// the pager, tabs and tab row.
						mPosition = mPosition - 1;
						mViewPager.setCurrentItem(mPosition);
						intelligenceAdapter.setSelected(mPosition);
						mRecyclerView.scrollToPosition(mPosition);
						return true;
					}
					break;
			}
		}
		// Back, unmatched cases, and up presses that were not handled reach the superclass here.
		if (!handled)
			handled = super.dispatchKeyEvent(event);
		return handled;
	}

	/**
	 * Runs on the main thread once categories arrive. It builds the tab row and the pager over the
	 * same categoryList so tab index and page index match, selects tab 0, creates the frame bridge
	 * only once, then schedules the first focus.
	 */
	private void initData() {
		TvLinearLayoutManager layoutManager = new TvLinearLayoutManager(
				getBaseContext(), LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		intelligenceAdapter = new InfantIntelligenceAdapter(this, categoryList);
		intelligenceAdapter.setOnClickListener(myOnClickListener);
		mRecyclerView.setAdapter(intelligenceAdapter);
		intelligenceAdapter.setSelected(0);
		intelligenceAdapter.notifyDataSetChanged();
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), getBaseContext(), categoryList);
		if (mViewPager != null) {
			mViewPager.setAdapter(pagerAdapter);
			pagerAdapter.notifyDataSetChanged();
		}
		if (mEffectNoDrawBridge == null) {
			initMoveBridge();
		}
		setFocusView();
	}
	/**
	 * 设置焦点
	 */
	View view = null;
	/**
	 * Waits 500 ms so the tab row has laid out its children before focusing the first one. The
	 * view field holds that child, and once it is set, further calls schedule nothing; an empty
	 * list leaves focus unchanged.
	 */
	private void setFocusView() {
		if (view == null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (categoryList != null && categoryList.size() > 0) {
						view = mRecyclerView.getChildAt(0);
						if (view != null)
							view.requestFocus();
					}
				}
			}, 500);
		}
	}

	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity alive.
	 */
	private static class MyHandler extends Handler {
		WeakReference<InfantIntelligenceActivity> mActivity;

		MyHandler(InfantIntelligenceActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			InfantIntelligenceActivity activity = mActivity.get();
			// The loading dialog is closed for every result before that result is reported.
			activity.progressDialog.destroy();
			switch (msg.what) {
				case 1:     //获取到数据
					activity.initData();
					break;
				case 2:
					break;
				case -1: //无数据
					activity.showToast(activity.getString(R.string.no_data));
					break;
				case -2:
					activity.showToast(activity.getString(R.string.data_exception));//数据异常
					break;
				case -3:
					activity.showToast(activity.getString(R.string.network_anomaly));//网络异常
					break;
				// Any other code, including an unmatched server code, shows the server's msg text
				// unless it is missing or the literal "null"; code 2 shows nothing.
				default:
					if (msg.obj != null && !"null".equals(msg.obj))
						activity.showToast("" + msg.obj);
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the delayed focus task and any undelivered results so none of them touch the
		// activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化移动框
	 */
	private void initMoveBridge() {
		// Attaches a bridge to MainUpView and sets how far the shadow frame reaches past the
		// focused view on each side, scaled by screen density; one vendor string selects a
		// different set of dimensions.
		float density = metric.density;
		mEffectNoDrawBridge = new EffectNoDrawBridge();
		mainUpView1.setEffectBridge(mEffectNoDrawBridge);
		mEffectNoDrawBridge.setUpRectResource(R.drawable.item_shadow_v1);//设置移动view
		RectF rectF ;
		if (!PhoneUtils.getVendor().equals("Huawei")) {
			rectF = new RectF(getDimension(R.dimen.x30) * density,
					getDimension(R.dimen.x33) * density,
					getDimension(R.dimen.x30) * density,
					getDimension(R.dimen.x30) * density);
		} else {
			rectF = new RectF(getDimension(R.dimen.x21) * density,
					getDimension(R.dimen.x22) * density,
					getDimension(R.dimen.x21) * density,
					getDimension(R.dimen.x19) * density);
		}
		mEffectNoDrawBridge.setDrawUpRectPadding(rectF);
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		try{
			// Outside the tab row and FocusRLayout items, the frame moves onto the new focus and
			// the focus pair is saved for onPageScrollStateChanged. Focus on a tab or a
			// FocusRLayout instead unfocuses the previous view and any saved pair, clears the
			// pair, and shows the bridge widget again.
			if (newFocus!=null&&!(newFocus instanceof FocusRLayout)&&!(newFocus.getParent() instanceof RecyclerView)){
				if(mEffectNoDrawBridge!=null){
					mEffectNoDrawBridge.setVisibleWidget(false);
					mainUpView1.setFocusView(newFocus, oldFocus,1.0f);
				}
				mNewFocus=newFocus;
				mOldView=oldFocus;
				// Brings the focused view above its siblings so the frame and the scaled view are
				// not covered.
				newFocus.bringToFront();
			}else {
				if(oldFocus!=null){
					mainUpView1.setUnFocusView(oldFocus);
				}
				if(mOldView!=null){
					mainUpView1.setUnFocusView(mOldView);
					mOldView=null;
				}

				if (mNewFocus!=null){
					mainUpView1.setUnFocusView(mNewFocus);
					mNewFocus=null;
				}
				if (mEffectNoDrawBridge != null) {
					mEffectNoDrawBridge.setVisibleWidget(true);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the loading thread. A server code of 200 parses the categories into categoryList and
	 * becomes message 1, and any other server code is passed on unchanged. Socket timeouts and
	 * other failures become -3, and an unparsable body becomes -2.
	 */
	@Override
	public void run() {
		try {
			// TreeMap sends the parameters in sorted key order.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("companyid", "2");
			map.put("moduleid", moduleId + "");
			map.put("nums", ConfigInfo.NUM + "");
			String body = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Category/getCategory", map);
			Message msg = handler.obtainMessage();
			JSONObject object = new JSONObject(body);
			msg.what = object.getInt("code");
			if (msg.what == 200) {// 成功
				categoryList = Category.getListCategory(body, categoryList, 0);
				msg.what = 1;
			}
			// Read even on success, so a response without msg throws JSONException and is reported
			// as -2 instead of loading.
			msg.obj = object.getString("msg");
			handler.sendMessage(msg);

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -3;//网络异常
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -2; //数据异常
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -3;//网络异常
			handler.sendMessage(msg);
		}
	}

	/**
	 * A tab click switches page only when the index is inside the list; mPosition is still set to
	 * pos when it is out of range.
	 */
	private MyOnClickListener myOnClickListener = new MyOnClickListener() {
		@Override
		public void OnClick(View v,View downView, int pos) {
			mPosition = pos;
			if (categoryList != null && mPosition >= 0 && mPosition < categoryList.size()) {
				mViewPager.setCurrentItem(mPosition);
				intelligenceAdapter.setSelected(mPosition);
			}
		}
	};
}
