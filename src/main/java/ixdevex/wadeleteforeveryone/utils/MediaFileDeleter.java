/*
 * Holds the shared saved-media paths and removes a folder tree.
 */
package ixdevex.wadeleteforeveryone.utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * Where saved media lives (storageRoot/appFolder/.Images, .Video, .Audio, .Voice Notes,
 * .Animated Gifs, .Documents) and deleting one of those folders.
 */
public class MediaFileDeleter {

    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appFolder = "WA Delete for Everyone";

    private final Activity activity;

    public MediaFileDeleter(Activity activity) {
        this.activity = activity;
    }

    /** Deletes the folder and everything in it; true when nothing is left. */
    public boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children go first because a folder is deleted only when empty; their results are
        // ignored, and any leftover makes the final delete fail and return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        // A path that does not exist counts as deleted, so a missing folder returns true.
        return !file.exists() || file.delete();
    }
}
