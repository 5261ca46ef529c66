package com.xiaomi.mistatistic.sdk;

import android.content.Context;

/** Stand-in for the Xiaomi statistics SDK entry point: accepts its settings and records nothing. */
public class MiStatInterface {
    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void enableLog() {
    }

    public static void enableExceptionCatcher(boolean enable) {
    }
}
