package com.alvoro.playerlibrary.ijk.Video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the player module's inline preview view: decodes no video and shows the still
 * image. It is focusable and, once it has a video source, a click (OK) asks for full screen with that video as a PlayableObject.
 */
public class DisplayVideoView extends FrameLayout {

    public interface OnFullscreenCallback {
        void onFullscreenRequest(PlayableObject video);
    }

    private OnFullscreenCallback callback;
    private String videoSource;
    private final ImageView still;

    public DisplayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        still = new ImageView(context);
        still.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(still, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && videoSource != null) {
                    String file = videoSource.substring(videoSource.lastIndexOf('/') + 1);
                    callback.onFullscreenRequest(new PlayableObject("", file, videoSource, true, false,
                            videoSource.endsWith(".m3u8")));
                }
            }
        });
    }

    public void setCallback(OnFullscreenCallback callback) {
        this.callback = callback;
    }

    public void setVideoSource(String source) {
        videoSource = source;
    }

    public void setImageSource(String url) {
        if (url != null && !url.isEmpty()) Picasso.with(getContext()).load(url).into(still);
    }

    public void onActivityResume() {
    }

    public void onActivityPaused() {
    }

    public void onActivityDestory() {
    }
}
