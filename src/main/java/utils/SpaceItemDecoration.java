package utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between list items. type 1 stacks items vertically (space below each item), otherwise
 * side by side (space to the right). With spanCount columns, items not in the last column also
 * get the cross-axis space; edge 1 adds the space before the first row too.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace, verticalSpace, spanCount, type, edge;

    public SpaceItemDecoration(int space, int type) {
        this(space, space, 1, type, 0);
    }

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace, int spanCount, int type, int edge) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.spanCount = spanCount;
        this.type = type;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean lastColumn = spanCount <= 1 || position % spanCount == spanCount - 1;
        if (type == 1) {
            outRect.bottom = verticalSpace;
            outRect.right = lastColumn ? 0 : horizontalSpace;
            outRect.top = edge == 1 && position < spanCount ? verticalSpace : 0;
        } else {
            outRect.right = horizontalSpace;
            outRect.bottom = lastColumn ? 0 : verticalSpace;
            outRect.left = edge == 1 && position < spanCount ? horizontalSpace : 0;
        }
    }
}
