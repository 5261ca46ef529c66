package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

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

import carsh.CrashApplication;
import config.ConfigInfo;
import model.TagInfo;
import testing.App;
import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import widget.SampleVideo;

/** J26: the older player screens play a watch record and a course's episode list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String FILE = "http://media.example/Public/Uploads/video/v%s.mp4";

    @Before
    public void setUp() {
        App.backend();
        CrashApplication.videoList = null;
        GSYVideoPlayer.releaseAllVideos();
    }

    static Intent record(String id) {
        TagInfo info = new TagInfo();
        info.id = id;
        info.fileurl = String.format(FILE, id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        intent.putExtra("tagInfo", info);
        intent.putExtra("isList", false);
        return intent;
    }

    static boolean playing() {
        AbstractMediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        return player != null && player.isPlaying();
    }

    static String url(SampleVideo video) throws Exception {
        Field field = GSYVideoPlayer.class.getDeclaredField("mUrl");
        field.setAccessible(true);
        return (String) field.get(video);
    }

    /**
     * Sends a key press through the window as a TV remote would (so unhandled arrows move focus).
     * Robolectric's Activity.getCurrentFocus answers a field of its own: it is set to the window's
     * focused view first.
     */
    static void key(Activity activity, int code) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        root.touchModeChanged(false);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            App.idle();
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            root.dispatchInputEvent(new KeyEvent(action, code));
        }
        App.idle();
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void playsAWatchRecordAtThreeQualitiesByKeys() throws Exception {
        App.login();
        PlayActivity activity = App.launch(PlayActivity.class, record("110101"));
        App.waitUntil(PlayerTest::playing);
        SampleVideo video = activity.findViewById(R.id.video_player);
        assertEquals("http://video.example/hls/1000/v110101.m3u8", url(video));
        assertEquals("标清", video.mSwitchSize.getText().toString());
        assertTrue(get(ConfigInfo.GET_RECORD_LIST + "&uid=1").contains("\"110101\""));

        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(playing());
        assertTrue(video.getCurrentPositionWhenPlaying() >= 10000);

        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, video.definition_layout.getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("http://video.example/hls/2000/v110101.m3u8", url(video));
        assertEquals("高清", video.mSwitchSize.getText().toString());
        assertTrue(video.getCurrentPositionWhenPlaying() >= 10000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("http://video.example/hls/500/v110101.m3u8", url(video));

        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
