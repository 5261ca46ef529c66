/*
 * User centre screen with four tab labels down the side and a ViewPager whose pages 0 to 3 match
 * user info, VIP order, history and about-us. Focusing a tab performs a click, and the click
 * listener moves the pager and shows the sun image only on the about-us page. When the pager
 * changes page by another route, onPageSelected moves the highlight background to the matching
 * tab, so tab and page stay in step. Up-key handling sends focus from views inside the pages back
 * to the tab that owns them, using Integer tags or the empty-state view ids.
 */
package com.welsanor.view.gelingtv;

import adapter.UserPagerAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import utils.PhoneUtils;

/**
 *描    述:用户信息
 */
public class UserInfoActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Visible only while the about-us page (index 3) is selected; the other three tabs hide it.
     */
    private ImageView sun; //太阳
    private TextView userInfo, vipOrder, aboutUs,
            history;
    /**
     * Its page index is the tab index: 0 user info, 1 VIP order, 2 history, 3 about-us.
     */
    public ViewPager mViewPager;
    private UserPagerAdapter userPagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        findById();
        // Listeners are wired before initData, and setListener also registers this activity for
        // page changes, so the first page selection already updates the tab highlight.
        setListener(onFocusChangeListener);
        initData();
    }
    private void initData() {
        sun.setImageBitmap(PhoneUtils.readBitMap(this,R.drawable.ico_1));
        // The page count of 4 matches the four tabs and the indexes 0 to 3 used by the click
        // listener and onPageSelected.
        userPagerAdapter = new UserPagerAdapter(
                getSupportFragmentManager(), this,4/*page count*/);
        if (mViewPager != null) {
            mViewPager.setAdapter(userPagerAdapter);
            userPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findById() {
        super.findById();
        sun = (ImageView) findViewById(R.id.sun);
        userInfo = (TextView) findViewById(R.id.user_info);
        vipOrder = (TextView) findViewById(R.id.vip_order);
        aboutUs = (TextView) findViewById(R.id.about_us);
        history = (TextView)findViewById(R.id.history);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * The same focus and click listeners serve all tabs; each tab is told apart by its view id in
     * the click listener.
     */
    private void setListener(View.OnFocusChangeListener focusListener) {
        userInfo.setOnFocusChangeListener(focusListener);
        vipOrder.setOnFocusChangeListener(focusListener);
        aboutUs.setOnFocusChangeListener(focusListener);
        history.setOnFocusChangeListener(focusListener);

        userInfo.setOnClickListener(clickListener);
        vipOrder.setOnClickListener(clickListener);
        aboutUs.setOnClickListener(clickListener);
        vipOrder.setOnClickListener(clickListener);
        history.setOnClickListener(clickListener);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false unless a branch moves focus itself or the base class handles the key.
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes first, then lets the base class handle back and report whether it
                // consumed it.
                finish();
                b = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up does nothing here when no view has focus, and b stays false so default
                // navigation runs.
                if (getCurrentFocus() != null){
                    Object obj = getCurrentFocus().getTag();
                    // Focusable views inside pages carry Integer tags: 10 and 11 move focus up to
                    // the order tab, 20 and 21 to history. Views without a tag are matched by the
                    // empty-state ids instead. The key is reported handled when focus moved to a
                    // tab, so default navigation does not move it on.
                    if (obj != null && obj instanceof Integer){
                        int tag = (int) obj;
                        switch (tag){
                            case 10:
                            case 11:
                                vipOrder.requestFocus();
                                b=true;
                                break;
                            case 20:
                            case 21:
                                history.requestFocus();
                                b=true;
                                break;
                        }
                    }else {
                        if (getCurrentFocus().getId() == R.id.no_data_order){
                            vipOrder.requestFocus();
                            b=true;
                        }else if (getCurrentFocus().getId() == R.id.no_data_record){
                            history.requestFocus();
                            b=true;
                        }
                    }
                }

                break;
            // Keys other than back and up go straight to the base class.
            default:
                b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /** 焦点监听*/
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the four tab TextViews get this listener, so the cast holds for every view it
            // sees.
            TextView tv = (TextView) v;
            if (hasFocus) {
                vipOrder.setBackgroundResource(0);
                aboutUs.setBackgroundResource(0);
                history.setBackgroundResource(0);
                userInfo.setBackgroundResource(0);
                // Focus alone is enough to change pages; this runs the click listener for the
                // focused tab, which sets the pager item and sun visibility.
                tv.performClick();

                v.setBackgroundResource(R.drawable.left_bnt_drawble);
                tv.getPaint().setFakeBoldText(true);
            } else {
                // Losing focus removes the bold text but keeps the background, so the selected tab
                // stays marked.
                tv.getPaint().setFakeBoldText(false);
            }
        }
    };
    /** 点击监听*/
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Each tab id maps to one page index, and the tab requests focus so that a click
                // without prior focus still moves focus to it.
                switch (v.getId()) {
                    case R.id.user_info:
                        mViewPager.setCurrentItem(0);
                        userInfo.requestFocus();
                        sun.setVisibility(View.GONE);
                        break;
                    case R.id.vip_order:
                        mViewPager.setCurrentItem(1);
                        vipOrder.requestFocus();
                        sun.setVisibility(View.GONE);
                        break;
                    case R.id.history:
                        mViewPager.setCurrentItem(2);
                        history.requestFocus();
                        sun.setVisibility(View.GONE);
                        break;
                    case R.id.about_us:
                        mViewPager.setCurrentItem(3);
                        aboutUs.requestFocus();
                        sun.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Runs for swipes and programmatic page changes alike, clearing all four tab backgrounds
     * before marking the tab for the new position; positions outside 0 to 3 leave every tab
     * unmarked.
     */
    @Override
    public void onPageSelected(int position) {
        try {

            vipOrder.setBackgroundResource(0);
            aboutUs.setBackgroundResource(0);
            history.setBackgroundResource(0);
            userInfo.setBackgroundResource(0);

            switch (position) {
                case 0:
                    userInfo.setBackgroundResource(R.drawable.left_bnt_drawble);
                    break;
                case 1:
                    vipOrder.setBackgroundResource(R.drawable.left_bnt_drawble);
                    break;
                case 2:
                    history.setBackgroundResource(R.drawable.left_bnt_drawble);
                    break;
                case 3:
                    aboutUs.setBackgroundResource(R.drawable.left_bnt_drawble);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Swaps the adapter field for a zero-page one and removes the pager's child views; any
     * exception is printed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            userPagerAdapter = new UserPagerAdapter(getSupportFragmentManager(), this, 0/*page count*/);
            mViewPager.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
