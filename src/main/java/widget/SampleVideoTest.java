package widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player view of PlayVideoActivity: the same player as SampleVideo.
 */
public class SampleVideoTest extends SampleVideo {

    public SampleVideoTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
