package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for android-gif-drawable's GifDrawable: shows only the image's first frame, decoded with BitmapFactory. */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int rawId) throws IOException {
        super(res, decode(res, rawId));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        super(decode(bytes));
    }

    private static Bitmap decode(Resources res, int rawId) throws IOException {
        // Any format BitmapFactory reads is accepted, not only GIF, and a missing resource becomes
        // an IOException, where the library throws NotFoundException.
        try (InputStream in = res.openRawResource(rawId)) {
            return check(BitmapFactory.decodeStream(in));
        } catch (Resources.NotFoundException e) {
            throw new IOException(e);
        }
    }

    private static Bitmap decode(byte[] bytes) throws IOException {
        return check(bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    private static Bitmap check(Bitmap bitmap) throws IOException {
        if (bitmap == null) throw new IOException("not a decodable image");
        return bitmap;
    }
}
