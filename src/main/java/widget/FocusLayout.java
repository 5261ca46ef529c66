package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A focusable row of the left tag list.
 */
public class FocusLayout extends RelativeLayout {

    public FocusLayout(Context context) {
        this(context, null);
    }

    public FocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
