/*
 * Empties the app's internal and external cache directories, walking each tree depth first.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Deletes the app's cache directories.
 */
public class DataCleanManager {

    /**
     * The cache directories themselves stay; only their contents are removed.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        // External cache only when storage is mounted; a null external directory is ignored by
        // deleteDir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    private static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles is null for unreadable or non-directory paths, which are skipped.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subdirectories are emptied first because delete removes only empty
                    // directories; failed deletes are ignored.
                    deleteDir(child);
                }
                child.delete();
            }
        }
    }
}
