package com.shuyu.gsyvideoplayer.listener;

/** Stand-in for GSYVideoPlayer's callback interface: the events the stand-in player reports (url, then title). */
public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
