package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A focusable grid tile carrying its position as tag.
 */
public class FocusRelativeLayout extends RelativeLayout {

    public FocusRelativeLayout(Context context) {
        this(context, null);
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
