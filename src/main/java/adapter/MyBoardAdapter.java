/*
 * Shows the keys of an on-screen keyboard from a string array, one key per grid cell. Keys that
 * MyUtils.isNumeric accepts get the text_color_80 colour, all others white. Click and focus events
 * on a key go to optional listeners along with its position, and each key layout carries its
 * string as a tag.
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

import utils.MyUtils;

public class MyBoardAdapter extends RecyclerView.Adapter<MyBoardAdapter.ViewHolder> {

    private String[] myBoards;
    private LayoutInflater inflater;
    private Activity mContext;

    public MyBoardAdapter(Activity context, String[] myBoards) {
        this.mContext = context;
        this.myBoards = myBoards;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.key_board_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // Position indexes straight into the array, so the array must not shrink without a
        // refresh.
        String myBoard = myBoards[position];

        holder.item_title.setText(myBoard);

        // Colour is reset on every bind in both branches, because holders are reused across
        // numeric and other keys.
        if (MyUtils.isNumeric(myBoard)) {
            holder.item_title.setTextColor(mContext.getResources().getColor(R.color.text_color_80));
        } else {
            holder.item_title.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // Clicks pass the key layout and position; with no listener set they are ignored.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnClick(v, position);
            }
        });

        // Every focus change, gained or lost, is forwarded with true as the third argument.
        holder.item_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (myFocusChangeListener != null)
                    myFocusChangeListener.onFocusChange(v,position,true);
            }
        });

        // The key string rides on the layout so handlers receiving the view can read it via
        // getTag().
        holder.item_layout.setTag(myBoard);
    }


    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty keyboard.
        return myBoards == null ? 0 : myBoards.length;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout item_layout;
        public TextView item_title;

        public ViewHolder(View view) {
            super(view);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
            item_title = (TextView) view.findViewById(R.id.item_title);
        }
    }

    private OnClickListener listener;
    private MyFocusChangeListener myFocusChangeListener;

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
    public void setMyFocusChangeListener(MyFocusChangeListener listener) {
        myFocusChangeListener = listener;
    }
}
