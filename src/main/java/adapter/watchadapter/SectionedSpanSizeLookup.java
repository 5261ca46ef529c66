/*
 * Sets each row's width for a GridLayoutManager over a HotelEntityAdapter list. A header spans
 * every column, so each section starts on a new line, and each record takes one column. The
 * adapter is asked on every call, so the widths follow data changes.
 */
package adapter.watchadapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Section headers take the whole row; records take one column each.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HotelEntityAdapter adapter;
    private GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(HotelEntityAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
    }
}
