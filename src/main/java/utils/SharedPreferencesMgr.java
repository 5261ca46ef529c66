/*
 * Wraps a single private SharedPreferences file held in a static field. init must run first, and
 * every getter and setter then goes through that same instance.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file, opened once by the application.
 */
public class SharedPreferencesMgr {

    /**
     * Stays null until init runs; any call made before that throws NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static void setInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public static void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * All keys are removed in one edit; with no keys given, an empty edit is applied.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
