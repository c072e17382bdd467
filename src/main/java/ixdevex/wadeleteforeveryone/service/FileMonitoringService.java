/*
 * Copies the messenger's media into the app's saved folders: onStartCommand picks each enabled
 * type, watch copies what the source already holds and registers a FileObserver for new files, and
 * copy writes each file once. The observers list is filled only when empty and is stopped and
 * emptied in onDestroy.
 */
package ixdevex.wadeleteforeveryone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixdevex.wadeleteforeveryone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.utils.MediaFileDeleter;

/**
 * Keeps a copy of each media file the messenger saves (one folder per media type, the
 * folders MediaFragment lists and SettingsActivity deletes), so media deleted for everyone can
 * still be opened. Copies what is already there on start, then watches for new files.
 */
public class FileMonitoringService extends Service {

    /**
     * Must keep the same order and length as TARGETS and KEYS; the loop indexes all three with the
     * same i.
     */
    private static final String[] SOURCES = {"WhatsApp Images", "WhatsApp Video", "WhatsApp Audio",
            "WhatsApp Voice Notes", "WhatsApp Animated Gifs", "WhatsApp Documents"};
    /** The saved folders under storageRoot/appFolder, one per media type. */
    public static final String[] TARGETS = {".Images", ".Video", ".Audio", ".Voice Notes",
            ".Animated Gifs", ".Documents"};
    /** The media settings' switch of each type, in the same order. */
    public static final int[] KEYS = {R.string.key_media_type_images, R.string.key_media_type_videos,
            R.string.key_media_type_audio, R.string.key_media_type_voice_notes,
            R.string.key_media_type_gif, R.string.key_media_type_documents};

    /**
     * Holding the observers keeps them referenced while watching and lets onDestroy stop them.
     */
    private final List<FileObserver> observers = new ArrayList<>();

    public FileMonitoringService() {
    }

    /** The screens build one only to name this class in their Intent. */
    public FileMonitoringService(Context context) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An empty list means nothing is watched yet, so a repeated start registers no second
        // observer per folder; without storage permission nothing is copied.
        if (observers.isEmpty() && AppUtils.isStoragePermissionGranted(this)) {
            for (int i = 0; i < SOURCES.length; i++) {
                // A type with no stored setting defaults to true, so it is saved.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(KEYS[i]), true)) {
                    watch(new File(MediaFileDeleter.storageRoot + "/WhatsApp/Media/" + SOURCES[i]),
                            new File(MediaFileDeleter.storageRoot + File.separator
                                    + MediaFileDeleter.appFolder + File.separator + TARGETS[i]));
                }
            }
        }
        return START_STICKY;
    }

    private void watch(final File source, final File target) {
        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders get their own observers, but their files land flat in the same target
                // folder; a name clash keeps the first copy.
                if (file.isDirectory()) watch(file, target);
                else copy(file, new File(target, file.getName()));
            }
        }
        FileObserver observer = new FileObserver(source.getAbsolutePath(),
                FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String path) {
                if (path != null) copy(new File(source, path), new File(target, path));
            }
        };
        observer.startWatching();
        observers.add(observer);
    }

    private static void copy(File from, File to) {
        // Skips folders, names with a leading dot and files already saved, so a file is copied
        // once even when both the first scan and the observer see it.
        if (!from.isFile() || from.getName().startsWith(".") || to.exists()) return;
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            AppUtils.logEvent("FileMonitoringService", "Error", "Copy " + e.getMessage());
        }
        // Copies the source's modification time so the saved list sorts by when the original was
        // written.
        to.setLastModified(from.lastModified());
    }

    @Override
    public void onDestroy() {
        for (FileObserver observer : observers) observer.stopWatching();
        observers.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
