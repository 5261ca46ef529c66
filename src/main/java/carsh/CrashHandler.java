/*
 * Records uncaught exceptions, with the thread name and device model and SDK level, to a per-day
 * log file in the app's files directory. The exception is then passed on to whichever default
 * handler was installed before init. init stores the context and installs the single instance. A
 * repeat call to init only refreshes the context. saveCrashInfoFile can also be called directly,
 * but it writes nothing until init has supplied a context.
 */
package carsh;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions (with device info) to crash-*.log in the app's files dir, then hands
 * them on to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * Static so the static saveCrashInfoFile can reach it; it is null until init.
     */
    private static Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Stops a second init from saving this handler as its own predecessor, which would make
        // uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        saveCrashInfoFile("thread=" + thread.getName() + " model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT
                + "\n" + trace);
        // Passing on lets the previous handler do its usual handling; without one, nothing follows
        // the log write.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Appends a timestamped entry to today's crash log; returns the file name, or null. */
    public static String saveCrashInfoFile(String info) {
        if (mContext == null) {
            return null;
        }
        Date now = new Date();
        // One file per day, named with the yyyy-MM-dd form of the date; the true flag opens it in
        // append mode so entries of the same day accumulate.
        String name = "crash-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log";
        try (FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), name), true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + " " + info + "\n");
            return name;
        } catch (Exception e) {
            // Any write failure is swallowed and reported as null, so logging never throws from
            // inside the crash path.
            return null;
        }
    }
}
