package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Xiaomi TV pay SDK's entry point: billing stand-in, every payment ends cancelled (code 50002), never paid. */
public class ThirdPayProxy {
    private static final int CANCELLED = 50002;

    public static ThirdPayProxy instance(Context context) {
        return new ThirdPayProxy();
    }

    public void createOrderAndPay(long appId, String custOrderId, String productName, long price, String orderDesc,
                                  String extraData, final PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(CANCELLED, "cancelled");
            }
        });
    }
}
