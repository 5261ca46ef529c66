/*
 * Lists search results for a RecyclerView, showing each result's name after MyUtils.replaceStr has
 * processed it. Focus and click events on a row go to optional listeners with the row position.
 * The focus listener receives the name TextView while the click listener receives the row layout,
 * so the two callbacks get different views for the same row.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyFocusChangeListener;
import c_interface.OnClickListener;

import com.welsanor.view.gelingtv.R;

import java.util.List;

import model.Search;

import utils.MyUtils;

public class SearchRightAdapter extends RecyclerView.Adapter<SearchRightAdapter.ViewHolder> {

    private List<Search> searches;
    private LayoutInflater inflater;
    Activity mContext;

    public SearchRightAdapter(Activity context,List<Search> searches) {
        this.mContext = context;
        this.searches = searches;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_right_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Search vo = searches.get(position);

        // Displays the name as returned by MyUtils.replaceStr, not the raw value.
        holder.course_name.setText(MyUtils.replaceStr(vo.name));
        // Tag holds the row position as an Integer.
        holder.item_layout.setTag(position);

        // Both focus gain and loss are forwarded with the real hasFocus value and the name view.
        holder.item_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (myFocusChangeListener != null)
                    myFocusChangeListener.onFocusChange(holder.course_name,position,hasFocus);
            }
        });


        // Clicks pass the row layout and are ignored when no listener is set.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnClick(v, position);
            }
        });
    }


    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null result list gives zero rows.
        return searches == null ? 0 : searches.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView course_name;
        public RelativeLayout item_layout;

        public ViewHolder(View view) {
            super(view);
            course_name = (TextView) view.findViewById(R.id.course_name);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_search_layout);
        }
    }

    private OnClickListener listener;
    private MyFocusChangeListener myFocusChangeListener;

    /**
     * Replaces the single click receiver for all rows; rows bound earlier pick it up because the
     * field is read on each click.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
    public void setMyFocusChangeListener(MyFocusChangeListener listener) {
        myFocusChangeListener = listener;
    }

}
