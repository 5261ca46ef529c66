/*
 * Tests the application start and the splash screen, whose next screen depends on the code the
 * backend returns from Card/Loading. Backend.setLoadingCode chooses that code before launch, and
 * started reads the class name of the next Intent. The default code leads home, 1 opens VIP
 * ordering, 0 shows the start image until a key, and a held or failed request leads home.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.welsanor.view.gelingtv.MainActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.StartPageActivity;
import com.welsanor.view.gelingtv.VIPOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import carsh.CrashHandler;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import testing.App;

/** J1: the application sets up and the splash follows Card/Loading's code. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Before
    public void setUp() {
        App.backend();
    }

    private static String started() {
        return App.awaitStarted().getComponent().getClassName();
    }

    @Test
    public void applicationSetsUpAndSplashGoesHome() {
        // The application has installed its crash handler before any activity starts.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        App.launch(StartPageActivity.class, null);
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void codeOneOpensVipOrder() {
        Backend.setLoadingCode(1);
        App.launch(StartPageActivity.class, null);
        assertEquals(VIPOrderActivity.class.getName(), started());
    }

    @Test
    public void codeZeroShowsTheStartImageAndWaitsForAKey() throws Exception {
        Backend.setLoadingCode(0);
        StartPageActivity splash = App.launch(StartPageActivity.class, null);
        GifImageView gif = splash.findViewById(R.id.gifView);
        // The start image must be a loaded GIF; the half-second sleep and idle then show that
        // nothing starts without a key.
        App.waitUntil(() -> gif.getDrawable() instanceof GifDrawable);
        Thread.sleep(500);
        App.idle();
        assertNull(App.nextStarted());
        splash.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(VIPOrderActivity.class.getName(), started());
        // After CENTER opens ordering, BACK on the same splash still leads home.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void backBeforeTheReplyGoesHomeOnce() {
        // With the reply held, BACK goes home at once; the later reply must not start a second
        // screen, which assertNull checks after settling.
        Backend.hold("/index.php/Api2/Card/Loading");
        StartPageActivity splash = App.launch(StartPageActivity.class, null);
        App.key(splash, KeyEvent.KEYCODE_BACK);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(splash.isFinishing());
        Backend.release("/index.php/Api2/Card/Loading");
        App.settle();
        assertNull(App.nextStarted());
    }

    @Test
    public void networkErrorGoesHome() {
        // Proxy port 1 makes the request fail, and the failure still leads home; finally restarts
        // the backend.
        System.setProperty("http.proxyPort", "1");
        try {
            App.launch(StartPageActivity.class, null);
            Intent next = App.awaitStarted();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            Backend.start();
        }
    }
}
