/*
 * Binds a list of BaseModel entries into cells of an OpenPresenter-based TV list.
 * onCreateViewHolder inflates soul_english_item, and onBindViewHolder tags each cell's container
 * and chooses its image. The image is a bundled drawable when the entry's name contains one of
 * seven fixed substrings; otherwise it is loaded from the entry's icon URL through PicassoUtils.
 * The list is held by reference, and getItemCount reports zero when it is null.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;
import com.velrevex.tv.greendao.bean.BaseModel;

import java.util.List;

import utils.PhoneUtils;
import utils.PicassoUtils;

public class SoulEnglishAdapter extends OpenPresenter {

    Activity mContext;
    /**
     * Backing list held by reference; positions passed to onBindViewHolder index it directly, so
     * it must not shrink between the count query and binding.
     */
    private List<BaseModel> joyAnimations;
    private LayoutInflater inflater;

    /**
     * Prefix for the tags of even-position containers: with tagName "x", position 4 is tagged "x4"
     * while position 3 is tagged "3".
     */
    private String tagName;


    public SoulEnglishAdapter(Activity activity, List<BaseModel> joyAnimations, String tagName) {
        this.mContext = activity;
        this.joyAnimations = joyAnimations;
        this.tagName = tagName;
        this.inflater = LayoutInflater.from(mContext);
    }


    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.soul_english_item, parent, false);
        return new SoulEnglishAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this class's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        BaseModel joyAnimation = joyAnimations.get(position);

        // Even positions get a tag prefixed with tagName, odd ones only the position
        if(position % 2 == 0 ){
            holder.joy_anim.setTag(tagName + position);
        }else {
            holder.joy_anim.setTag("" + position);
        }


        // The checks run in order and the first substring found wins, so a name containing two of
        // them gets the earlier drawable; a null name would make indexOf throw.
        if(joyAnimation.name.indexOf("英文儿歌") > -1){
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.yingwenerge));

        }else if(joyAnimation.name.indexOf("大自然") > -1){
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.daziran));

        }else if(joyAnimation.name.indexOf("基本常识") > -1){
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.jibenchangshi));

        }else if(joyAnimation.name.indexOf("食物") > -1){
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.shiwu));
        }else if(joyAnimation.name.indexOf("家庭生活") > -1){
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.jiatingshengh));
        }else if(joyAnimation.name.indexOf("认识身体和服饰") > -1){
            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.shentifushi));
        }else if(joyAnimation.name.indexOf("日常交流") > -1){

            holder.item_icon.setImageBitmap(PhoneUtils.readBitMap(mContext, R.drawable.richangjiaoliu));

        }else {
            // Names matching none of the substrings load the remote icon, and the view returned by
            // updateImage is stored back into the holder.
            holder.item_icon = PicassoUtils.updateImage(mContext, joyAnimation.icon, holder.item_icon, 0, 154, 0);
        }
    }


    @Override
    public int getItemCount() {
        return joyAnimations == null ? 0 : joyAnimations.size();
    }


    /**
     * Caches the container, text and image views of one soul_english_item cell so binding does not
     * repeat the lookups.
     */
    class ViewHolder extends OpenPresenter.ViewHolder {
        public TextView item_name;
        public ImageView item_icon;
        public RelativeLayout joy_anim;

        public ViewHolder(View view) {
            super(view);
            joy_anim = view.findViewById(R.id.soul_english);
            item_name = view.findViewById(R.id.soul_english_text);
            item_icon = view.findViewById(R.id.soul_english_image);

        }
    }
}
