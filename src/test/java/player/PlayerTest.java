/*
 * Robolectric tests drive the two older player screens through the App helpers against the backend
 * replacement. Each test launches a screen with an intent built here and waits on the shared GSY
 * media manager until playback starts. It then presses remote keys, or advances the main looper
 * clock past the player's duration, and checks the player's address, labels, toasts and the next
 * started intent. setUp resets the backend, clears a static video list and releases every player,
 * so state from one test does not carry over. WatchRecordTest reuses the static helpers record,
 * playing, url, started and get.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.velrevex.tv.greendao.bean.Video;
import com.welsanor.view.gelingtv.LoginActivity;
import com.welsanor.view.gelingtv.PlayActivity;
import com.welsanor.view.gelingtv.PlayVideoActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.VIPOrderActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import carsh.CrashApplication;
import config.ConfigInfo;
import model.TagInfo;
import testing.App;
import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import widget.SampleVideo;

/** J26: the older player screens play a watch record and a course's episode list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * File address pattern whose %s takes the video id: id 110101 gives .../v110101.mp4. The tests
     * expect the player to be handed an hls .m3u8 address carrying the same id.
     */
    private static final String FILE = "http://media.example/Public/Uploads/video/v%s.mp4";

    @Before
    public void setUp() {
        App.backend();
        // A static field outlives each test in the same JVM, so it is nulled before every test.
        CrashApplication.videoList = null;
        // Releases any player held by the shared manager, so playing() starts false in each test.
        GSYVideoPlayer.releaseAllVideos();
    }

    /**
     * Builds the intent a watch record sends to PlayActivity: a TagInfo with the id and its file
     * address under "tagInfo", and "isList" false.
     */
    static Intent record(String id) {
        TagInfo info = new TagInfo();
        info.id = id;
        info.fileurl = String.format(FILE, id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        intent.putExtra("tagInfo", info);
        intent.putExtra("isList", false);
        return intent;
    }

    /**
     * The manager has no media player until one is prepared, so null counts as not playing.
     */
    static boolean playing() {
        AbstractMediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        return player != null && player.isPlaying();
    }

    /**
     * The field is looked up on GSYVideoPlayer itself because getDeclaredField finds only fields
     * declared on that exact class, not those inherited by SampleVideo.
     */
    static String url(SampleVideo video) throws Exception {
        Field field = GSYVideoPlayer.class.getDeclaredField("mUrl");
        field.setAccessible(true);
        return (String) field.get(video);
    }

    /** The next screen started, passing over the storage permission requests. */
    static Intent started() {
        Intent intent = App.awaitStarted();
        // An intent without a component is passed over and the next one awaited, until one names a
        // screen; each wait can take up to App's timeout.
        return intent.getComponent() == null ? started() : intent;
    }

    /**
     * Returns the whole response body: the \A delimiter matches only at the start of input, so
     * next() yields everything after it. An empty body makes next() throw.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void playsAWatchRecordAtThreeQualitiesByKeys() throws Exception {
        // Logging in first makes the screen save the record for uid 1, which the record-list check
        // below relies on.
        App.login();
        PlayActivity activity = App.launch(PlayActivity.class, record("110101"));
        App.waitUntil(PlayerTest::playing);
        SampleVideo video = activity.findViewById(R.id.video_player);
        // The default quality is the 1000 variant, with the label 标清.
        assertEquals("http://video.example/hls/1000/v110101.m3u8", url(video));
        assertEquals("标清", video.mSwitchSize.getText().toString());
        // The record list for uid 1 must hold the quoted id, showing that opening the record saved
        // it again.
        assertTrue(get(ConfigInfo.GET_RECORD_LIST + "&uid=1").contains("\"110101\""));

        // Right seeks forward: after 600 ms of looper time the position is at least 10 s and
        // playback goes on.
        App.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(playing());
        assertTrue(video.getCurrentPositionWhenPlaying() >= 10000);

        // Up opens the definition panel; left then Enter picks the 2000 variant.
        App.key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, video.definition_layout.getVisibility());
        App.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        App.key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("http://video.example/hls/2000/v110101.m3u8", url(video));
        assertEquals("高清", video.mSwitchSize.getText().toString());
        // Five seconds after the switch the position is still at least 10 s, so changing quality
        // keeps the seek.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(video.getCurrentPositionWhenPlaying() >= 10000);
        // From the 2000 entry, two steps right and Enter give the 500 variant.
        App.key(activity, KeyEvent.KEYCODE_DPAD_UP);
        App.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        App.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        App.key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("http://video.example/hls/500/v110101.m3u8", url(video));

        // The first Back only shows a toast and keeps the screen; the second Back finishes it.
        App.key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        App.key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsTheEpisodeListMovesOnAndGatesPaidEpisodes() throws Exception {
        Video first = new Video();
        first.id = "110101";
        first.fileurl = String.format(FILE, first.id);
        // The list intent carries the first episode, the course id 1101 and list position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("video", first).putExtra("isList", true).putExtra("courseId", "1101").putExtra("_position", 0);
        PlayVideoActivity activity = App.launch(PlayVideoActivity.class, intent);
        RecyclerView episodes = activity.findViewById(R.id.course_lookList);
        // Twelve adapter items are the seeded course's episodes; the wait also needs playback to
        // have started.
        App.waitUntil(() -> playing() && episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 12);

        // Menu shows the episode panel and the quality switch; a second press hides the panel
        // again.
        App.key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.course_look).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switchSize).getVisibility());
        App.key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, activity.findViewById(R.id.course_look).getVisibility());

        // the first episode plays to its end: the second (free) one opens
        ShadowLooper.idleMainLooper(GSYVideoPlayer.DURATION + 2000, TimeUnit.MILLISECONDS);
        // At the end of an episode the screen starts the next one as a new screen with "_position"
        // 1 and finishes itself, so the test opens that intent by hand.
        Intent next = started();
        assertEquals(1, next.getIntExtra("_position", -1));
        assertTrue(activity.isFinishing());
        activity = (PlayVideoActivity) App.open(next);
        App.waitUntil(PlayerTest::playing);
        // This screen's player has a different view id from PlayActivity's.
        SampleVideo video = activity.findViewById(R.id.video_player_video);
        assertEquals("http://video.example/hls/1000/v110102.m3u8", url(video));

        // the third episode is for VIP only: logged out it asks for login
        ShadowLooper.idleMainLooper(GSYVideoPlayer.DURATION + 2000, TimeUnit.MILLISECONDS);
        // Logged out, the end of the second episode starts login rather than the paid third one.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        // logged in but unpaid, picking it in the episode list opens the VIP order
        App.login();
        Thread.sleep(6000); // an episode may be picked 6 s (wall clock) after the screen opened
        RecyclerView list = activity.findViewById(R.id.course_lookList);
        // The first Down shows the list. Up to five more presses then move focus until it sits on
        // adapter position 2, the third episode; the assertion after the loop fails if it never
        // gets there.
        App.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, list.getVisibility());
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 5 && (decor.findFocus() == null || list.getChildAdapterPosition(decor.findFocus()) != 2); i++) {
            App.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(2, list.getChildAdapterPosition(decor.findFocus()));
        App.key(activity, KeyEvent.KEYCODE_ENTER);
        // Picking the paid episode while logged in but unpaid starts the VIP order with a toast.
        assertEquals(VIPOrderActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("您还没有购买该课程，请先购买", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPagedEpisodeListMovesOnEpisodeByEpisode() {
        // setUp's reset has already run, so this change to the seed holds for this test: course
        // 1101 gets a free count of 12.
        for (JsonElement course : Backend.seed().getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("id").getAsString().equals("1101")) {
                course.getAsJsonObject().addProperty("free", 12); // every episode is free
            }
        }
        Video seventh = new Video();
        seventh.id = "110107";
        seventh.fileurl = String.format(FILE, seventh.id);
        // page 2 of 5 episodes a page, its second row: the seventh episode (index 6)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("video", seventh).putExtra("isList", true).putExtra("courseId", "1101")
                .putExtra("_position", 1).putExtra("mPage", 2).putExtra("num", 5);
        App.launch(PlayVideoActivity.class, intent);
        App.waitUntil(PlayerTest::playing);
        // Each pass plays the current episode to its end and expects the following id: 110107
        // leads to 110108, then to 110109.
        for (String id : new String[]{"110108", "110109"}) {
            ShadowLooper.idleMainLooper(GSYVideoPlayer.DURATION + 2000, TimeUnit.MILLISECONDS);
            Intent next = started();
            assertEquals(id, ((Video) next.getSerializableExtra("video")).id);
            App.open(next);
            App.waitUntil(PlayerTest::playing);
        }
    }

    @Test
    public void aServerErrorOnTheVideoAddressShowsItsMessage() {
        Backend.seed().remove("typography"); // the server's data is broken: it answers code 500
        App.launch(PlayActivity.class, record("110101"));
        // There is nothing to wait for besides the toast, so the looper is just run for a second.
        App.settle();
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoTheServerDoesNotKnowClosesThePlayer() {
        // An id the server has no video for makes the screen finish itself with a toast.
        PlayActivity activity = App.launch(PlayActivity.class, record("999999"));
        App.waitUntil(activity::isFinishing);
        assertEquals("暂无视频", ShadowToast.getTextOfLatestToast());
    }
}
