package com.welsanor.huan_pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the Huan pay SDK's cashier: billing stand-in, it returns at once with state=0 (not paid). */
public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("state", 0));
        finish();
    }
}
