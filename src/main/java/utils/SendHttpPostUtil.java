/*
 * Sends a map as a URL-encoded form body over a blocking HttpURLConnection and reads the whole
 * reply as UTF-8 text. Connect and read each time out after 15 seconds.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous form POST; returns the reply body. A timeout surfaces as SocketTimeoutException,
 * an HTTP 404 as FileNotFoundException. Call off the UI thread.
 */
public class SendHttpPostUtil {

    public static String postBody(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are encoded, so {"a": "x y"} becomes "a=x+y"; a null value is
                // sent as "a=". Pairs follow the map's own iteration order.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode needs the exact byte count, so the body is encoded to bytes before
            // connecting.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // HttpURLConnection throws here for error statuses, so only successful replies reach
            // the read loop.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // The connection is released even when writing or reading throws.
            conn.disconnect();
        }
    }
}
