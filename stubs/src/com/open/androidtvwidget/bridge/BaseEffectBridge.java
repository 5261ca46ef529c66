package com.open.androidtvwidget.bridge;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.open.androidtvwidget.view.MainUpView;

/**
 * Stand-in for AndroidTVWidget's BaseEffectBridge: keeps the frame drawable, its padding and the
 * focused view, and draws the frame around that view (in MainUpView's coordinates) unless hidden.
 */
public abstract class BaseEffectBridge {
    protected MainUpView mainUpView;
    private Drawable upRect;
    private final RectF padding = new RectF();
    private View focusView;
    private boolean hidden;

    public void attach(MainUpView view) {
        mainUpView = view;
    }

    public void setUpRectResource(int resId) {
        upRect = mainUpView == null ? null : mainUpView.getResources().getDrawable(resId, null);
        invalidate();
    }

    public void setDrawUpRectPadding(RectF rectF) {
        padding.set(rectF);
        invalidate();
    }

    public void setVisibleWidget(boolean hide) {
        hidden = hide;
        invalidate();
    }

    public void setFocusView(View view, float scale) {
        focusView = view;
        invalidate();
    }

    public void setUnFocusView(View view) {
        if (view != null && view == focusView) focusView = null;
        invalidate();
    }

    protected void invalidate() {
        if (mainUpView != null) mainUpView.invalidate();
    }

    public void draw(Canvas canvas) {
        if (hidden || upRect == null || focusView == null || !focusView.isShown()) return;
        int[] own = new int[2];
        int[] target = new int[2];
        mainUpView.getLocationInWindow(own);
        // The window location already includes the view's scale about its pivot.
        focusView.getLocationInWindow(target);
        float left = target[0] - own[0];
        float top = target[1] - own[1];
        float w = focusView.getWidth() * focusView.getScaleX();
        float h = focusView.getHeight() * focusView.getScaleY();
        // The frame takes the code's padding, but at least the frame image's own padding (a clear
        // margin and its border): the border then lies just outside the view, and shows whether
        // the view is drawn before or after this layer.
        Rect room = new Rect();
        upRect.getPadding(room);
        upRect.setBounds(Math.round(left - Math.max(padding.left, room.left)), Math.round(top - Math.max(padding.top, room.top)),
                Math.round(left + w + Math.max(padding.right, room.right)), Math.round(top + h + Math.max(padding.bottom, room.bottom)));
        upRect.draw(canvas);
    }
}
