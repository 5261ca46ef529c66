package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import utils.Helper;

/**
 * Test support: runs the app's screens under Robolectric against the backend replacement, playing
 * the system's part (idling the main looper while worker threads answer, following started
 * intents).
 */
public final class App {
    private static final long TIMEOUT_MS = 15000;
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private App() {
    }

    /** Starts the backend replacement (once per JVM) and restores its seed state. */
    public static void backend() {
        Backend.start();
        Backend.reset();
    }

    /** Logs the seeded user in (uid 1, phone 13800000000) as LoginActivity stores a user. */
    public static void login() {
        Helper.setUserId(1);
        Helper.setPhone("13800000000");
        Helper.setUsername("测试用户");
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        // A TV has no touch screen: views take focus from the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Presses a key as the remote does: through the window, so unhandled arrows move focus. */
    public static void key(Activity activity, int code) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        root.touchModeChanged(false);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            idle();
            root.dispatchInputEvent(new KeyEvent(action, code));
        }
        idle();
    }

    /** Presses Back and destroys the finished screen, as the system does once it is left. */
    public static void leave(Activity activity) {
        key(activity, KeyEvent.KEYCODE_BACK);
        if (!activity.isFinishing()) {
            fail("Back did not finish " + activity);
        }
        CONTROLLERS.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Runs what is due on the main looper and advances its clock by 100 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper, letting worker threads run, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in " + TIMEOUT_MS + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper for a second, letting late worker replies arrive and run. */
    public static void settle() {
        settle(1000);
    }

    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next intent any screen started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started intent. */
    public static Intent awaitStarted() {
        final Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextStarted()) != null);
        return found[0];
    }

    /** Opens the screen that the intent names, as the activity manager would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next started intent and opens its screen. */
    public static Activity follow() {
        return open(awaitStarted());
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
