/*
 * Runs FileMonitoringService once under Robolectric against fake storage and checks which media
 * files end up in the saved folders. Each test writes source files through TestSupport, sets the
 * per-type switches, then drives the service through create, startCommand and destroy. A copied
 * file is checked by its content, which is always its own relative path as written, and by its
 * modification time. A separate test checks that monitoring counts as disabled only once all six
 * type switches are off.
 */
package ixdevex.wadeleteforeveryone;

import android.preference.PreferenceManager;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import ixdevex.wadeleteforeveryone.service.FileMonitoringService;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Media keeping: the messenger's media of each switched-on type is copied into the saved folders. */
@RunWith(RobolectricTestRunner.class)
public class FileMonitoringServiceTest {

    private static final String MEDIA = "WhatsApp/Media/";
    private static final String SAVED = "WA Delete for Everyone/";

    private static void setType(int key, boolean on) {
        // commit writes synchronously, so the switch is already stored when the service is built
        // next.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(context().getString(key), on).commit();
    }

    private static void runService() {
        // One full lifecycle with flags 0 and startId 1. The assertions after it rely on the
        // copying being finished by the time this returns.
        Robolectric.buildService(FileMonitoringService.class).create().startCommand(0, 1).destroy();
    }

    private static File saved(String path) {
        return new File(TestSupport.storage(), SAVED + path);
    }

    @Test
    public void copiesEachSwitchedOnTypeAndSkipsOffTypesAndFilesAlreadyKept() throws Exception {
        TestSupport.grantStorage();
        setType(R.string.key_media_type_videos, false);
        // A modification time distinct from the 1000L used elsewhere, so the date check can tell a
        // preserved time from the copy's own write time.
        long march2025 = 1_741_000_000_000L;
        TestSupport.writeFile(MEDIA + "WhatsApp Images/IMG-1.jpg", march2025);
        // A hidden dot-file inside a copied folder. It must be left behind.
        TestSupport.writeFile(MEDIA + "WhatsApp Images/.nomedia", 1000L);
        // The voice note sits in a numbered subfolder, yet its copy is expected directly under
        // .Voice Notes. So the service walks into subfolders and drops their names.
        TestSupport.writeFile(MEDIA + "WhatsApp Voice Notes/201850/PTT-1.opus", 1000L);
        TestSupport.writeFile(MEDIA + "WhatsApp Documents/report.pdf", 1000L);
        TestSupport.writeFile(MEDIA + "WhatsApp Video/VID-1.mp4", 1000L);
        TestSupport.writeFile(MEDIA + "WhatsApp Animated Gifs/GIF-1.mp4", 1000L);
        // A saved copy already exists whose content differs from the source written next. If this
        // file's content is unchanged after the run, the service skipped it instead of overwriting
        // it.
        File kept = TestSupport.writeFile(SAVED + ".Audio/AUD-1.mp3", 1000L);
        TestSupport.writeFile(MEDIA + "WhatsApp Audio/AUD-1.mp3", 2000L);

        runService();

        assertEquals(MEDIA + "WhatsApp Images/IMG-1.jpg", new String(Files.readAllBytes(saved(".Images/IMG-1.jpg").toPath()), "UTF-8"));
        assertEquals("the copy keeps the file's own date", march2025, saved(".Images/IMG-1.jpg").lastModified());
        assertTrue(saved(".Voice Notes/PTT-1.opus").isFile());
        assertTrue(saved(".Documents/report.pdf").isFile());
        assertTrue(saved(".Animated Gifs/GIF-1.mp4").isFile());
        assertFalse("hidden files stay", saved(".Images/.nomedia").exists());
        assertFalse("videos are switched off", saved(".Video/VID-1.mp4").exists());
        assertEquals("a kept file is never overwritten", SAVED + ".Audio/AUD-1.mp3",
                new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
    }

    @Test
    public void nothingIsCopiedWithoutTheStoragePermission() throws Exception {
        // grantStorage is never called here, so the service runs without the storage permission
        // and must not even create the Images folder.
        TestSupport.writeFile(MEDIA + "WhatsApp Images/IMG-1.jpg", 1000L);
        runService();
        assertFalse(saved(".Images").exists());
    }

    @Test
    public void monitoringCountsAsOffOnlyWhenEveryTypeIsOff() {
        int[] keys = {R.string.key_media_type_images, R.string.key_media_type_videos, R.string.key_media_type_audio,
                R.string.key_media_type_voice_notes, R.string.key_media_type_gif, R.string.key_media_type_documents};
        assertFalse(AppUtils.isFileMonitoringDisabled(context()));
        // Switches off every type but the last. A single remaining switch keeps monitoring counted
        // as on.
        for (int i = 0; i < keys.length - 1; i++) setType(keys[i], false);
        assertFalse(AppUtils.isFileMonitoringDisabled(context()));
        setType(keys[keys.length - 1], false);
        assertTrue(AppUtils.isFileMonitoringDisabled(context()));
    }
}
