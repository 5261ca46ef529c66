package adapter;

import android.app.Activity;

import com.velrevex.tv.greendao.bean.BaseModel;

import java.util.List;

/**
 * Presenter of the 欢乐动画 page (and the fallback page): the same tiles and tags as
 * SoulEnglishAdapter, so the host's D-pad rules read them the same way.
 */
public class JoyAnimationAdapter extends SoulEnglishAdapter {

    public JoyAnimationAdapter(Activity activity, List<BaseModel> joyAnimations, String tagName) {
        super(activity, joyAnimations, tagName);
    }
}
