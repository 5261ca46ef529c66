/*
 * Shows a RecyclerView row for each VipList entry, displaying up to two characters of its name,
 * and highlights one row as selected with the left_bnt1 background. The initial selection comes
 * from the constructor's moduleId shifted to a zero-based index. setSelected moves it and asks the
 * RecyclerView to redraw only the old and new rows. Gaining focus, not a click, reports the row to
 * the registered MyOnClickListener with the name TextView and the position.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyOnClickListener;

import com.welsanor.view.gelingtv.R;

import java.util.List;

import model.VipList;

public class VipOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private List<VipList> vipOrders;
    private LayoutInflater inflater;
    /**
     * Zero-based index of the highlighted row: the constructor maps moduleId 3 to 2 and 0 to 0,
     * and a negative moduleId leaves it at 0.
     */
    private int selected = 0;
    private MyOnClickListener listener;

    public VipOrderAdapter(Activity activity, List<VipList> vipOrders, int moduleId) {
        this.mContext = activity;
        this.vipOrders = vipOrders;
        if (moduleId > 0) {
            selected = moduleId - 1;
        } else if (moduleId == 0) {
            selected = 0;
        }

        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Both rows are notified before selected changes, but the rebinds run on a later layout pass
     * and see the new value, so the old row loses its background and the new one gains it; passing
     * the current index notifies that row twice.
     */
    public void setSelected(int newSelected) {
        notifyItemChanged(newSelected);
        notifyItemChanged(selected);
        selected = newSelected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vip_order_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        VipList vipList = vipOrders.get(position);
        // Show at most the first two characters of the name
        if (vipList.name.length() > 1) {
            // For "Gold" this shows "Go"; names of length 0 or 1 take the else branch and are
            // shown unchanged.
            holder.item_name.setText(vipList.name.substring(0, 2));
        } else {
            holder.item_name.setText(vipList.name);
        }

        // The tag joins the position and the full name, for example "2:Gold".
        holder.item_layout.setTag(position + ":" + vipList.name);

        // A new focus listener replaces the old one on each bind, so a recycled row reports its
        // current position; listener is read only when focus arrives, so a listener set later
        // still applies.
        holder.item_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && listener != null) {
                    listener.OnClick(holder.item_name, null, position);
                }
            }
        });

        // Both branches set the background so that a recycled row drops a stale highlight.
        if (position == selected) {
            holder.item_name.setBackgroundResource(R.drawable.left_bnt1);
        } else {
            holder.item_name.setBackgroundResource(0);
        }

    }


    @Override
    public int getItemCount() {
        return vipOrders == null ? 0 : vipOrders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item_name;
        public RelativeLayout item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            this.item_layout = itemView.findViewById(R.id.item_children_layout);
        }
    }

    public void setOnClickListener(MyOnClickListener listener) {
        this.listener = listener;
    }
}
