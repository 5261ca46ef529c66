/*
 * Tests the home screen against the local backend: loading the slot and module tiles, the activity
 * each tile starts, the header icons with and without login, the first-launch flag, network
 * failure and the exit dialog. A tile whose data has not arrived only toasts, so openLoadedHome
 * polls by clicking tiles until clicks start screens. Tests that break the network or replace the
 * security manager restore them in finally blocks.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import backend.Backend;

import com.welsanor.view.gelingtv.AdvertisementActivity;
import com.welsanor.view.gelingtv.ClassificationActivity;
import com.welsanor.view.gelingtv.CourseCollectionActivity;
import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.LoginActivity;
import com.welsanor.view.gelingtv.MainActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.SearchActivity;
import com.welsanor.view.gelingtv.UserInfoActivity;
import com.welsanor.view.gelingtv.VIPOrderActivity;
import com.alvoro.playUI.IJKPlayerActivity;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import utils.Helper;

/** J2-J6: the home screen loads its tiles, opens what each tile names, and asks before exiting. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set by each test's launch and read by the click helpers.
     */
    private MainActivity home;

    @Before
    public void setUp() {
        App.backend();
    }

    private void openLoadedHome() {
        home = App.launch(MainActivity.class, null);
        // Each poll clicks both tiles, and nextStarted takes any Intent they start, so no stray
        // start is left for the test's own assertions.
        App.waitUntil(() -> startsOnClick(R.id.r_location4) && startsOnClick(R.id.children_teach));
    }

    /** A tile whose data has arrived starts a screen when clicked; before that it toasts. */
    private boolean startsOnClick(int id) {
        home.findViewById(id).performClick();
        return App.nextStarted() != null;
    }

    private Intent click(int id) {
        home.findViewById(id).performClick();
        return App.awaitStarted();
    }

    @Test
    public void homeLoadsSlotsAndModulesAndReportsTheFirstLaunch() {
        // The flag is true before the first launch and cleared by launching home.
        assertTrue(Helper.getIsFrist());
        home = App.launch(MainActivity.class, null);
        assertFalse(Helper.getIsFrist());
        App.waitUntil(() -> startsOnClick(R.id.children_teach) && startsOnClick(R.id.r_location4));
    }

    @Test
    public void failureShowsTheNetworkErrorAndTilesSayLoading() {
        // Proxy port 1 makes requests fail; Backend.start() in finally restores the backend for
        // later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            home = App.launch(MainActivity.class, null);
            String error = home.getString(R.string.network_anomaly);
            App.waitUntil(() -> ShadowToast.showedToast(error));
            home.findViewById(R.id.children_teach).performClick();
            assertEquals(home.getString(R.string.loading_data), ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void slotsOpenByTheirType() {
        openLoadedHome();
        Intent list = click(R.id.sinology_classics);
        assertEquals(ClassificationActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("categoryId"));
        Intent ad = click(R.id.r_location3);
        assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(3, ad.getIntExtra("moduleId", 0));
        Intent detail = click(R.id.r_location4);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1101", detail.getStringExtra("courseId"));
        Intent player = click(R.id.recommend_video);
        assertEquals(IJKPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertNotNull(player.getSerializableExtra("EXTRA_PLAY_OBJECT"));
    }

    @Test
    public void moduleTilesOpenTheAdScreenWithTheirModule() {
        openLoadedHome();
        // tiles[i] pairs with modules[i]: for example the primary classroom tile opens the ad
        // screen with module 4.
        int[] tiles = {R.id.children_teach, R.id.primary_school_classroom, R.id.middle_school_classroom, R.id.special_lecture};
        int[] modules = {2, 4, 5, 3};
        for (int i = 0; i < tiles.length; i++) {
            Intent ad = click(tiles[i]);
            assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
            assertEquals(modules[i], ad.getIntExtra("moduleId", 0));
        }
    }

    @Test
    public void headerIconsNeedLoginForTheUserPages() {
        home = App.launch(MainActivity.class, null);
        // VIP and search need no login; the user info and favourites icons send a logged-out user
        // to login with updateActivity 1 and 2, and go to their own screens after login.
        Intent vip = click(R.id.vip);
        assertEquals(VIPOrderActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(1, vip.getIntExtra("moduleId", 0));
        assertEquals(SearchActivity.class.getName(), click(R.id.search).getComponent().getClassName());
        Intent login = click(R.id.userInfo);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("updateActivity", 0));
        assertEquals(2, click(R.id.collection).getIntExtra("updateActivity", 0));
        App.login();
        assertEquals(UserInfoActivity.class.getName(), click(R.id.userInfo).getComponent().getClassName());
        assertEquals(CourseCollectionActivity.class.getName(), click(R.id.collection).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExitingRefreshesAndTheFrameFollowsFocus() {
        openLoadedHome();
        // The first tile takes the focus 500 ms after the start.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(home.findViewById(R.id.sinology_classics).isFocused());
        home.findViewById(R.id.vip).requestFocus();
        // The focus frame is resized to the x58 dimension once focus sits on the VIP icon.
        App.waitUntil(() -> home.findViewById(R.id.mainUpView1).getLayoutParams().width
                == (int) home.getResources().getDimension(R.dimen.x58));

        // Slot 1 changes on the server; the refresh behind the dialog brings it to the tile.
        Backend.seed().getAsJsonArray("typography").get(0).getAsJsonObject().addProperty("cid", "14");
        App.key(home, KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        App.waitUntil(() -> "14".equals(click(R.id.sinology_classics).getStringExtra("categoryId")));

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SecurityManager previous = System.getSecurityManager();
        // The manager allows every permission but turns System.exit into a SecurityException
        // carrying the status, so confirming exit can be seen without ending the test JVM; the old
        // manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            fail("confirm did not end the app");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
