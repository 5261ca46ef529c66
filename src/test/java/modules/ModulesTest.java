/*
 * Tests the module screens: the ad screen forwarding to the infant module and its tabs, the
 * special, primary and middle module screens with tags and tiles, paged category lists, the
 * offline cache of the primary list, and the parsing rules in Category. There is no @Before, so
 * each test calls App.backend itself, and tests that break the network restart it in finally.
 * Network failure is made by stopping the backend and pointing the HTTP proxy at a port from
 * closedPort. loadSecondPage drives the paging step shared by the two list tests.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;


import com.welsanor.view.gelingtv.AdvertisementActivity;
import com.welsanor.view.gelingtv.ClassificationActivity;
import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.InfantIntelligenceActivity;
import com.welsanor.view.gelingtv.PrimarySchoolActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.SpecialClassActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import adapter.MyPagerAdapter;
import backend.Backend;
import model.Category;
import testing.App;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Test
    public void infantModuleTabsPagesAndTiles() {
        App.backend();
        // The ad screen for module 2 starts `InfantIntelligenceActivity`, and App.follow takes
        // that started screen.
        App.launch(AdvertisementActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class).putExtra("moduleId", 2));
        InfantIntelligenceActivity infant = (InfantIntelligenceActivity) App.follow();
        App.waitUntil(() -> infant.mViewPager.getAdapter() != null);
        List<String> kinds = new ArrayList<>();
        for (Object page : ((MyPagerAdapter) infant.mViewPager.getAdapter()).fragments) {
            kinds.add(page.getClass().getSimpleName());
        }
        // 欢乐动画 is dropped; 卡通剧场 matches no name and falls back to the animation page.
        assertEquals(Arrays.asList("ChineseClassicsFragment", "StoryLodgeFragment", "ChildrenSongsFragment",
                "ParentChildParadiseFragment", "SafetyKnowledgeFragment", "SoulEnglishFragment", "JoyAnimationFragment"), kinds);
        App.waitUntil(() -> App.texts(infant).contains("三字经"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Focus tags read "index:name"; after a second the first tab holds focus.
        assertEquals("0:国学经典", infant.getCurrentFocus().getTag());

        // RIGHT moves focus and the pager together, DOWN enters the page's tiles, and UP returns
        // to the same tab.
        App.key(infant, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("1:故事小屋", infant.getCurrentFocus().getTag());
        assertEquals(1, infant.mViewPager.getCurrentItem());
        App.key(infant, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.story_children_poetry, infant.getCurrentFocus().getId());
        App.key(infant, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1:故事小屋", infant.getCurrentFocus().getTag());

        App.key(infant, KeyEvent.KEYCODE_DPAD_DOWN);
        infant.getCurrentFocus().performClick();
        Intent detail = App.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A story tile opens the detail of course 1201.
        assertEquals("1201", detail.getStringExtra("courseId"));
    }

    @Test
    public void leavingTheInfantModuleBeforeItsCoursesAnswerIsQuiet() {
        App.backend();
        Backend.hold("/index.php/Api2/Course/getCourse");
        App.launch(AdvertisementActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class).putExtra("moduleId", 2));
        InfantIntelligenceActivity infant = (InfantIntelligenceActivity) App.follow();
        App.waitUntil(() -> infant.mViewPager.getAdapter() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Six RIGHT presses reach item 6, the last of the seven pages, so every tab has asked for
        // its courses before the screen is left.
        for (int i = 0; i < 6; i++) {
            App.key(infant, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(6, infant.mViewPager.getCurrentItem());
        // Every tab's request now fails after its page is gone.
        App.leave(infant);
        Backend.release("/index.php/Api2/Course/getCourse");
        App.settle();
    }

    /**
     * Binds a free port and closes it on leaving the try block, so normally nothing listens there
     * and a proxy at that port refuses connections.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Waits for the screen's delayed first focus, which would pull the list back if it came
     * later, then scrolls to the 20th course and waits until the screen announces the next five.
     */
    private static void loadSecondPage(RecyclerView courses) {
        App.waitUntil(courses::hasFocus);
        boolean[] announced = {false};
        // Each insert sets the flag anew, so it holds only while the latest insert began at 20
        // with 5 items.
        courses.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] = start == 20 && count == 5;
            }
        });
        // Position 19 is the last row of the first page of 20, which makes the screen ask for the
        // next page.
        courses.scrollToPosition(19);
        App.waitUntil(() -> announced[0]);
    }

    @Test
    public void specialPrimaryAndMiddleModules() {
        App.backend();
        Context app = RuntimeEnvironment.getApplication();
        SpecialClassActivity primary = App.launch(SpecialClassActivity.class, new Intent(app, SpecialClassActivity.class).putExtra("moduleId", 4));
        // Fixed tags, 状元课堂 first and selected; its categories fill the grid.
        App.waitUntil(() -> list(primary, R.id.special_class_list).getChildCount() == 3);
        assertEquals(Arrays.asList("状元课堂", "微课", "同步课堂", "综合拓展"), App.texts(list(primary, R.id.left_list)));
        assertTrue(App.texts(list(primary, R.id.special_class_list)).contains("一年级语文"));
        // The second tag shows its single category and takes the highlight from the first;
        // clicking the category opens category 44.
        list(primary, R.id.left_list).getChildAt(1).performClick();
        App.waitUntil(() -> App.texts(list(primary, R.id.special_class_list)).equals(Arrays.asList("数学微课")));
        assertNull(list(primary, R.id.left_list).getChildAt(0).findViewById(R.id.item_name).getBackground());
        list(primary, R.id.special_class_list).getChildAt(0).performClick();
        Intent category = App.nextStarted();
        assertEquals(ClassificationActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("44", category.getStringExtra("categoryId"));

        SpecialClassActivity middle = App.launch(SpecialClassActivity.class, new Intent(app, SpecialClassActivity.class).putExtra("moduleId", 5));
        App.waitUntil(() -> list(middle, R.id.special_class_list).getChildCount() == 2);
        // Module 5 has its own fixed tags, and the first tag's grid has two categories.
        assertEquals(Arrays.asList("微课", "同步课堂", "精彩解题", "综合拓展"), App.texts(list(middle, R.id.left_list)));

        // The special module's tags are its categories; a tile is a course.
        SpecialClassActivity special = App.launch(SpecialClassActivity.class, new Intent(app, SpecialClassActivity.class).putExtra("moduleId", 3));
        App.waitUntil(() -> list(special, R.id.special_class_list).getChildCount() == 3);
        assertEquals(Arrays.asList("安全教育", "科学实验", "艺术启蒙"), App.texts(list(special, R.id.left_list)));
        // The second tile of the first category opens course 3102.
        list(special, R.id.special_class_list).getChildAt(1).performClick();
        Intent detail = App.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3102", detail.getStringExtra("courseId"));
    }

    @Test
    public void specialTagsWaitForALoadAndWorkAgainAfterAFailure() throws IOException {
        String courses = "/index.php/Api2/Course/getCourse";
        App.backend();
        // Holding the course request keeps the first tag loading while the second tag is pressed.
        Backend.hold(courses);
        SpecialClassActivity special = App.launch(SpecialClassActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpecialClassActivity.class).putExtra("moduleId", 3));
        App.waitUntil(() -> list(special, R.id.left_list).getChildCount() == 3);
        // 科学实验 pressed while 安全教育's courses still load waits, as during any load. The first
        // DOWN brings focus onto 安全教育.
        App.key(special, KeyEvent.KEYCODE_DPAD_DOWN);
        App.key(special, KeyEvent.KEYCODE_DPAD_DOWN);
        App.key(special, KeyEvent.KEYCODE_DPAD_CENTER);
        Backend.answer(courses);
        App.waitUntil(() -> list(special, R.id.special_class_list).getChildCount() > 0);
        App.settle();
        // The grid shows the three courses of the first tag, not of the tag pressed during the
        // load.
        assertEquals(Arrays.asList("交通安全课", "防火安全课", "居家安全课"), App.texts(list(special, R.id.special_class_list)));

        // 科学实验's load fails; 艺术启蒙 still loads.
        App.key(special, KeyEvent.KEYCODE_DPAD_LEFT);
        App.key(special, KeyEvent.KEYCODE_DPAD_DOWN);
        Backend.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        try {
            App.key(special, KeyEvent.KEYCODE_DPAD_CENTER);
            // While the backend is stopped and the proxy is refused, pressing the tag ends in the
            // network-error toast; the backend is then restarted in finally.
            App.waitUntil(() -> ShadowToast.showedToast("网络异常"));
        } finally {
            App.backend();
        }
        App.key(special, KeyEvent.KEYCODE_DPAD_DOWN);
        App.key(special, KeyEvent.KEYCODE_DPAD_CENTER);
        // The third tag still loads after the failure, so a failed load does not block later
        // presses.
        App.waitUntil(() -> App.texts(list(special, R.id.special_class_list)).equals(Arrays.asList("儿童简笔画", "音乐欣赏", "手工折纸")));
    }

    @Test
    public void categoryListPagesAndOpensDetail() {
        App.backend();
        Context app = RuntimeEnvironment.getApplication();
        ClassificationActivity screen = App.launch(ClassificationActivity.class, new Intent(app, ClassificationActivity.class).putExtra("categoryId", "41").putExtra("moduleId", 4));
        RecyclerView courses = list(screen, R.id.primary_school_recycler);
        // Category 41 sends 20 courses first; the second page adds 5, so position 24 is the last
        // course, 4125.
        App.waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 20);
        loadSecondPage(courses);
        courses.scrollToPosition(24);
        App.waitUntil(() -> courses.findViewHolderForAdapterPosition(24) != null);
        courses.findViewHolderForAdapterPosition(24).itemView.performClick();
        Intent detail = App.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4125", detail.getStringExtra("courseId"));
    }

    @Test
    public void primaryListShowsCachedPageOffline() throws IOException {
        App.backend();
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, PrimarySchoolActivity.class).putExtra("categoryId", "41").putExtra("moduleId", 4);
        PrimarySchoolActivity online = App.launch(PrimarySchoolActivity.class, start);
        RecyclerView courses = list(online, R.id.primary_school_recycler);
        App.waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 20);
        loadSecondPage(courses);
        // The second page has been loaded before the screen closes, so the cache holds all 25
        // rows.
        online.finish();

        // The network fails: the backend stops and the proxy points at a closed port.
        Backend.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        try {
            PrimarySchoolActivity offline = App.launch(PrimarySchoolActivity.class, start);
            RecyclerView cached = list(offline, R.id.primary_school_recycler);
            // Offline, the same category comes back from the cache with all 25 rows and the first
            // course in first place.
            App.waitUntil(() -> cached.getAdapter() != null && cached.getAdapter().getItemCount() == 25);
            assertEquals("一年级语文第1课", App.texts(cached).get(0));
            // Category 43 was never loaded, so offline it only toasts and its list stays empty.
            PrimarySchoolActivity uncached = App.launch(PrimarySchoolActivity.class, new Intent(app, PrimarySchoolActivity.class).putExtra("categoryId", "43"));
            App.waitUntil(() -> ShadowToast.showedToast("网络异常"));
            assertEquals(0, list(uncached, R.id.primary_school_recycler).getChildCount());
        } finally {
            App.backend();
        }
    }

    @Test
    public void categoryRulesAndEmptyCategory() {
        // Of three entries, 欢乐动画 is dropped and the rest lose the part before the full-width colon
        // ("学前：儿歌" becomes "儿歌"); the second kept entry comes back selected.
        List<Category> categories = Category.getListCategory("{\"code\":200,\"lists\":["
                + "{\"id\":\"1\",\"name\":\"学前：欢乐动画\"},{\"id\":\"2\",\"name\":\"学前：儿歌\"},"
                + "{\"id\":\"3\",\"name\":\"专题课堂：科学\"}]}", new ArrayList<>(), 2);
        assertEquals(2, categories.size());
        assertEquals("儿歌", categories.get(0).name);
        assertEquals("科学", categories.get(1).name);
        assertTrue(categories.get(1).selected);

        App.backend();
        Context app = RuntimeEnvironment.getApplication();
        // Category 99 has no courses, so the list screen shows its no-data toast.
        App.launch(ClassificationActivity.class, new Intent(app, ClassificationActivity.class).putExtra("categoryId", "99"));
        App.waitUntil(() -> ShadowToast.showedToast("暂无数据"));
    }
}
