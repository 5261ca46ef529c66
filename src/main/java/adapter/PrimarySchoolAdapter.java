package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.velrevex.tv.greendao.bean.Course;

import java.util.List;

import utils.PicassoUtils;

/**
 * Presenter of a category's course cards in the horizontal list: poster and name.
 */
public class PrimarySchoolAdapter extends OpenPresenter {

    private Activity mContext;
    private LayoutInflater inflater;
    private List<Course> courses;

    public PrimarySchoolAdapter(Activity activity, List<Course> courses) {
        this.mContext = activity;
        this.inflater = LayoutInflater.from(activity);
        this.courses = courses;
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.primary_school_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Course course = courses.get(position);
        holder.item_title.setText(course.name);
        holder.item_icon = PicassoUtils.updateImage(mContext, course.icon, holder.item_icon, 0, 0, R.drawable.loading2);
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    class ViewHolder extends OpenPresenter.ViewHolder {
        ImageView item_icon;
        TextView item_title;

        ViewHolder(View view) {
            super(view);
            item_icon = view.findViewById(R.id.item_icon);
            item_title = view.findViewById(R.id.item_title);
        }
    }
}
