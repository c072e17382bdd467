/*
 * Exercises the saved-media screen and its three viewers against real files that
 * TestSupport.writeFile puts under the saved-media folder. The list test reaches each tab's
 * RecyclerView through the ViewPager's FragmentPagerAdapter and lays it out by hand so its rows
 * bind. The viewer tests start an activity with a file path and a source tag in the intent. Shared
 * helpers check the chooser's share intent, the info dialog, the bar slide worked out from the
 * animation's final transformation, and the confirmed delete that removes the file, shows a toast
 * and closes the viewer. Every media source reports the same duration, which fixes the time
 * labels.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import ixdevex.wadeleteforeveryone.views.activities.MediaActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.AudioViewerActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.ImageViewerActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.VideoViewerActivity;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deleted media: the six tabs of saved files and the image, video/GIF and audio viewers. */
@RunWith(RobolectricTestRunner.class)
public class DeletedMediaTest {

    /**
     * Relative folder that holds the saved media. Each dot-prefixed subfolder below it feeds one
     * tab.
     */
    private static final String SAVED = "WA Delete for Everyone/";
    /**
     * Prefix every content uri from the app's file provider starts with. The checks compare only
     * this prefix, not the full path.
     */
    private static final String PROVIDER = "content://com.ixdevex.wadeleteforeveryone.fileprovider/";

    @Before
    public void twoMinuteMedia() {
        TestSupport.finishIntro(false);
        // Every source reports 125,000 ms with no preparation delay. Labels therefore end in 2:05,
        // and seeks to 60,000 or 65,000 ms read 1:00 or 1:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125_000, 0));
    }

