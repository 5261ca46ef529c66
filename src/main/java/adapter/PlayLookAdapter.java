/*
 * Shows the player's episode list in a RecyclerView, one text row per Video. The row whose index
 * equals playingPosition is marked selected so its layout can style it. Clicks and focus changes
 * on the row text go to the optional listeners with the holder's current adapter position.
 * playingPosition is fixed at construction and no method here changes it.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c_interface.MyFocusChangeListener;
import c_interface.OnClickListener;

import com.velrevex.tv.greendao.bean.Video;
import com.welsanor.view.gelingtv.R;

import java.util.List;

/**
 * Episode list of the player. The row of the episode now playing is shown selected.
 */
public class PlayLookAdapter extends RecyclerView.Adapter<PlayLookAdapter.ViewHolder> {

    private List<Video> videos;
    /**
     * Compared with each bound position; a value outside 0 to size-1 selects no row.
     */
    private int playingPosition;
    private LayoutInflater inflater;
    private OnClickListener listener;
    private MyFocusChangeListener myFocusChangeListener;

    public PlayLookAdapter(Activity context, List<Video> videos, int playingPosition) {
        this.videos = videos;
        this.playingPosition = playingPosition;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.play_look_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.play_item_name.setText(videos.get(position).name);
        // The selected flag is set either way because a recycled holder keeps it from its previous
        // item; with playingPosition 3, only the row bound at 3 ends up selected.
        holder.play_item_name.setSelected(position == playingPosition);
        holder.play_item_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than captured at bind, so it
                // follows items moved since binding; RecyclerView gives NO_POSITION (-1) while an
                // update is pending.
                if (listener != null)
                    listener.OnClick(v, holder.getAdapterPosition());
            }
        });
        holder.play_item_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same position lookup as for clicks, taken at the moment focus changes.
                if (myFocusChangeListener != null)
                    myFocusChangeListener.onFocusChange(v, holder.getAdapterPosition(), hasFocus);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return videos == null ? 0 : videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView play_item_name;

        ViewHolder(View view) {
            super(view);
            play_item_name = (TextView) view.findViewById(R.id.play_item_name);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setMyFocusChangeListener(MyFocusChangeListener listener) {
        myFocusChangeListener = listener;
    }
}
