/*
 * Exercises NotificationDatabaseHelper directly. Rows go in through TestSupport.store or, for
 * large counts, straight into the waNotificationHistory table, and are read back with
 * loadNotifications and loadNotificationGroups. Loads come newest first and are capped by the
 * maximum-notifications preference, where 9999 means unlimited only after updateProVersion(true),
 * and rows titled WhatsApp are never returned. A helper is opened before each test and closed
 * after it.
 */
package ixdevex.wadeleteforeveryone;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.ixdevex.wadeleteforeveryone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.ContactInfo;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationDatabaseHelperTest {

    /**
     * A fixed instant, so stored timestamps and their string forms are the same on every run.
     */
    private static final long NOW = 1_700_000_000_000L;
    /**
     * Passed in place of a chat name, this key asks loadNotifications for every chat at once.
     */
    private static final String ALL = "com.ixdevex.wadeleteforeveryone.all";

    private NotificationDatabaseHelper helper;

    @Before
    public void openHelper() {
        helper = new NotificationDatabaseHelper(TestSupport.context());
    }

    @After
    public void closeHelper() {
        helper.close();
    }

    private static void setMaximum(String value) {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString(TestSupport.context().getString(R.string.key_maximum_notifications), value).commit();
    }

    /** Stores count rows for one chat in one transaction (the capture path is too slow for 10000). */
    private void storeMany(String chat, int count) {
        // Timestamps NOW + i make m(count - 1) the newest row. They are stored as strings, which
        // is what getPostTime returns in the first test.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put("notificationPackageName", "com.whatsapp");
            values.put("notificationTitle", chat);
            values.put("notificationDescription", "m" + i);
            values.put("notificationTimeStamp", String.valueOf(NOW + i));
            values.put("notificationSeenStatus", "not_deleted");
            db.insert("waNotificationHistory", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private List<NotificationInfo> load(String chat) {
        return helper.loadNotifications(TestSupport.context(), chat);
    }

    @Test
    public void loadsOneChatOrAllChatsNewestFirstAndNeverTheWhatsAppSummary() {
        TestSupport.finishIntro(false);
        TestSupport.store("Alice", "a1", NOW);
        TestSupport.store("WhatsApp", "3 new messages", NOW + 1);
        TestSupport.store("Bob", "b1", NOW + 2);
        TestSupport.store("Alice", "a2", NOW + 3);

        // The WhatsApp-titled summary is left out, so four stored rows give three, ordered a2, b1,
        // a1 by timestamp.
        List<NotificationInfo> all = load(ALL);
        assertEquals(3, all.size());
        assertEquals("a2", all.get(0).getText());
        assertEquals("b1", all.get(1).getText());
        assertEquals("a1", all.get(2).getText());

        List<NotificationInfo> alice = load("Alice");
        assertEquals(2, alice.size());
        assertEquals("a2", alice.get(0).getText());
        assertEquals("Alice", alice.get(0).getTitle());
        assertEquals("com.whatsapp", alice.get(0).getPackageName());
        assertEquals(String.valueOf(NOW + 3), alice.get(0).getPostTime());
        assertEquals("not_deleted", alice.get(0).getStatus());

        // The summary row is not returned even when its own title is asked for.
        assertEquals(0, load("WhatsApp").size());
    }

    @Test
    public void keepsTheNewestUpToTheMaximumSetInPreferences() {
        TestSupport.finishIntro(false);
        storeMany("Alice", 45);
        storeMany("Bob", 5);

        // 45 + 5 = 50 rows are stored, but with no preference set only 40 come back.
        assertEquals(40, load(ALL).size());
        setMaximum("20");
        // With the maximum at 20, Alice's newest twenty run from m44 down to m44 - 19 = m25.
        List<NotificationInfo> alice = load("Alice");
        assertEquals(20, alice.size());
        assertEquals("m44", alice.get(0).getText());
        assertEquals("m25", alice.get(19).getText());
    }

    @Test
    public void unlimitedOnlyForProUsers() {
        TestSupport.finishIntro(false);
        storeMany("Alice", 10000);
        setMaximum("9999");
        // A free user who chooses 9999 still gets a cap: 9999 of the 10000 rows.
        assertEquals(9999, load(ALL).size());

        // For a pro user 9999 lifts the cap, so all 10000 load both for all chats and for one
        // chat, while a smaller maximum such as 20 still applies.
        helper.updateProVersion(true);
        assertEquals(10000, load(ALL).size());
        assertEquals(10000, load("Alice").size());
        setMaximum("20");
        assertEquals(20, load(ALL).size());
    }

    @Test
    public void groupsOneEntryPerChatWithCountAndNewestMessage() {
        TestSupport.finishIntro(false);
        TestSupport.store("Alice", "from Alice", NOW + 2);
        TestSupport.store("Bob", "from Bob", NOW + 3);
        TestSupport.store("Alice", "newest from Alice", NOW + 5);
        // Stored last but timestamped earliest for Alice, so the newest message is chosen by
        // timestamp, not by insertion order.
        TestSupport.store("Alice", "late older from Alice", NOW + 1);
        TestSupport.store("WhatsApp", "2 new messages", NOW + 9);

        List<ContactInfo> chats = helper.loadNotificationGroups();

        // The summary row forms no group. The order of the two groups is not fixed, so Alice and
        // Bob are picked out by title.
        assertEquals(2, chats.size());
        ContactInfo alice = chats.get(0).getTitle().equals("Alice") ? chats.get(0) : chats.get(1);
        ContactInfo bob = alice == chats.get(0) ? chats.get(1) : chats.get(0);
        // The subtitle carries the message count as a string, and the footer carries the newest
        // timestamp.
        assertEquals("3", alice.getSubtitle());
        assertEquals("newest from Alice", alice.getBody());
        assertEquals(String.valueOf(NOW + 5), alice.getFooter());
        assertEquals("Bob", bob.getTitle());
        assertEquals("1", bob.getSubtitle());
    }
}
