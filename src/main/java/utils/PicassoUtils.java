package utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads a network image into an ImageView with Picasso.
 */
public class PicassoUtils {

    /**
     * Resizes when width or height is above 0 (a 0 side keeps the aspect ratio); a non-zero
     * placeholderRes shows while loading, on error and for an empty URL.
     */
    public static ImageView updateImage(Context context, String url, ImageView target, int width, int height,
                                        int placeholderRes) {
        if (TextUtils.isEmpty(url)) {
            if (placeholderRes != 0) {
                target.setImageResource(placeholderRes);
            }
            return target;
        }
        RequestCreator request = Picasso.with(context).load(url);
        if (width > 0 || height > 0) {
            request.resize(Math.max(width, 0), Math.max(height, 0));
        }
        if (placeholderRes != 0) {
            request.placeholder(placeholderRes).error(placeholderRes);
        }
        request.into(target);
        return target;
    }
}
