/*
 * Supplies the user-centre pager's pages. getItem builds a new fragment for positions 0 to 2
 * through each fragment's newInstance, passing the context and position. Every other position gets
 * an AboutFragment that shows only text. The page count comes from the constructor unchecked. With
 * a count of 5, pages 3 and 4 are both AboutFragment, and with a count of 2 the later cases are
 * never reached.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsanor.fragment.OrderFragment;
import com.welsanor.fragment.UserInfoFragment;
import com.welsanor.fragment.WatchRecordFragment;
import com.welsanor.view.gelingtv.R;

/**
 * 用户中心的页面：0 个人信息，1 VIP订单，2 观看历史，3 关于我们
 */
public class UserPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    /**
     * Returned by getCount unchanged; nothing ties it to the number of cases in getItem.
     */
    private int count;

    public UserPagerAdapter(FragmentManager fm, Context context, int count) {
        super(fm);
        this.mContext = context;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return UserInfoFragment.newInstance(mContext, position);
            case 1:
                return OrderFragment.newInstance(mContext, position);
            case 2:
                return WatchRecordFragment.newInstance(mContext, position);
            // Every position from 3 upward lands here.
            default:
                return new AboutFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    /** 关于我们：只显示介绍文字 */
    public static class AboutFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built in code instead of inflated: white text at size 22 (sp, the
            // default unit of setTextSize) with 60 px padding on each side.
            TextView about = new TextView(inflater.getContext());
            about.setText(R.string.about_text);
            about.setTextColor(Color.WHITE);
            about.setTextSize(22);
            about.setPadding(60, 60, 60, 60);
            return about;
        }
    }
}
