/*
 * Covers the edge cases behind the course screens: view-count formatting, the first and last
 * episode pages, an unknown course, a like the server already holds, and an empty favourites list.
 * Screens are opened through CourseJobsTest's static helpers, so they wait on the same fixture
 * course and the same conditions.
 */
package course;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import com.welsanor.view.gelingtv.CourseCollectionActivity;
import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.CourseLookActivity;
import com.welsanor.view.gelingtv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import utils.MyUtils;

/** The rules and error paths the course jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void viewCountsAbove9999AreShownInTenThousands() {
        // Up to 9999 the number is printed as is; above that it is given in units of 10000, so
        // 15300 gives "1.5万" and 20000 gives "2万" with no ".0".
        assertEquals("9999", MyUtils.numberConversion(9999));
        assertEquals("1.5万", MyUtils.numberConversion(15300));
        assertEquals("2万", MyUtils.numberConversion(20000));
    }

    @Test
    public void lastEpisodePageHidesNextAndSaysSo() {
        CourseLookActivity a = CourseJobsTest.episodes();
        // On page 1 the left arrow is hidden; on page 2 of 2 the right arrow is hidden and the
        // left shows.
        assertEquals(View.GONE, a.findViewById(R.id.left_icon).getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        App.waitUntil(() -> CourseJobsTest.count(a) == 2);
        assertEquals(View.GONE, a.findViewById(R.id.right_icon).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.left_icon).getVisibility());
        // A further RIGHT on the last page only toasts and leaves the page counter at 2/2.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals("共2/2页", CourseJobsTest.text(a, R.id.total_page));
    }

    @Test
    public void unknownCourseShowsTheServerMessage() {
        App.launch(CourseDetailActivity.class, CourseJobsTest.intent(CourseDetailActivity.class, "999"));
        App.waitUntil(() -> ShadowToast.showedToast("课程不存在"));
    }

    @Test
    public void aLikeTheServerAlreadyHasSaysAlreadyLiked() {
        App.login();
        CourseDetailActivity first = CourseJobsTest.detail();
        // Both screens load before either likes, so the second screen still thinks the course is
        // unliked and its click reaches the server, which refuses it; its label keeps no count.
        CourseDetailActivity second = CourseJobsTest.detail();
        first.findViewById(R.id.likes).performClick();
        App.waitUntil(() -> CourseJobsTest.text(first, R.id.likes_text).equals("喜欢\t1"));
        second.findViewById(R.id.likes).performClick();
        App.waitUntil(() -> ShadowToast.showedToast("您已经点过赞了"));
        assertEquals("喜欢", CourseJobsTest.text(second, R.id.likes_text));
    }

    @Test
    public void noFavouritesSaysSo() {
        App.login();
        App.launch(CourseCollectionActivity.class, null);
        App.waitUntil(() -> ShadowToast.showedToast("您还没有收藏课程"));
    }
}
