/*
 * Groups small static helpers: starting screens, decoding a drawable into a compact bitmap,
 * checking a mobile number's shape, reading the device maker and probing whether a URL answers
 * with a body.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Screen starts, bitmap decoding and small device/phone checks.
 */
public class PhoneUtils {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits: "13800000000" matches, "12800000000"
     * and "1380000" do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** Decodes a drawable resource with RGB_565 to save memory. */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // The stream is closed in the finally block even when decoding throws.
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** An 11-digit mainland mobile number. */
    public static boolean checkPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static String getVendor() {
        // Returns an empty string rather than null so callers can use the result directly.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /** Whether the URL answers with a non-empty body; network I/O, so off the UI thread. */
    public static boolean checkURLSize(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // A content length of -1 (unknown) counts as non-empty; only an explicit 0 or an error
            // status of 400 or above gives false.
            return conn.getResponseCode() < 400 && conn.getContentLength() != 0;
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a timeout or no network, reads as false
            // instead of propagating.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
