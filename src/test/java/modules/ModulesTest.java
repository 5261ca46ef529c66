package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welsanor.view.gelingtv.AdvertisementActivity;
import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.InfantIntelligenceActivity;
import com.welsanor.view.gelingtv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import adapter.MyPagerAdapter;
import testing.App;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FocusActivityShadow.class)
public class ModulesTest {

    /** Presses a key as the remote does: through the window, so unhandled arrows move focus. */
    private static void key(Activity activity, int code) {
        View root = activity.getWindow().getDecorView();
        if (!root.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
            App.idle();
        }
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        App.idle();
    }

    @Test
    public void infantModuleTabsPagesAndTiles() {
        App.backend();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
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
        assertEquals("0:国学经典", infant.getCurrentFocus().getTag());

        key(infant, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("1:故事小屋", infant.getCurrentFocus().getTag());
        assertEquals(1, infant.mViewPager.getCurrentItem());
        key(infant, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.story_children_poetry, infant.getCurrentFocus().getId());
        key(infant, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1:故事小屋", infant.getCurrentFocus().getTag());

        key(infant, KeyEvent.KEYCODE_DPAD_DOWN);
        infant.getCurrentFocus().performClick();
        Intent detail = App.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1201", detail.getStringExtra("courseId"));
    }
}
