package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

/** Stand-in for the Xiaomi statistics SDK's URL recorder: keeps the filter, records nothing. */
public class URLStatsRecorder {
    private static HttpEventFilter filter;

    public static void enableAutoRecord() {
    }

    public static void setEventFilter(HttpEventFilter eventFilter) {
        filter = eventFilter;
    }
}
