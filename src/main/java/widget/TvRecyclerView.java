package widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

/**
 * The RecyclerView of the TV screens.
 */
public class TvRecyclerView extends RecyclerView {

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A changed row is rebound in place, so the focused tab keeps its focus.
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
