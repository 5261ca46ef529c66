/*
 * Lists category rows for a RecyclerView, each with an icon picked from its name, its name text
 * and a marker for one selected row. Focus gain and click on a row both forward to one
 * MyOnClickListener with the same arguments, so moving focus onto a row acts like clicking it.
 * setSelected moves the marker by asking the RecyclerView to rebind the old and the new row, and
 * onBindViewHolder reads the selected field to show or hide it.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyOnClickListener;

import com.welsanor.view.gelingtv.R;

import java.util.List;

import model.Category;

import utils.PhoneUtils;

public class InfantIntelligenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity mContext;
    private LayoutInflater inflater;
    private List<Category> categoryList;
    private MyOnClickListener listener;
    /**
     * Index of the row whose marker is shown; starts at the first row.
     */
    private int selected = 0;//选中

    public InfantIntelligenceAdapter(Activity context, List<Category> categoryList) {
        this.mContext = context;
        this.categoryList = categoryList;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * notifyItemChanged only schedules a rebind, so the bind runs after selected is updated below
     * and sees the new value; e.g. moving from 0 to 3 rebinds rows 3 and 0, showing the marker on
     * 3 only. Passing the current index rebinds that one row twice.
     */
    public void setSelected(int selected){
        this.notifyItemChanged(selected);//更新一个新选项
        this.notifyItemChanged(this.selected);//更新一个老选项
        this.selected = selected;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.chidren_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseholder, final int position) {

        // The holder must be this adapter's ViewHolder; other types make the cast throw.
        final ViewHolder holder = (ViewHolder) baseholder;

        Category vo = categoryList.get(position);

        // vo.name must not be null here. The first string resource found in the name picks the
        // icon, in this order. A name matching none shows no icon, whatever the reused holder
        // showed before.
        if (vo.name.indexOf(mContext.getString(R.string.sinology_classics)) > -1) {
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.guoxue_icon));
        } else if (vo.name.indexOf(mContext.getString(R.string.story_lodge)) > -1) {
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.gushi_icon));
        } else if (vo.name.indexOf(mContext.getString(R.string.nursery_rhymes)) > -1) {
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.erge_icon));
        } else if (vo.name.indexOf(mContext.getString(R.string.family_paradise)) > -1) {
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.qinzi_icon));
        } else if (vo.name.indexOf(mContext.getString(R.string.safety_knowledge)) > -1) {
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.anquan_icon));
        } else if (vo.name.indexOf(mContext.getString(R.string.soul_english)) > -1) {
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.welsanor_icon));
        } else if (vo.name.indexOf(mContext.getString(R.string.happy_anime)) > -1) {
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.huanle_icon));
        } else {
            holder.item_icon.setImageDrawable(null);
        }

        // Name text is set after the icon and shows the full name unchanged.
        holder.item_name.setText(vo.name);
        // Tag holds position and name joined by a colon, e.g. "2:" followed by the name for the
        // third row.
        holder.item_layout.setTag(position + ":" + vo.name);


        // A new listener is attached on each bind so the captured position and holder match the
        // current row.
        holder.item_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener is checked per event, so one set after binding still receives focus
                // and click events.
                if (listener == null)
                    return;
                // Only focus gain is forwarded; losing focus does nothing.
                if (hasFocus) {
                    listener.OnClick(holder.item_name, holder.item_layout, position);
                }
            }
        });


        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                listener.OnClick(holder.item_name, holder.item_layout, position);
            }
        });

        // Both branches set visibility because a reused holder may still show the marker from
        // another row.
        if (position == selected) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null category list gives zero rows.
        return categoryList == null ? 0 : categoryList.size();
    }

    /**
     * Replaces the single receiver for focus and click events of all rows.
     */
    public void setOnClickListener(MyOnClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView item_name;
        public ImageView item_icon;
        private View selectedView;
        public RelativeLayout item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            item_icon = (ImageView) itemView.findViewById(R.id.item_icon);
            selectedView = itemView.findViewById(R.id.view);
            item_layout = (RelativeLayout) itemView.findViewById(R.id.item_children_layout);
        }
    }
    
    
}