    private static <T extends Activity> T view(Class<T> viewer, File file, String type) {
        // The viewer reads its file from "media_path". The "incoming_source" tag selects its mode,
        // which changes behaviour, as the GIF test shows.
        T activity = Robolectric.buildActivity(viewer, new Intent().putExtra("media_path", file.getAbsolutePath())
                .putExtra("incoming_source", type)).setup().get();
        // Runs what the viewer posted during setup before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows of one tab, laid out so each is bound. */
    private static RecyclerView tab(MediaActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Passing false switches the page at once with no scroll animation. The idle then lets the
        // pager attach that page's fragment.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is found in the view of the fragment that getItem returns for this position.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.media_list);
        // An exact 480 by 2000 pixel measure and layout give room for every test row to be created
        // and bound, so view holders exist by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.media_name)).getText().toString();
    }

    /** The chooser's shared intent: the file as a FileProvider uri, readable by the receiver, of the type given. */
    private static void assertShared(Activity viewer, File file, String type) {
        // The started intent is the chooser; the actual send intent sits in its EXTRA_INTENT.
        Intent share = TestSupport.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(PROVIDER));
        // Without the read-grant flag, the receiving app could not open the content uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static void assertInfoNames(File file) {
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.media_info_title), ((TextView) info.findViewById(R.id.title)).getText().toString());
        // Only the presence of the file name is checked; the rest of the body text is free.
        assertTrue(((TextView) info.findViewById(R.id.body)).getText().toString().contains(file.getName()));
        // The same button id confirms both this info dialog and the delete dialog, and clicking it
        // must dismiss the dialog.
        info.findViewById(R.id.position).performClick();
        assertFalse(info.isShowing());
    }

    /** Where the options bar's top is drawn on the screen once its slide has run to the end. */
    private static float drawnTop(View bar) {
        // 400 ms of looper time passes so the slide has finished before its end state is read;
        // hasEnded below enforces this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A bar that is no longer shown counts as wholly below the screen, which satisfies the
        // off-screen check.
        if (!bar.isShown()) return Float.MAX_VALUE;
        assertTrue(bar.getAnimation().hasEnded());
        Transformation end = new Transformation();
        // Sampling after the end yields the final transformation. Its MTRANS_Y offset is added to
        // the bar's laid-out position: a bar at y 700 with a final offset of 100 is drawn from
        // 800.
        bar.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        int[] onScreen = new int[2];
        bar.getLocationOnScreen(onScreen);
        return onScreen[1] + values[Matrix.MTRANS_Y];
    }

    /** A real tap at the middle of the view, as the screen's touch handling delivers it. */
    private static void touch(AppCompatActivity viewer, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates. For example, a 100 by 48 view
        // at (20, 752) is tapped at (70, 776).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching through the decor view, rather than calling performClick, lets whichever
        // view now lies at that point take the tap. This shows whether the slid-away bar still
        // catches touches.
        viewer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A tap on the view hides the action bar and slides the whole options bar off the screen; a tap where the bar's first
     * button was then reaches the screen behind it and brings both back.
     */
    private static void assertTapSlidesTheBarsOffAndBack(AppCompatActivity viewer, int tapped) {
        int screen = viewer.getWindow().getDecorView().getHeight();
        View bar = viewer.findViewById(R.id.media_options);
        // Tapping the media view hides the action bar and starts the bar's slide. The bar's drawn
        // top must then reach the window's full height.
        viewer.findViewById(tapped).performClick();
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertTrue("no part of the bar on screen", drawnTop(bar) >= screen);
        // The tap goes where the first button was laid out, which after the slide belongs to the
        // screen behind.
        touch(viewer, ((ViewGroup) bar).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the tap shows the bars again", viewer.getSupportActionBar().isShowing());
        float top = drawnTop(bar);
        // After the second tap, the bar must lie wholly between 0 and the window height again.
        assertTrue("the whole bar in view", top >= 0 && top + bar.getHeight() <= screen);
    }

    /** Confirms the delete dialog: the file is gone and the viewer closes. */
    private static void confirmDelete(Activity viewer, File file, int deletedText) {
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(file.exists());
        // Confirming must remove the file first; the toast and the finishing viewer are checked
        // after.
        confirm.findViewById(R.id.position).performClick();
        assertFalse(file.exists());
        assertEquals(context().getString(deletedText), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void sixTabsListTheSavedFilesNewestFirstAndATapOpensTheMatchingViewer() throws Exception {
        // The two images differ only in this writeFile argument, and IMG-new must be listed first.
        File older = TestSupport.writeFile(SAVED + ".Images/IMG-old.jpg", 1_000_000L);
        TestSupport.writeFile(SAVED + ".Images/IMG-new.jpg", 2_000_000L);
        File gif = TestSupport.writeFile(SAVED + ".Animated Gifs/GIF-1.mp4", 1_000_000L);
        File voice = TestSupport.writeFile(SAVED + ".Voice Notes/PTT-1.opus", 1_000_000L);
        File document = TestSupport.writeFile(SAVED + ".Documents/report.pdf", 1_000_000L);
        // The pdf mapping is added to the shadow map so the document tap can resolve
        // application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab positions used below: 0 images, 1 videos, 3 voice notes, 4 GIFs and 5 documents.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Documents", tabs.getTabAt(5).getText().toString());

        RecyclerView images = tab(activity, 0);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals("IMG-new.jpg", name(images, 0));
        assertEquals("IMG-old.jpg", name(images, 1));
        // Position 1 holds the older image, so the tap must carry that file's path.
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = TestSupport.nextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), next.getStringExtra("media_path"));

        tab(activity, 4).findViewHolderForAdapterPosition(0).itemView.performClick();
        next = TestSupport.nextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gif.getAbsolutePath(), next.getStringExtra("media_path"));
        assertEquals("fragment_type_gif", next.getStringExtra("incoming_source"));

        tab(activity, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        next = TestSupport.nextStartedActivity();
        assertEquals(AudioViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fragment_type_voice_notes", next.getStringExtra("incoming_source"));
        assertEquals(voice.getAbsolutePath(), next.getStringExtra("media_path"));

        // A document opens in an outside app through ACTION_VIEW on a file-provider uri, not in an
        // in-app viewer.
        tab(activity, 5).findViewHolderForAdapterPosition(0).itemView.performClick();
        next = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("application/pdf", next.getType());
        assertTrue(next.getDataString().startsWith(PROVIDER) && next.getDataString().endsWith(document.getName()));

        RecyclerView videos = tab(activity, 1);
        // No file was written to the video folder, so that tab shows its placeholder, which is
        // found through the list's parent.
        assertEquals(0, videos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) videos.getParent()).findViewById(R.id.empty_media).getVisibility());
    }

    @Test
    public void imageViewerTogglesItsBarsSharesSetsAsShowsInfoAndDeletesAfterConfirming() throws Exception {
        File image = TestSupport.writeFile(SAVED + ".Images/IMG-1.jpg", 1_000_000L);
        ImageViewerActivity viewer = view(ImageViewerActivity.class, image, "fragment_type_images");

        // Runs first, while the viewer is still in its starting state with both bars shown.
        assertTapSlidesTheBarsOffAndBack(viewer, R.id.image);

        viewer.findViewById(R.id.share).performClick();
        assertShared(viewer, image, "image/*");
        viewer.findViewById(R.id.wallpaper).performClick();
        // Set-as also goes through a chooser, which wraps an ACTION_ATTACH_DATA intent.
        Intent setAs = TestSupport.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getDataString().startsWith(PROVIDER));
        viewer.findViewById(R.id.info).performClick();
        assertInfoNames(image);

        viewer.findViewById(R.id.delete).performClick();
        confirmDelete(viewer, image, R.string.image_deleted_successfully);
    }

    @Test
    public void videoViewerPlaysPausesSeeksSharesAndDeletesAfterConfirming() throws Exception {
        File video = TestSupport.writeFile(SAVED + ".Video/VID-1.mp4", 1_000_000L);
        VideoViewerActivity viewer = view(VideoViewerActivity.class, video, "fragment_type_videos");
        VideoView player = viewer.findViewById(R.id.video);
        TextView duration = viewer.findViewById(R.id.duration);
        // Position 0 over the 125-second duration prints as 0:00/2:05.
        assertEquals("0:00/2:05", duration.getText().toString());
        assertFalse(player.isPlaying());

        viewer.findViewById(R.id.play_pause).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, viewer.findViewById(R.id.play_center).getVisibility());
        SeekBar seekBar = viewer.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would be. Seeking to
        // 60,000 ms moves the player and changes the label to 1:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60_000, true);
        assertEquals(60_000, player.getCurrentPosition());
        assertEquals("1:00/2:05", duration.getText().toString());
        viewer.findViewById(R.id.play_pause).performClick();
        assertFalse(player.isPlaying());
        // Pausing brings back the centre play button that playing hid.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.play_center).getVisibility());
        // Runs while paused, after the play and seek checks.
        assertTapSlidesTheBarsOffAndBack(viewer, R.id.video);

        // In the video viewer, share, info and delete are menu items, whereas the image viewer
        // uses buttons.
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        assertShared(viewer, video, "video/*");
        shadowOf(viewer).clickMenuItem(R.id.action_info);
        assertInfoNames(video);
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        confirmDelete(viewer, video, R.string.video_deleted_successfully);
    }

    @Test
    public void aGifLoopsWithoutControls() throws Exception {
        File gif = TestSupport.writeFile(SAVED + ".Animated Gifs/GIF-1.mp4", 1_000_000L);
        VideoViewerActivity viewer = view(VideoViewerActivity.class, gif, "fragment_type_gif");
        VideoView player = viewer.findViewById(R.id.video);
        // GIF mode makes the options bar invisible and starts playing without a tap.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.media_options).getVisibility());
        assertTrue(player.isPlaying());

        player.pause();
        // Completion is fired by hand after a pause, so playing again can only come from the
        // completion handler restarting playback.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue("starts again at the end", player.isPlaying());
    }

    @Test
    public void audioViewerPlaysOnOpeningAndOnReturnPausesSeeksSharesAndDeletesAVoiceNote() throws Exception {
        File voice = TestSupport.writeFile(SAVED + ".Voice Notes/PTT-1.opus", 1_000_000L);
        // The controller is kept so the test can later pause and resume this same activity.
        org.robolectric.android.controller.ActivityController<AudioViewerActivity> controller = Robolectric.buildActivity(
                AudioViewerActivity.class, new Intent().putExtra("media_path", voice.getAbsolutePath())
                        .putExtra("incoming_source", "fragment_type_voice_notes")).setup();
        AudioViewerActivity viewer = controller.get();
        VideoView player = viewer.findViewById(R.id.audio);
        TextView duration = viewer.findViewById(R.id.duration);
        // Audio starts playing on opening, unlike a normal video.
        assertTrue(player.isPlaying());
        assertEquals("0:00/2:05", duration.getText().toString());

        viewer.findViewById(R.id.play_pause).performClick();
        assertFalse(player.isPlaying());
        SeekBar seekBar = viewer.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65_000, true);
        assertEquals("1:05/2:05", duration.getText().toString());
        // Pausing and resuming the activity restarts playback at the 65,000 ms position set while
        // paused.
        controller.pause().resume();
        assertTrue("playing again on return", player.isPlaying());
        assertEquals(65_000, player.getCurrentPosition());

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // Sharing pauses playback before the chooser opens.
        assertFalse(player.isPlaying());
        assertShared(viewer, voice, "audio/*");
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        confirmDelete(viewer, voice, R.string.voice_deleted_successfully);
    }
}
