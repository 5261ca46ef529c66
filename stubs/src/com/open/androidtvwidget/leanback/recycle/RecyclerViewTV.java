package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Stand-in for AndroidTVWidget's RecyclerViewTV: reports item focus moves (old item, new item),
 * item clicks (items without their own click listener), the focused item after a scroll settles,
 * and asks for more items once the last one is shown; can keep the selected item centred.
 */
public class RecyclerViewTV extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(RecyclerViewTV parent, View itemView, int position);

        void onItemSelected(RecyclerViewTV parent, View itemView, int position);

        void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerViewTV parent, View itemView, int position);
    }

    public interface PagingableListener {
        void onLoadMoreItems();
    }

    private OnItemListener itemListener;
    private OnItemClickListener clickListener;
    private PagingableListener pagingableListener;
    private boolean selectedItemCentered;
    private int loadRequestedAt = -1;

    private final ViewTreeObserver.OnGlobalFocusChangeListener focusWatcher = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            View oldItem = oldFocus == null ? null : findContainingItemView(oldFocus);
            View newItem = newFocus == null ? null : findContainingItemView(newFocus);
            if (oldItem == newItem || itemListener == null) return;
            if (oldItem != null) itemListener.onItemPreSelected(RecyclerViewTV.this, oldItem, getChildAdapterPosition(oldItem));
            if (newItem != null) {
                if (selectedItemCentered) centre(newItem);
                itemListener.onItemSelected(RecyclerViewTV.this, newItem, getChildAdapterPosition(newItem));
            }
        }
    };

    private final OnClickListener itemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (clickListener != null && position != NO_POSITION) clickListener.onItemClick(RecyclerViewTV.this, v, position);
        }
    };

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemListener(OnItemListener listener) {
        itemListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setPagingableListener(PagingableListener listener) {
        pagingableListener = listener;
    }

    public void setSelectedItemAtCentered(boolean centered) {
        selectedItemCentered = centered;
    }

    private void centre(View item) {
        int dx = canScrollHorizontally(1) || canScrollHorizontally(-1) ? (item.getLeft() + item.getRight() - getWidth()) / 2 : 0;
        int dy = canScrollVertically(1) || canScrollVertically(-1) ? (item.getTop() + item.getBottom() - getHeight()) / 2 : 0;
        if (dx != 0 || dy != 0) smoothScrollBy(dx, dy);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (!child.hasOnClickListeners()) child.setOnClickListener(itemClick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View focused = getFocusedChild();
        if (state == SCROLL_STATE_IDLE && focused != null && itemListener != null) {
            itemListener.onReviseFocusFollow(this, focused, getChildAdapterPosition(focused));
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (pagingableListener == null || getAdapter() == null || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        int count = getAdapter().getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && last >= count - 1 && loadRequestedAt != count) {
            loadRequestedAt = count;
            pagingableListener.onLoadMoreItems();
        }
    }
}
