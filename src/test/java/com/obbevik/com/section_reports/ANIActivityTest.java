/*
 * Robolectric tests for the ANI report, run against the backend that WithBackend provides. Each
 * test signs in, builds the activity and waits until both recycler views have settled on the
 * expected row count before reading any text. The left list holds one date per row and the right
 * list three texts per row. The first test also checks that scrolling either list moves the other
 * by the same amount, and that a filter applied through FiltersActivity narrows the rows. The
 * second stores broken sessions during the token check and expects the list to load again
 * afterwards.
 */
package com.obbevik.com.section_reports;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.signIn;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_reports.ReportsTestSupport.applyFilter;
import static com.obbevik.com.section_reports.ReportsTestSupport.loseEachSession;
import static com.obbevik.com.section_reports.ReportsTestSupport.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The small 320 by 240 dp screen limits how many rows each recycler view lays out as children, and
 * waitForList compares against those child counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class ANIActivityTest extends WithBackend {

    /** The Pacific date of the given number of days ago, as the seed's calls carry it. */
    private static String daysAgo(int days) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // The formatter and the calendar share the Pacific zone, so the day does not shift with
        // the JVM default zone; daysAgo(5) moves the Pacific calendar back five days and then
        // formats it as MM/dd/yyyy.
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"), Locale.US);
        day.add(Calendar.DAY_OF_MONTH, -days);
        return format.format(day.getTime());
    }

    private static void waitForList(ANIActivity ani, int rows) throws Exception {
        RecyclerView left = ani.findViewById(R.id.rv_ani_listing_left);
        RecyclerView right = ani.findViewById(R.id.rv_ani_listing_right);
        // Neither list may have a layout pending, or its child count could still reflect the
        // previous data; both lists must hold exactly the given number of rows.
        waitFor(() -> ani.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE
                && !left.isLayoutRequested() && !right.isLayoutRequested()
                && left.getChildCount() == rows && right.getChildCount() == rows);
    }

    @Test
    public void listsTodaysCallsScrollsBothSidesAndNarrowsForTheFilter() throws Exception {
        signIn();
        ANIActivity ani = Robolectric.buildActivity(ANIActivity.class).setup().get();
        RecyclerView left = ani.findViewById(R.id.rv_ani_listing_left);
        RecyclerView right = ani.findViewById(R.id.rv_ani_listing_right);
        waitForList(ani, 2);
        assertEquals("All scripts", text(ani, R.id.tv_section_title));
        assertEquals("Today", text(ani, R.id.tv_sub_title));
        // Two rows from today give one date text each on the left, while the right side holds
        // three texts per row, so two rows give six.
        assertEquals(Arrays.asList(daysAgo(0), daysAgo(0)), texts(left));
        assertEquals(Arrays.asList("2065550100", "Appointment Set", "2065550143", "2125550199", "Message Taken", "2125550178"),
                texts(right));

        // The two lists move together: scrolling the right one by 6 leaves the left at offset 6,
        // and moving the left back by 2 leaves the right at 6 minus 2, which is 4.
        right.scrollBy(0, 6);
        assertEquals(6, left.computeVerticalScrollOffset());
        left.scrollBy(0, -2);
        assertEquals(4, right.computeVerticalScrollOffset());

        applyFilter(ani, "ANIActivity", "After Hours", "Last 7 days");
        // The subtitle is awaited first because the old list also had two rows, so waitForList
        // alone could pass before the filtered data arrives.
        waitFor(() -> "Last 7 days".equals(text(ani, R.id.tv_sub_title)));
        waitForList(ani, 2);
        assertEquals("After Hours", text(ani, R.id.tv_section_title));
        assertEquals(Arrays.asList(daysAgo(0), daysAgo(5)), texts(left));
        assertEquals(Arrays.asList("2125550199", "Message Taken", "2125550178", "SMS", "Hang Up", "2065550111"),
                texts(right));
    }

    @Test
    public void aSessionLostDuringTheTokenCheckShowsTheErrorAndFreesTheFilter() throws Exception {
        signIn();
        ANIActivity ani = Robolectric.buildActivity(ANIActivity.class).setup().get();
        // Stored while the check runs: no Token, not JSON, then a token that the calls request refuses
        loseEachSession(ani, "ANIActivity", "{\"Gateway\":\"\"}", "not json", "{\"Token\":\"expired\"}");
        // After the last session, the All scripts filter starts a fresh load, which must again end
        // with two rows.
        waitForList(ani, 2);
    }
}
