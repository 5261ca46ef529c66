/*
 * Presents Course entries as special_classes_item cells in an OpenPresenter list. Binding shows or
 * hides a title according to the isShow flag set through setShow. It loads the image from icon for
 * modules 4 and 5 and from icon3 otherwise, with loading2 as the placeholder resource passed to
 * PicassoUtils. Each cell's layout is tagged with its position, which lets code reading the tag
 * map a view back to the list index.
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

import utils.MyUtils;
import utils.PicassoUtils;

public class SpecialClassAdapter extends OpenPresenter {

    Context mContext;
    private List<Course> courses;
    private LayoutInflater inflater;
    /**
     * Read only at bind time, so a change through setShow affects cells bound afterwards; cells
     * already bound keep their title state until they are rebound.
     */
    private boolean isShow = false;
    /**
     * Chooses which Course image field is loaded; it is fixed at construction.
     */
    int moduleId;

    public SpecialClassAdapter(Context activity, List<Course> courses, int moduleId) {
        this.mContext = activity;
        this.courses = courses;
        this.moduleId = moduleId;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setShow(boolean isShow){
        this.isShow = isShow;
    }


    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.special_classes_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder baseHolder, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        Course course = courses.get(position);

        if (isShow) {
            if( course.name.length() != -1){
                // The displayed title is passed through MyUtils.subString rather than shown as
                // stored.
                holder.item_title.setText(MyUtils.subString(course.name));
            }else {
                holder.item_title.setText(course.name);
            }
            // Visibility is set on every bind in both branches because holders are recycled and
            // would otherwise keep a previous cell's state.
            holder.item_title.setVisibility(View.VISIBLE);
        }else {
            holder.item_title.setVisibility(View.GONE);
        }

        // Modules 4 and 5 use the regular icon, all others icon3
        if (this.moduleId == 4 ||  this.moduleId == 5) {
            holder.item_icon = PicassoUtils.updateImage(mContext, course.icon, holder.item_icon, 0, 0, R.drawable.loading2);
        }else {
            holder.item_icon = PicassoUtils.updateImage(mContext, course.icon3, holder.item_icon, 0, 0, R.drawable.loading2);
        }
        // The position is stored as a boxed Integer, not a String, so readers of the tag must cast
        // it accordingly.
        holder.item_layout.setTag(position);

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted.
        return courses == null ? 0 : courses.size();
    }


    class ViewHolder extends OpenPresenter.ViewHolder {
        public TextView item_title;
        public ImageView item_icon;
        public RelativeLayout item_layout;

        public ViewHolder(View view) {
            super(view);
            item_icon = view.findViewById(R.id.item_icon);
            item_title = view.findViewById(R.id.item_title);
            this.item_layout = view.findViewById(R.id.item_layout);
        }
    }
}
