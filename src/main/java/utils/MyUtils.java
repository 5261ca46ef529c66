package utils;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Date ranges, number and title formatting, and signed request parameters.
 */
public class MyUtils {

    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    /** begin <= now <= end; false when a bound is missing. */
    public static boolean belongCalendar(Date now, Date begin, Date end) {
        return begin != null && end != null && !now.before(begin) && !now.after(end);
    }

    /** now is before end. */
    public static boolean belongCalendar(Date now, Date end) {
        return end != null && now.before(end);
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    /** 12000 becomes "1.2万"; smaller counts stay as they are. */
    public static String numberConversion(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String s = String.format("%.1f", count / 10000f);
        return (s.endsWith(".0") ? s.substring(0, s.length() - 2) : s) + "万";
    }

    /** Strips line breaks, quotes and symbols from a course title; "-" stays. */
    public static String replaceStr(String str) {
        return str == null ? null : str.replaceAll("[\\t\\r\\n`~@#$%^&*=|{}<>/\\\\【】\"“”‘’]", "").trim();
    }

    /** Shortens a tile title to 10 characters. */
    public static String subString(String str) {
        return str != null && str.length() > 10 ? str.substring(0, 10) + "…" : str;
    }

    /** The params sorted by key as k1=v1&k2=v2. */
    public static String putParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * Adds the params, time and sign to the form; sign = MD5 of the values sorted by key, then
     * time, then the salt (as IJKPlayerActivity signs).
     */
    public static void putParams(Map<String, String> params, PostFormBuilder builder, String time) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            builder.addParams(e.getKey(), e.getValue());
            sb.append(e.getValue());
        }
        builder.addParams("time", time);
        try {
            builder.addParams("sign", Md5Util.md5Encode(sb.append(time).append(SIGN_SALT).toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
