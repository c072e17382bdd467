/*
 * Checks AppUtils' relative time labels and its day-based labels against the real clock. Each case
 * subtracts an offset from the current time, so the label depends only on the gap. The expected
 * date strings are produced by AppUtils.formatDate with the same patterns, so they follow whatever
 * zone the formatter uses.
 */
package ixdevex.wadeleteforeveryone;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixdevex.wadeleteforeveryone.utils.AppUtils;

import static ixdevex.wadeleteforeveryone.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The time labels the chat lists show for stored messages. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /**
     * The offset is subtracted, so a negative offset yields a time in the future, which must give
     * null.
     */
    private static String ago(long millisBeforeNow) {
        Resources resources = context().getResources();
        return AppUtils.formatTimeAgo(System.currentTimeMillis() - millisBeforeNow, resources);
    }

    @Test
    public void formatTimeAgoBuckets() {
        assertEquals("just now", ago(30 * 1000L));
        assertEquals("a minute ago", ago(90 * 1000L));
        // The extra five seconds keep the gap clear of the ten-minute boundary even though time
        // passes between the two clock reads.
        assertEquals("10 minutes ago", ago(10 * MINUTE + 5000));
        assertEquals("an hour ago", ago(70 * MINUTE));
        assertEquals("5 hours ago", ago(5 * HOUR + MINUTE));
        assertEquals("Yesterday", ago(30 * HOUR));
        assertEquals("3 days ago", ago(3 * DAY + HOUR));
        assertNull("future", ago(-MINUTE));
    }

    @Test
    public void formatTimeAgoReadsSecondTimestamps() {
        // Dividing by 1000 produces a seconds value. formatTimeAgo must recognise it as seconds
        // and still report ten minutes.
        long tenMinutesAgoInSeconds = (System.currentTimeMillis() - 10 * MINUTE - 5000) / 1000;
        assertEquals("10 minutes ago", AppUtils.formatTimeAgo(tenMinutesAgoInSeconds, context().getResources()));
    }

    @Test
    public void formatDateLabelShowsTodaysTimeYesterdayOrTheDate() {
        long today = AppUtils.startOfDay(System.currentTimeMillis());
        assertEquals(AppUtils.formatDate(today + 9 * HOUR, "h:mm a"), AppUtils.formatDateLabel(today + 9 * HOUR, context()));
        // Twelve hours before the start of today lands in the middle of yesterday, well away from
        // either midnight.
        assertEquals("YESTERDAY", AppUtils.formatDateLabel(today - 12 * HOUR, context()));
        assertEquals(AppUtils.formatDate(today - 3 * DAY, "dd/MM/yy"), AppUtils.formatDateLabel(today - 3 * DAY, context()));
    }
}
