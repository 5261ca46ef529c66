/*
 * Presents a course's episodes as rows of the leanback OpenPresenter list. onCreateViewHolder
 * inflates course_look_item, and onBindViewHolder writes the episode name and tags the row layout
 * with its position. Clicks and focus changes on a row go to the two optional listeners, together
 * with the bound position. The listeners can be set at any point after construction. If one is
 * null, its events are dropped.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyFocusChangeListener;
import c_interface.OnClickListener;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.velrevex.tv.greendao.bean.Video;
import com.welsanor.view.gelingtv.R;

import java.util.List;

/**
 * 课程目录：每行一集，行的tag是位置
 */
public class CourseLookAdapter extends OpenPresenter {

    private LayoutInflater inflater;
    private List<Video> videos;
    private OnClickListener listener;
    private MyFocusChangeListener myFocusChangeListener;

    public CourseLookAdapter(Activity context, List<Video> videos) {
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setMyFocusChangeListener(MyFocusChangeListener listener) {
        this.myFocusChangeListener = listener;
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the inflated row is returned unattached and the list adds it
        // to the parent itself.
        return new ViewHolder(inflater.inflate(R.layout.course_look_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder baseHolder, final int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        holder.item_name.setText(videos.get(position).name);
        // The tag is the row's Integer position. It is rewritten on every bind, so a recycled row
        // always carries the position it currently shows.
        holder.item_layout.setTag(position);
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, while the listener field is read at
                // click time, so a listener set after binding still receives the event.
                if (listener != null) listener.OnClick(v, position);
            }
        });
        holder.item_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // As with clicks, the position reported is the bound one, and hasFocus
                // distinguishes gaining focus from losing it.
                if (myFocusChangeListener != null) myFocusChangeListener.onFocusChange(v, position, hasFocus);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the presenter can be built before the data arrives.
        return videos == null ? 0 : videos.size();
    }

    class ViewHolder extends OpenPresenter.ViewHolder {
        RelativeLayout item_layout;
        TextView item_name;

        ViewHolder(View view) {
            super(view);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
            item_name = (TextView) view.findViewById(R.id.item_name);
        }
    }
}
