/*
 * Shows CourseDetail items as icon tiles with overlay images, for a presenter-driven TV list. Each
 * bind loads the item's icon and decides the overlays from whether an icon address exists. The
 * list given at construction is read by index on every bind.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsanor.view.gelingtv.R;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.velrevex.tv.greendao.bean.CourseDetail;

import java.util.List;

import utils.PicassoUtils;

public class CourseDetailAdapter extends OpenPresenter {

    private Activity mContext;
    private LayoutInflater inflater;
    private List<CourseDetail> courses;


    public CourseDetailAdapter(Activity context, List<CourseDetail> courses) {
        this.mContext = context;
        this.courses = courses;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each tile is inflated from course_detail_item without attaching it, as the parent list
        // adds it itself.
        View view = inflater.inflate(R.layout.course_detail_item, parent, false);
        return new CourseDetailAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder baseHolder, int position) {
        // The holder must come from this adapter's onCreateViewHolder; any other holder type makes
        // this cast throw ClassCastException.
        CourseDetailAdapter.ViewHolder holder = (CourseDetailAdapter.ViewHolder) baseHolder;
        CourseDetail vo = courses.get(position);
        // The holder keeps the ImageView returned by PicassoUtils.updateImage for the item's icon.
        holder.item_icon = PicassoUtils.updateImage(mContext, vo.icon, holder.item_icon, 0, 97, R.drawable.loading2);

        // The projection overlay shows only for a non-null, non-empty icon; INVISIBLE rather than
        // GONE keeps its layout space so tiles stay aligned.
        if (vo.icon != null && !vo.icon.equals("")) {
            holder.projection.setVisibility(View.VISIBLE);
        } else {
            holder.projection.setVisibility(View.INVISIBLE);
        }

        // This overlay is hidden on every bind whatever the item holds.
        holder.item_projection_ZhT.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero tiles.
        return courses == null ? 0 : courses.size();
    }


    class ViewHolder extends OpenPresenter.ViewHolder {

        public RelativeLayout item_layout;
        public ImageView item_icon;
        ImageView projection;
        ImageView item_projection_ZhT;

        public ViewHolder(View view) {
            super(view);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_detail_layout);
            item_icon = (ImageView) view.findViewById(R.id.item_icon);
            projection = (ImageView) view.findViewById(R.id.item_projection);
            item_projection_ZhT = (ImageView) view.findViewById(R.id.item_projection_ZhT);
        }
    }
}
