package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A focusable tile or key; the focus frame follows it.
 */
public class FocusRLayout extends RelativeLayout {

    public FocusRLayout(Context context) {
        this(context, null);
    }

    public FocusRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
