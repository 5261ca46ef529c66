package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.open.androidtvwidget.bridge.BaseEffectBridge;
import com.open.androidtvwidget.bridge.OpenEffectBridge;

/**
 * Stand-in for AndroidTVWidget's MainUpView: a layer that draws its bridge's frame over the
 * focused view; the bridge also scales that view.
 */
public class MainUpView extends FrameLayout {
    private BaseEffectBridge bridge;

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setEffectBridge(new OpenEffectBridge());
    }

    public void setEffectBridge(BaseEffectBridge bridge) {
        this.bridge = bridge;
        bridge.attach(this);
        invalidate();
    }

    public BaseEffectBridge getEffectBridge() {
        return bridge;
    }

    public void setUpRectResource(int resId) {
        bridge.setUpRectResource(resId);
    }

    public void setFocusView(View view, float scale) {
        bridge.setFocusView(view, scale);
    }

    public void setFocusView(View newFocus, View oldFocus, float scale) {
        bridge.setUnFocusView(oldFocus);
        bridge.setFocusView(newFocus, scale);
    }

    public void setUnFocusView(View view) {
        bridge.setUnFocusView(view);
    }

    /** With no size set (wrap_content, no children) the layer takes the room its parent gives, so the frame is not clipped away. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bridge.draw(canvas);
    }
}
