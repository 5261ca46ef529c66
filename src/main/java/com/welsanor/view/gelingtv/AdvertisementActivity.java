/*
 * Shows a full-screen advertisement image whose URL comes from the "bgUrl" extra. After three
 * seconds it opens either the special-class or the infant-intelligence screen, depending on
 * "moduleId", passes moduleId on, and closes itself.
 */
package com.welsanor.view.gelingtv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import utils.PhoneUtils;
import utils.PicassoUtils;

/**
 * 广告页面
 */

public class AdvertisementActivity extends BaseActivity {
    private ImageView advertisement_img;
    private int moduleId;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_activity);
        String imageUrl = getIntent().getStringExtra("bgUrl");
        Log.i("Gale log", "imageUrl=" + imageUrl);
        // A missing extra counts as 2, which leads to InfantIntelligenceActivity.
        moduleId = getIntent().getIntExtra("moduleId", 2);
        advertisement_img = (ImageView) findViewById(R.id.advertisement_img);
        PicassoUtils.updateImage(this, imageUrl, advertisement_img, 1280, 720, 0);

        // intent is a field from BaseActivity. Any moduleId other than 2 opens
        // SpecialClassActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (moduleId != 2) {
                    intent = new Intent(AdvertisementActivity.this, SpecialClassActivity.class);
                } else {
                    intent = new Intent(AdvertisementActivity.this, InfantIntelligenceActivity.class);
                }
                intent.putExtra("moduleId", moduleId);
                PhoneUtils.startActivity(AdvertisementActivity.this, intent);
                // Finishing means Back from the next screen skips the advertisement.
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Clears the image before destruction so the view releases its drawable, and drops the
        // delayed move on if Back left the ad early.
        advertisement_img.setImageResource(0);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
