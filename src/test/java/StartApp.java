import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import testing.App;

/**
 * Starts the app as a user would: the backend replacement, then the manifest's launcher activity
 * with the real application, following each started screen. Prints the screen it lands on and
 * saves it as target/start-screen.png. Run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = App.open(launcher);
        Intent next;
        while ((next = nextWithin(3000)) != null) {
            screen = App.open(next);
        }
        App.settle(2000);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + App.texts(screen));
        File png = new File("target/start-screen.png");
        App.savePng(screen, png);
        System.out.println("Saved: " + png.getAbsolutePath());
    }

    private static Intent nextWithin(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            App.idle();
            Intent next = App.nextStarted();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
