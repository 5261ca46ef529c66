package com.welsanor.view.gelingtv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import carsh.CrashApplication;

/**
 * Base of the app's screens: screen metrics, toasts, dimensions, the view-lookup hook and the
 * list of open screens kept in CrashApplication.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Intent intent;
    protected DisplayMetrics metric = new DisplayMetrics();
    /** A list reload is in progress. */
    protected boolean mIsRefreshing;
    protected View mCurrentView;
    protected boolean isSetPadding;
    /** Swallows touches while a list reloads. */
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mIsRefreshing;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        CrashApplication.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        CrashApplication.activities.remove(this);
        super.onDestroy();
    }

    protected void findById() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected float getDimension(int resId) {
        return getResources().getDimension(resId);
    }
}
