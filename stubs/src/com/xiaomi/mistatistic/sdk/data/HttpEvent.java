package com.xiaomi.mistatistic.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Xiaomi statistics SDK's recorded HTTP event (a URL). */
public class HttpEvent {
    private final String url;

    public HttpEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("url", url);
    }
}
