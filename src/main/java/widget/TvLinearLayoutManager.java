/*
 * A plain LinearLayoutManager that passes orientation and reverse layout straight through and adds
 * no behaviour of its own.
 */
package widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of TvRecyclerView.
 */
public class TvLinearLayoutManager extends LinearLayoutManager {

    public TvLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
