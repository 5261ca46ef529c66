package com.open.androidtvwidget.bridge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/** Stand-in for AndroidTVWidget's OpenEffectBridge: scales the focused view up (and the old one back) with an animation. */
public class OpenEffectBridge extends BaseEffectBridge {

    public interface NewAnimatorListener {
        void onAnimationStart(OpenEffectBridge bridge, View view, Animator animation);

        void onAnimationEnd(OpenEffectBridge bridge, View view, Animator animation);
    }

    private NewAnimatorListener listener;
    private int tranDurAnimTime = 300;
    private ValueAnimator animator;

    public void setOnAnimatorListener(NewAnimatorListener listener) {
        this.listener = listener;
    }

    public void setTranDurAnimTime(int time) {
        tranDurAnimTime = time;
    }

    public void clearAnimator() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    public void setFocusView(final View view, float scale) {
        super.setFocusView(view, scale);
        if (view == null) return;
        clearAnimator();
        animator = ValueAnimator.ofFloat(view.getScaleX(), scale);
        animator.setDuration(tranDurAnimTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onAnimationStart(OpenEffectBridge.this, view, animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onAnimationEnd(OpenEffectBridge.this, view, animation);
            }
        });
        animator.start();
    }

    @Override
    public void setUnFocusView(View view) {
        super.setUnFocusView(view);
        if (view != null) {
            // The old view drops back to scale 1 at once, with no animation and no listener call,
            // whereas the library's bridge animates it back down.
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }
}
