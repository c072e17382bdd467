/*
 * Checks the more-apps library screen against a feed from feedserver.MoreAppsFeedServer, which is
 * started before every test. Responses arrive on background threads, so rows() keeps idling the
 * main looper until the list has children, and names() binds every adapter position itself to read
 * what each row would show. The tests cover the English and Portuguese feeds, recreation, a row's
 * link, and the offline error with its retry.
 */
package ixdevex.wadeleteforeveryone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevex.moreappslib.views.activities.MoreAppsLibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.ixdevex.wadeleteforeveryone.R;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * The default locale is global to the JVM. It is saved here and put back after each test, so a
     * test that changes it cannot change the feed that later tests get.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void serveFeed() {
        feedserver.MoreAppsFeedServer.start();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void setOnline(boolean online) {
        // A null active network reads as offline; the online case is a connected Wi-Fi network.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private static MoreAppsLibraryActivity open() {
        return Robolectric.buildActivity(MoreAppsLibraryActivity.class).setup().get();
    }

    /** Volley answers on its own threads: runs the main looper until rows are there and laid out. */
    private static RecyclerView rows(MoreAppsLibraryActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.more_apps_recycler_view);
        // Waits at most 15 seconds and then returns the list even if it is still empty, so the
        // test's own assertion reports the failure; the short sleep gives the background threads
        // time to deliver.
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (list.getChildCount() == 0 && System.currentTimeMillis() < end);
        return list;
    }

    /** The name each row of the list shows, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound through the adapter for each position, so
            // positions that are off screen are read as well.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.more_apps_app_name)).getText().toString());
        }
        return names;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void englishFeedListsTheOtherAppsReadably() throws Exception {
        // Set before the activity opens, since the feed that is shown follows the default locale.
        Locale.setDefault(Locale.US);
        RecyclerView list = rows(open());
        assertEquals(Arrays.asList("Quick Notes", "Tiny Torch", "Unit Shift"), names(list));
        TextView downloads = list.getChildAt(0).findViewById(R.id.more_apps_app_downloads_number);
        assertEquals("50K+ downloads", downloads.getText().toString());
        // Native graphics measures the text for real, so the line count shows how the downloads
        // label actually wraps.
        assertEquals(1, downloads.getLineCount());
    }

    @Test
    public void portugueseLocaleGetsThePortugueseFeed() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals(Arrays.asList("Notas Rápidas", "Lanterna Mini", "Conversor de Unidades"), names(rows(open())));
    }

    @Test
    public void aRotationKeepsTheOneRestoredList() {
        ActivityController<MoreAppsLibraryActivity> controller = Robolectric.buildActivity(MoreAppsLibraryActivity.class).setup();
        // recreate() destroys and rebuilds the activity as a rotation would; a single child in the
        // frame shows that the restored list was not added a second time.
        controller.recreate();
        assertEquals("one list in the frame", 1, ((ViewGroup) controller.get().findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void tapOnARowOpensItsLink() throws Exception {
        MoreAppsLibraryActivity activity = open();
        // Child 1 is the second app, and tapping it is expected to start a view intent for that
        // app's link.
        rows(activity).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://dev.publisher.example/apps/com.example.tinytorch", intent.getDataString());
    }

    @Test
    public void offlineShowsTheErrorAndRetryLoadsOnceOnline() throws Exception {
        // Offline before opening: the error layout shows and the list is hidden.
        setOnline(false);
        MoreAppsLibraryActivity activity = open();
        View error = activity.findViewById(R.id.error_response_linear_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.more_apps_recycler_view).getVisibility());

        setOnline(true);
        // Once the network is back, the retry button loads again; the three feed entries appear
        // and the error is hidden.
        activity.findViewById(R.id.try_again_button_layout).performClick();
        RecyclerView list = rows(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }
}
