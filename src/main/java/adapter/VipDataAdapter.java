/*
 * Lists the user's VIP orders in a RecyclerView, one name row each. The first two rows carry
 * Integer tags 10 and 11, and every other row carries a null tag, so a key handler can recognise
 * the top row. Clicks go to the optional listener with the position captured at bind time.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c_interface.OnClickListener;

import com.welsanor.view.gelingtv.R;

import java.util.List;

import model.VipOrder;

/**
 * 用户已订购的VIP套餐；第一行的两项带 Integer 标签 10、11（上键回到“VIP订单”标签）
 */
public class VipDataAdapter extends RecyclerView.Adapter<VipDataAdapter.ViewHolder> {

    private List<VipOrder> vipOrders;
    private LayoutInflater inflater;
    private OnClickListener listener;

    public VipDataAdapter(Activity context, List<VipOrder> vipOrders) {
        this.vipOrders = vipOrders;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.vip_data_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.item_name.setText(vipOrders.get(position).name);
        // Position 0 gets 10 and position 1 gets 11; later positions get null explicitly, because
        // a recycled row would otherwise keep a top-row tag.
        holder.itemView.setTag(position < 2 ? Integer.valueOf(10 + position) : null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was fixed when the row was bound; the listener field is read when the
                // click happens.
                if (listener != null)
                    listener.OnClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return vipOrders == null ? 0 : vipOrders.size();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_name;

        ViewHolder(View view) {
            super(view);
            item_name = (TextView) view.findViewById(R.id.item_name);
        }
    }
}
