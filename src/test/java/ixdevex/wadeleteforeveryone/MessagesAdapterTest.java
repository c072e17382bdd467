/*
 * Builds a MessagesAdapter over placeholder messages and binds only the footer row that follows
 * them. It then reads the footer's visibility, its text and where a tap leads. footer() sets a
 * Record whose title chooses the footer case, whose priority acts as the number of stored
 * messages, and whose last field is appended to the text. The footer stays hidden when unset,
 * during search, when everything stored is shown, or for a free user at the limit. Otherwise it
 * offers a larger log, or pro to a free user past the limit.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.activities.SettingsActivity;
import ixdevex.wadeleteforeveryone.adapters.MessagesAdapter;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.models.Record;

import static org.junit.Assert.assertEquals;

/** The footer row after the messages (MessagesAdapter.bindFooterHolder). */
@RunWith(RobolectricTestRunner.class)
public class MessagesAdapterTest {

    private Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Binds the footer after shown messages, with the footer the screen would set (null: none set). */
    private View footer(boolean pro, String title, int priority, String extra, int shown) {
        List<NotificationInfo> messages = new ArrayList<>();
        // Empty NotificationInfo objects are enough, because only their count decides where the
        // footer sits.
        for (int i = 0; i < shown; i++) messages.add(new NotificationInfo());
        MessagesAdapter adapter = new MessagesAdapter(activity, activity, messages, pro);
        if (title != null) adapter.setFooter(new Record(pro, title, "", priority, extra));
        // getItemViewType at index shown asks for the row right after the messages, which is the
        // footer. The FrameLayout only serves as a parent for inflation.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(shown));
        adapter.bindViewHolder(holder, shown);
        return holder.itemView;
    }

    private static String message(View footer) {
        return ((TextView) footer.findViewById(R.id.message)).getText().toString();
    }

    private static Intent clickAndGetStarted(View footer) {
        footer.findViewById(R.id.chat_view).performClick();
        return TestSupport.nextStartedActivity();
    }

    @Test
    public void hiddenBeforeSetDuringSearchWhenAllAreShownAndAtTheFreeLimit() {
        // With a null title setFooter is never called, and the footer must stay hidden.
        assertEquals(View.GONE, footer(false, null, 0, "", 10).findViewById(R.id.rootlayout).getVisibility());
        assertEquals(View.GONE, footer(false, "footer_helper_search", 30, "", 10).findViewById(R.id.rootlayout).getVisibility());
        // Ten stored and ten shown: there is nothing more to offer.
        assertEquals(View.GONE, footer(false, "footer_helper_all_contacts", 10, "", 10).findViewById(R.id.rootlayout).getVisibility());
        // Fifty stored for a free user stays hidden, unlike the sixty-stored free case below,
        // which offers pro.
        assertEquals(View.GONE, footer(false, "footer_helper_all_contacts", 50, "", 10).findViewById(R.id.rootlayout).getVisibility());
    }

    @Test
    public void offersALargerLogWhenMoreAreStoredThanShown() {
        // The single-contact footer appends the extra, here a contact name, after a space, and its
        // tap opens the settings.
        View single = footer(false, "footer_helper_single_contact", 30, "Alice", 10);
        assertEquals(View.VISIBLE, single.findViewById(R.id.rootlayout).getVisibility());
        assertEquals(activity.getString(R.string.increase_message_log_size) + " Alice", message(single));
        assertEquals(SettingsActivity.class.getName(), clickAndGetStarted(single).getComponent().getClassName());

        // A pro user with sixty stored and forty shown gets the log-size offer without any name
        // appended.
        View all = footer(true, "footer_helper_all_contacts", 60, "", 40);
        assertEquals(View.VISIBLE, all.findViewById(R.id.rootlayout).getVisibility());
        assertEquals(activity.getString(R.string.increase_message_log_size_only), message(all));
    }

    @Test
    public void offersProToFreeUsersBeyondTheFreeLimit() {
        // The same sixty stored and forty shown as the pro case above, but a free user is offered
        // pro instead.
        View footer = footer(false, "footer_helper_all_contacts", 60, "", 40);

        assertEquals(View.VISIBLE, footer.findViewById(R.id.rootlayout).getVisibility());
        assertEquals(activity.getString(R.string.upgrade_to_pro_only_footer), message(footer));
        Intent started = clickAndGetStarted(footer);
        assertEquals(InAppBillingActivity.class.getName(), started.getComponent().getClassName());
        // The billing screen is started with a source extra naming this entry point.
        assertEquals("incoming_source_buy_pro_version", started.getStringExtra("incoming_source"));
    }
}
