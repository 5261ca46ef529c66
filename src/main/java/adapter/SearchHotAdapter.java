/*
 * Fills the search page's hot-course tiles, one per CourseDetail, each showing a poster and a
 * name. The poster is loaded by PicassoUtils.updateImage from the item's icon URL, with
 * R.drawable.loading2 passed in. The name is set as plain text. Nothing here handles clicks or
 * focus. A null list gives zero tiles.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.velrevex.tv.greendao.bean.CourseDetail;
import com.welsanor.view.gelingtv.R;

import java.util.List;

import utils.PicassoUtils;

/**
 * 搜索页的热门课程（海报和名称）
 */
public class SearchHotAdapter extends OpenPresenter {

    /**
     * Used both to inflate tiles and as the context passed to the image loader.
     */
    private Activity mContext;
    private List<CourseDetail> courses;

    public SearchHotAdapter(Activity context, List<CourseDetail> courses) {
        this.mContext = context;
        this.courses = courses;
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_hot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder baseHolder, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        CourseDetail vo = courses.get(position);
        // The holder's ImageView field is replaced by whatever updateImage returns, so later binds
        // of this holder work on that view.
        holder.item_icon = PicassoUtils.updateImage(mContext, vo.icon, holder.item_icon, 0, 97, R.drawable.loading2);
        holder.item_name.setText(vo.name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero tiles.
        return courses == null ? 0 : courses.size();
    }

    class ViewHolder extends OpenPresenter.ViewHolder {
        ImageView item_icon;
        TextView item_name;

        ViewHolder(View view) {
            super(view);
            item_icon = (ImageView) view.findViewById(R.id.item_icon);
            item_name = (TextView) view.findViewById(R.id.item_name);
        }
    }
}
