/*
 * Tests the course screens against the local backend: the course detail with its description, like
 * and favourite buttons; the paged and filtered episode list; the player; and the favourites list.
 * The static helpers (intent, text, list, detail, episodes, count) are also used by
 * CourseRulesTest, so changing what they wait for changes both classes. Course 1101 is the fixture
 * throughout: 12 episodes, 2 of them free, module 2.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvoro.playUI.IJKPlayerActivity;
import com.welsanor.view.gelingtv.CourseCollectionActivity;
import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.CourseLookActivity;
import com.welsanor.view.gelingtv.LoginActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.VIPOrderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.App;

/** J19-J23: course detail, like and favourite, episodes, the player, favourites. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    @Before
    public void setUp() {
        App.backend();
    }

    /**
     * Every course screen here reads its course from the "courseId" string extra.
     */
    static Intent intent(Class<?> type, String courseId) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type).putExtra("courseId", courseId);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /** Opens the detail of course 1101 and waits for its details and related courses. */
    static CourseDetailActivity detail() {
        CourseDetailActivity a = App.launch(CourseDetailActivity.class, intent(CourseDetailActivity.class, "1101"));
        App.waitUntil(() -> text(a, R.id.title).equals("三字经") && list(a, R.id.course_list).getChildCount() > 0);
        return a;
    }

    /**
     * Clicks, then returns the Intent that the click started, through App.awaitStarted.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return App.awaitStarted();
    }

    @Test
    public void detailShowsCourseRelatedDescriptionAndOpensPlayerAndVip() throws Exception {
        CourseDetailActivity a = detail();
        // With no login yet, course 1101 shows 12 episodes and 338 views; the like test below
        // expects 339 after one more load.
        assertEquals("课程集数：12集", text(a, R.id.course_introduction_hint));
        assertEquals("浏览量：338次", text(a, R.id.course_hits));

        a.findViewById(R.id.course_introduction_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("三字经"));
        dialog.dismiss();

        Intent play = click(a, R.id.watch);
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Watch starts the player at the first episode (position 0) and names the course in the
        // request JSON.
        assertEquals(0, play.getIntExtra("EXTRA_PLAY_VIDEO_POSITION", -1));
        assertEquals("1101", new JSONObject(play.getStringExtra("EXTRA_PLAY_REQUEST_JSON")).getString("courseid"));

        Intent vip = click(a, R.id.purchase_layout);
        assertEquals(VIPOrderActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(2, vip.getIntExtra("moduleId", -1));

        list(a, R.id.course_list).getChildAt(0).performClick();
        Intent related = App.awaitStarted();
        assertEquals(CourseDetailActivity.class.getName(), related.getComponent().getClassName());
        // A related course must differ from 1101; opening it then shows a non-empty title other
        // than the first course's title.
        assertTrue(!"1101".equals(related.getStringExtra("courseId")));
        CourseDetailActivity next = (CourseDetailActivity) App.open(related);
        App.waitUntil(() -> text(next, R.id.title).length() > 0 && !text(next, R.id.title).equals("三字经"));
    }

    @Test
    public void likeAndFavouriteNeedLoginLikeOnceAndFavouriteToggles() {
        CourseDetailActivity a = detail();
        // The remote walks the button row from 观看 (focus brings a button to the front).
        a.findViewById(R.id.watch).requestFocus();
        for (int id : new int[]{R.id.catalog_layout, R.id.purchase_layout, R.id.likes}) {
            App.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(id, a.getCurrentFocus().getId());
        }
        App.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Like and then favourite, pressed while logged out, both send the user to `LoginActivity`
        // instead of calling the server.
        assertEquals(LoginActivity.class.getName(), App.awaitStarted().getComponent().getClassName());
        App.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        App.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(LoginActivity.class.getName(), App.awaitStarted().getComponent().getClassName());

        App.login();
        // Resuming by hand makes the screen load again after login; the view count going from 338
        // to 339 shows the reload happened.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        App.waitUntil(() -> text(a, R.id.course_hits).equals("浏览量：339次"));
        a.findViewById(R.id.likes).performClick();
        App.waitUntil(() -> text(a, R.id.likes_text).equals("喜欢\t1"));
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("点赞成功"));
        a.findViewById(R.id.likes).performClick();
        // A second like is refused with a toast, while a second favourite click removes the
        // favourite and the count text loses its number.
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.collection).performClick();
        App.waitUntil(() -> text(a, R.id.collection_text).equals("收藏\t1"));
        a.findViewById(R.id.collection).performClick();
        App.waitUntil(() -> text(a, R.id.collection_text).equals("收藏"));
    }

    /** Opens the episode list of course 1101 (12 episodes, 2 free) and waits for page 1. */
    static CourseLookActivity episodes() {
        Intent i = intent(CourseLookActivity.class, "1101").putExtra("title", "三字经").putExtra("moduleId", 2);
        CourseLookActivity a = App.launch(CourseLookActivity.class, i);
        App.waitUntil(() -> "共1/2页".equals(text(a, R.id.total_page)) && count(a) == 10);
        return a;
    }

    /**
     * Returns 0 while no adapter is set, so waitUntil can poll before the first page arrives
     * without a NullPointerException.
     */
    static int count(Activity a) {
        return list(a, R.id.course_look_list).getAdapter() == null ? 0 : list(a, R.id.course_look_list).getAdapter().getItemCount();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers only
     * use positions on the page that is shown.
     */
    static void row(Activity a, int position) {
        list(a, R.id.course_look_list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void episodesPageFilterPlayFreeAndAskForPaid() {
        CourseLookActivity a = episodes();
        // Row 1 is the second episode and is free, so it plays at once at position 1.
        row(a, 1);
        Intent play = App.awaitStarted();
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("EXTRA_PLAY_VIDEO_POSITION", -1));

        // Row 2 is the first paid episode: logged out it asks for login, and logged in it opens
        // VIP ordering with a toast.
        row(a, 2);
        assertEquals(LoginActivity.class.getName(), App.awaitStarted().getComponent().getClassName());
        App.login();
        row(a, 2);
        assertEquals(VIPOrderActivity.class.getName(), App.awaitStarted().getComponent().getClassName());
        assertEquals("您还没有购买该课程，请先购买", ShadowToast.getTextOfLatestToast());

        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // 12 episodes at 10 per page leave 2 rows on page 2.
        App.waitUntil(() -> "共2/2页".equals(text(a, R.id.total_page)) && count(a) == 2);

        a.findViewById(R.id.selected).performClick();
        // Choosing this filter leaves a single page of 6 rows that includes episode 7 and sets the
        // hint to "下集".
        a.findViewById(R.id.next_look).performClick();
        App.waitUntil(() -> "共1/1页".equals(text(a, R.id.total_page)) && count(a) == 6);
        assertEquals("下集", text(a, R.id.hint_look));
        assertTrue(App.texts(a).contains("三字经 第7集"));
    }

    /**
     * Starts the player in screen mode 2 at the given episode of course 1101, the same extras the
     * detail screen sends.
     */
    static IJKPlayerActivity player(int position) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IJKPlayerActivity.class)
                .putExtra("EXTRA_SCREEN_MODE", 2).putExtra("EXTRA_PLAY_VIDEO_POSITION", position)
                .putExtra("EXTRA_PLAY_REQUEST_JSON", "{\"courseid\":\"1101\"}");
        return App.launch(IJKPlayerActivity.class, i);
    }

    @Test
    public void playerPlaysReportsWatchAndAsksPaymentForPaidEpisode() {
        App.login();
        IJKPlayerActivity a = player(0);
        App.waitUntil(() -> App.texts(a).contains("三字经 第1集"));
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        App.waitUntil(() -> App.texts(a).contains("三字经 第2集"));
        // Moving on from episode 1 records it as watched on the server.
        App.waitUntil(() -> watched().contains("\"id\":\"110101\""));
        // From episode 2 (position 1), next goes to position 2, the first paid episode, so
        // ordering opens instead of playback.
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals(VIPOrderActivity.class.getName(), App.awaitStarted().getComponent().getClassName());
    }

    /** The user's watch records, as the record screen asks for them. */
    static String watched() {
        try {
            java.util.Map<String, String> p = new java.util.TreeMap<>();
            p.put("uid", "1");
            p.put("page", "1");
            p.put("nums", "10");
            return utils.SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Video/record", p);
        } catch (Exception e) {
            // Wraps the checked exception so the method can be used inside waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void playerSaysSoWhenDecodingFails() {
        // A playable object whose media file cannot be decoded makes the player show its
        // resource-unavailable toast.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IJKPlayerActivity.class)
                .putExtra("EXTRA_SCREEN_MODE", 2).putExtra("EXTRA_PLAY_OBJECT",
                        new com.alvoro.playerlibrary.ijk.Video.PlayableObject("9", "无此视频",
                                "http://media.example/Public/Uploads/video/none.mp4", true, false, true));
        App.launch(IJKPlayerActivity.class, i);
        App.waitUntil(() -> ShadowToast.showedToast("视频资源更新中 , 敬请期待"));
    }

    @Test
    public void favouritesListTheUsersCoursesAndOpenOne() {
        App.login();
        CourseDetailActivity d = detail();
        // The favourite must reach the server first, or the favourites list would be empty and
        // show its no-favourites toast.
        d.findViewById(R.id.collection).performClick();
        App.waitUntil(() -> text(d, R.id.collection_text).equals("收藏\t1"));

        CourseCollectionActivity a = App.launch(CourseCollectionActivity.class, null);
        App.waitUntil(() -> App.texts(a).contains("三字经"));
        list(a, R.id.collection_list).getChildAt(0).performClick();
        Intent open = App.awaitStarted();
        assertEquals(CourseDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1101", open.getStringExtra("courseId"));
    }
}
