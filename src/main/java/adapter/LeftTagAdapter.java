/*
 * Shows category names as a column of tags, where exactly one tag title is highlighted with a bold
 * face and a shared background. highlightedTitle remembers the currently highlighted TextView
 * across binds and clicks, so a click clears the old one before marking the new one. A category
 * flagged as selected is highlighted and focused while it is bound, and clicks are forwarded to an
 * optional OnClickListener with the row position.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.OnClickListener;

import com.welsanor.view.gelingtv.R;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;

import java.util.List;

import model.Category;

public class LeftTagAdapter extends OpenPresenter {

    private List<Category> categoryList;
    private LayoutInflater inflater;
    /**
     * Title view currently highlighted; null until a tag is bound as selected or clicked.
     */
    private TextView highlightedTitle;
    /**
     * One drawable is decoded once and shared by every highlighted title.
     */
    private Drawable background;

    public LeftTagAdapter(Context context,List<Category> categoryList) {
        this.categoryList = categoryList;
        this.inflater = LayoutInflater.from(context);

        background = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.left_bnt));
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.left_tag_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder baseHolder, final int position) {
        // The item is read before the holder check, so a position outside the list throws even for
        // foreign holders.
        Category vo = categoryList.get(position);

        if (baseHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) baseHolder;
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear the highlight of the previously chosen tag
                    if(highlightedTitle != null) {
                        highlightedTitle.setBackgroundResource(0);
                        highlightedTitle.getPaint().setFakeBoldText(false);
                    }
                    // The clicked title becomes the new highlight before the listener runs, so the
                    // listener sees the updated state.
                    highlightedTitle = holder.item_name;
                    highlightedTitle.getPaint().setFakeBoldText(true);
                    highlightedTitle.setBackgroundDrawable(background);
                    // Clicks still update the highlight when no listener is set.
                    if (listener != null)
                        listener.OnClick(v,position);
                }
            });

            // A selected category takes over highlightedTitle and requests focus each time it is
            // bound, so rebinding that row pulls focus back to it.
            if (vo.selected) {
                highlightedTitle = holder.item_name;
                holder.item_name.setBackgroundDrawable(background);
                holder.item_layout.requestFocus();
            } else {
                // Unselected rows clear the background, as a reused holder may carry one from an
                // earlier row.
                holder.item_name.setBackgroundResource(0);
            }

            holder.item_name.setText(vo.name);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero tags.
        return categoryList == null ? 0 : categoryList.size();
    }

    class ViewHolder extends OpenPresenter.ViewHolder {
        public TextView item_name;
        public RelativeLayout item_layout;

        public ViewHolder(View view) {
            super(view);
            item_name = (TextView) view.findViewById(R.id.item_name);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_school_layout);
        }
    }

    /**
     * Set through setOnClickListener; remains null until then, and clicks then only move the
     * highlight.
     */
    private OnClickListener listener;
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
