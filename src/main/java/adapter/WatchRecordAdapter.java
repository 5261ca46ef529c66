/*
 * Presents watch-history videos in the leanback OpenPresenter list, one name per tile. Each item's
 * root view is both the click target and the holder of the tag. The first two items get Integer
 * tags 20 and 21, and the rest get null. Clicks reach the optional VipOnClickListener with section
 * 0 and the bound position, since this list has no sections.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c_interface.VipOnClickListener;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.velrevex.tv.greendao.bean.Video;
import com.welsanor.view.gelingtv.R;

import java.util.List;

/**
 * 观看历史（两列）；第一行的两项带 Integer 标签 20、21（上键回到“观看历史”标签）
 */
public class WatchRecordAdapter extends OpenPresenter {

    private List<Video> videos;
    private LayoutInflater inflater;
    private VipOnClickListener listener;

    public WatchRecordAdapter(Activity context, List<Video> videos) {
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.watch_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder baseHolder, final int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        View view = holder.item_layout;
        holder.item_name.setText(videos.get(position).name);
        // Position 0 gets 20 and position 1 gets 21; null is set for the rest so a reused tile
        // loses a tag from an earlier top-row binding.
        view.setTag(position < 2 ? Integer.valueOf(20 + position) : null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section is always 0 here; the third argument is the position captured at bind
                // time.
                if (listener != null)
                    listener.OnClick(v, 0, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero tiles.
        return videos == null ? 0 : videos.size();
    }

    public void setOnClickListener(VipOnClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends OpenPresenter.ViewHolder {
        View item_layout;
        TextView item_name;

        ViewHolder(View view) {
            super(view);
            // The inflated root itself is the tagged, clickable view; no child is looked up for
            // it.
            item_layout = view;
            item_name = (TextView) view.findViewById(R.id.item_name);
        }
    }
}
