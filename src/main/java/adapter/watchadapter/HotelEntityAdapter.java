/*
 * Flattens a list of TagsEntity sections into one RecyclerView sequence. Each section gives a
 * header row showing its tag, followed by one row per tagInfoList entry showing that entry's name.
 * locate maps a flat position back to a section and an in-section index. getItemViewType,
 * onBindViewHolder and isHeader all use locate, and SectionedSpanSizeLookup calls isHeader.
 * setData replaces the whole list and redraws every row. Both row layouts must have a TextView as
 * their root.
 */
package adapter.watchadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c_interface.VipOnClickListener;

import com.welsanor.view.gelingtv.R;

import java.util.ArrayList;

import model.TagsEntity;

/**
 * Sectioned watch-record list: each TagsEntity gives a header row followed by one row per record.
 * Clicks report the section index and the index within that section.
 */
public class HotelEntityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private LayoutInflater inflater;
    /**
     * Starts empty, so the adapter shows no rows before setData; setData keeps the caller's list
     * itself, so later changes to it need another notify.
     */
    private ArrayList<TagsEntity> allTagsList = new ArrayList<>();
    private VipOnClickListener listener;

    public HotelEntityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<TagsEntity> allTagsList) {
        this.allTagsList = allTagsList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(VipOnClickListener listener) {
        this.listener = listener;
    }

    /** Section index and index within it (-1 for the header) of an adapter position. */
    private int[] locate(int position) {
        // Each section occupies size + 1 flat slots. With sections of sizes 2 and 3, position 0
        // maps to {0,-1} (a header), 2 maps to {0,1}, 3 becomes 0 after subtracting 3 and maps to
        // {1,-1}, and 6 maps to {1,2}. The walk runs for every type, bind and span query.
        for (int section = 0; section < allTagsList.size(); section++) {
            int size = allTagsList.get(section).tagInfoList.size();
            if (position <= size) {
                return new int[]{section, position - 1};
            }
            position -= size + 1;
        }
        // Reached only for a position at or beyond getItemCount.
        throw new IndexOutOfBoundsException();
    }

    public boolean isHeader(int position) {
        // Header rows are exactly those whose in-section index is -1.
        return locate(position)[1] < 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (TagsEntity entity : allTagsList) {
            // The +1 is the section's header, so an empty section still contributes one header
            // row.
            count += entity.tagInfoList.size() + 1;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type alone chooses the layout, so headers and records never share a recycled
        // holder.
        int layout = viewType == TYPE_HEADER ? R.layout.watch_record_header : R.layout.watch_record_section_item;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final int[] at = locate(position);
        TagsEntity entity = allTagsList.get(at[0]);
        // Both layouts are cast straight to TextView here, so each one's root view must be a
        // TextView.
        TextView text = (TextView) holder.itemView;
        if (at[1] < 0) {
            text.setText(entity.tag);
            // Headers get no click listener; since holders are pooled by view type, a header
            // holder never had one to clear.
            return;
        }
        text.setText(entity.tagInfoList.get(at[1]).name);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // at is captured when the row is bound, so the section and index reported are
                // those of the bound position.
                if (listener != null)
                    listener.OnClick(v, at[0], at[1]);
            }
        });
    }
}
