package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * Stand-in for GSYVideoPlayer's standard player view: the title on top, a bottom bar with the
 * progress bar, and the player events handed to a StandardVideoAllCallBack.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public ViewGroup mBottomContainer;
    public SeekBar mProgressBar;
    protected TextView mTitleTextView;
    private StandardVideoAllCallBack callBack;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleTextView = new TextView(context);
        addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mBottomContainer = new LinearLayout(context);
        mProgressBar = new SeekBar(context);
        // The bar counts milliseconds up to DURATION here, where the library's bar runs in percent
        // from 0 to 100, so code reading its progress gets other numbers.
        mProgressBar.setMax(DURATION);
        mBottomContainer.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mBottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mTitleTextView.setText(title);
        return super.setUp(url, cacheWithPlay, title);
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        mProgressBar.setProgress(getCurrentPositionWhenPlaying());
    }

    @Override
    protected void onPrepared() {
        if (callBack != null) callBack.onPrepared(mUrl, mTitle);
    }

    @Override
    protected void onAutoCompletion() {
        mProgressBar.setProgress(DURATION);
        if (callBack != null) callBack.onAutoComplete(mUrl, mTitle);
    }

    @Override
    protected void onError() {
        if (callBack != null) callBack.onPlayError(mUrl, mTitle);
    }
}
