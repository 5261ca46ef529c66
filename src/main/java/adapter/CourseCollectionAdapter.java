/*
 * Shows a list of Course items as cards with an icon and a title, for a presenter-driven TV list.
 * onCreateViewHolder inflates one card per slot and onBindViewHolder fills it from the course list
 * held since construction. The list is read by index on every bind, so it must not change size
 * without the owning view being refreshed.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.velrevex.tv.greendao.bean.Course;

import java.util.List;

import utils.PicassoUtils;

public class CourseCollectionAdapter extends OpenPresenter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<Course> courses;

    public CourseCollectionAdapter(Context context, List<Course> courses) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.courses = courses;
    }


    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.course_collection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder holder, int position) {
        // Holders of any other type are skipped without error, leaving the card unfilled.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Course course = courses.get(position);

            // The holder keeps the ImageView that PicassoUtils.updateImage returns, passing the
            // course icon and loading2 drawable through.
            viewHolder.item_icon = PicassoUtils.updateImage(mContext, course.icon, viewHolder.item_icon, 0, 105, R.drawable.loading2);

            // Show only the part of the name after the full-width colon
            if (course.name != null) {
                // indexOf finds the first full-width colon, so for "A：B：C" the title becomes
                // "B：C"; an ordinary ASCII colon is not matched.
                int index = course.name.indexOf("：");
                if (index != -1) {
                    // If the colon is the last character the title is set to an empty string; when
                    // name is null nothing is set, so a reused card keeps its old title.
                    viewHolder.item_title.setText(course.name.substring(index + 1, course.name.length()));
                } else {
                    viewHolder.item_title.setText(course.name);
                }
            }

        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return courses == null ? 0 : courses.size();
    }

    /**
     * Caches the card's child views once per inflation so binding does not repeat findViewById.
     */
    class ViewHolder extends OpenPresenter.ViewHolder {

        public ImageView item_icon;
        public TextView item_title;
        public RelativeLayout item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            item_icon = (ImageView) itemView.findViewById(R.id.item_icon);
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        }
    }


}
