/*
 * Drives paging from scroll events. After each scroll it compares the last visible position with
 * the layout manager's item count. It calls onLoadMore when that position comes within threshold
 * items of the end. A given item count triggers the call at most once, so further scrolling waits
 * until the list grows or shrinks.
 */
package c_interface;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once per list size when the last visible item comes within threshold items
 * of the end.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final int threshold;
    /**
     * Item count at the last trigger; -1 lets the first one fire. With threshold 2 and 20 items,
     * the call fires when the last visible position reaches 17 (17 + 2 >= 19), then not again
     * until the count changes.
     */
    private int loadedAt = -1;

    public RecyclerOnScrollListener(LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // total > 0 keeps an empty list from triggering a load.
        if (total > 0 && total != loadedAt
                && layoutManager.findLastVisibleItemPosition() + threshold >= total - 1) {
            loadedAt = total;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
