/*
 * Pages through one fragment per category, building all of them up front instead of on demand.
 * buildFragments walks the category list and chooses a fragment class by the first matching
 * substring in its name, appending in list order so fragment index equals category index. setList
 * swaps in a new list by removing every old fragment from the FragmentManager, rebuilding, and
 * notifying the pager; getItemPosition returning POSITION_NONE makes the pager drop its current
 * pages and ask again.
 */
package adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.welsanor.fragment.BaseFragment;
import com.welsanor.fragment.ChildrenSongsFragment;
import com.welsanor.fragment.ChineseClassicsFragment;
import com.welsanor.fragment.JoyAnimationFragment;
import com.welsanor.fragment.ParentChildParadiseFragment;
import com.welsanor.fragment.SafetyKnowledgeFragment;
import com.welsanor.fragment.SoulEnglishFragment;
import com.welsanor.fragment.StoryLodgeFragment;

import java.util.ArrayList;
import java.util.List;

import model.Category;

public class MyPagerAdapter extends FragmentPagerAdapter {

    private List<Category> categoryList = null;
    private Context mContext;
    /**
     * Kept so setList can run its own removal transaction on this manager.
     */
    private FragmentManager fm;

    public MyPagerAdapter(FragmentManager fm, Context mContext,List<Category> categoryList) {
        super(fm);
        this.fm = fm;
        this.mContext = mContext;
        this.categoryList = categoryList;

        buildFragments();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Category vo = categoryList.get(position);
        return vo.name;
    }

    @Override
    public int getCount() {
        // categoryList must be non-null here and in buildFragments; getCount and fragments.size()
        // stay equal after each build.
        return categoryList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment instead of creating one, so the same instance is handed
        // back for a position until setList rebuilds.
        return fragments.get(position);
    }

    // Fragments are kept alive and removed only in setList
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only delegates to the base class.
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Index i holds the fragment for categoryList index i; its entries are removed only in
     * setList.
     */
    public List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private void buildFragments() {
        BaseFragment fragment;
        for (int i = 0; i < categoryList.size();i++) {
            Category category = categoryList.get(i);
            // The first substring found wins, checked in this order; category.name must not be
            // null, and a name matching none falls back to JoyAnimationFragment.
            if(category.name.contains("国学经典")) {
                fragment = ChineseClassicsFragment.newInstance(mContext,i,category.id);
            }else if (category.name.contains("故事小屋")) {
                fragment = StoryLodgeFragment.newInstance(mContext,i,category.id);
            }else if (category.name.contains("儿歌")) {
                fragment = ChildrenSongsFragment.newInstance(mContext,i,category.id);
            }else if (category.name.contains("亲子乐园")) {
                fragment = ParentChildParadiseFragment.newInstance(mContext,i,category.id);
            }else if (category.name.contains("安全知识")) {
                fragment = SafetyKnowledgeFragment.newInstance(mContext,i,category.id);
            }else if (category.name.contains("欢乐动画")) {
                fragment = JoyAnimationFragment.newInstance(mContext,i,category.id);
            }else if (category.name.contains("格灵英语")) {
                fragment = SoulEnglishFragment.newInstance(mContext,i,category.id);
            }else {
                fragment = JoyAnimationFragment.newInstance(mContext, i, category.id);
            }

            fragments.add(fragment);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged after setList makes the pager
        // re-ask for all pages.
        return POSITION_NONE;
    }

    public void setList(ArrayList<Category> categoryList) {
        // With no previous list there is nothing to remove and only the build runs.
        if (this.categoryList != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // Walks from the end, removing each old fragment in one transaction.
            for (int i = fragments.size() - 1; i >= 0;i--) {
                ft.remove(fragments.get(i));
            }
            ft.commit();
            // Runs the removal now, so the old fragments are gone before the new ones are built
            // and added.
            fm.executePendingTransactions();

            // Emptied so buildFragments appends the new set starting at index 0.
            fragments.clear();
        }

        this.categoryList = categoryList;
        buildFragments();
        // Notify comes last, after fragments again matches the new list size.
        notifyDataSetChanged();
    }
}
