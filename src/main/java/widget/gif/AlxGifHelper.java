/*
 * Loads GIF bytes on a new thread, either from a cache file or from the network, and posts their
 * decoding into the view back to the UI thread. The cache file is named from the URL's hash. A
 * download writes that file, so later calls with the same URL read it instead.
 */
package widget.gif;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows a GIF from a URL in a GifImageView. The download runs on a worker thread and is kept in
 * the cache directory, so the next start shows the cached copy without the network.
 */
public class AlxGifHelper {

    public static void displayImage(final String url, final GifImageView gifView) {
        // The name is the hex of url.hashCode(): a hash of 255 gives gif_ff, and -1 gives
        // gif_ffffffff.
        final File cache = new File(gifView.getContext().getCacheDir(), "gif_" + Integer.toHexString(url.hashCode()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] bytes = cache.exists() ? read(new FileInputStream(cache)) : download(url, cache);
                    // The drawable has to be set on the UI thread, so the bytes are handed over
                    // through post.
                    gifView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                gifView.setImageDrawable(new GifDrawable(bytes));
                            } catch (IOException e) {
                                // A decode failure is only printed, and the view keeps its
                                // previous image.
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    // A read or download failure is only printed, and nothing is posted to the
                    // view.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static byte[] download(String url, File cache) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            byte[] bytes = read(connection.getInputStream());
            // The cache file is written only after the whole body has been read into memory.
            try (FileOutputStream out = new FileOutputStream(cache)) {
                out.write(bytes);
            }
            return bytes;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the stream it is given, whether that is the cache file or the
        // connection.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
