/*
 * Robolectric tests for the minutes report. The rows helper waits until both the loading view and
 * any pull-to-refresh are done, then reads the visible name and value texts in order, so hidden
 * rows drop out. The tests cover yesterday's default usage, filtering by script and by period, the
 * filter resetting after logout, a pull that reads a stored period, and pulls whose session fails
 * or is lost. stepUntil drives the pull animation by hand.
 */
package com.obbevik.com.section_reports;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.pullDown;
import static com.obbevik.com.AppTestSupport.signIn;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_reports.ReportsTestSupport.applyFilter;
import static com.obbevik.com.section_reports.ReportsTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.section_calls.FiltersActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MinutesActivityTest extends WithBackend {

    /** The name and value texts of the usage rows, once the loading view has gone. */
    private static List<String> rows(MinutesActivity minutes) throws Exception {
        waitFor(() -> minutes.findViewById(R.id.rl_loading).getVisibility() == View.GONE
                && !((PtrFrameLayout) minutes.findViewById(R.id.rotate_header_list_view_frame)).isRefreshing());
        return texts(minutes.findViewById(R.id.ll_contents));
    }

    @Test
    public void showsYesterdaysUsageAndReloadsForTheFilter() throws Exception {
        signIn();
        MinutesActivity minutes = Robolectric.buildActivity(MinutesActivity.class).setup().get();
        // Average call is minutes over calls: 3.50 over 1 gives 3.50.
        assertEquals(Arrays.asList("Minutes", "3.50", "Calls", "1", "Average call", "3.50", "Patch", "0.00", "IVR", "0.00"),
                rows(minutes));
        assertEquals("All scripts", text(minutes, R.id.tv_section_title));
        assertEquals("Yesterday", text(minutes, R.id.tv_sub_title));

        // Only a script chosen on a fresh install: the period stays Yesterday
        applyFilter(minutes, "MinutesActivity", "New Patients", null);
        rows(minutes);
        assertEquals("New Patients", text(minutes, R.id.tv_section_title));
        assertEquals("Yesterday", text(minutes, R.id.tv_sub_title));

        // Choosing Last 30 days as well reloads the report: 5.58 minutes over 3 calls gives an
        // average of 1.86, and a Fax row now appears.
        applyFilter(minutes, "MinutesActivity", "New Patients", "Last 30 days");
        assertEquals(Arrays.asList("Minutes", "5.58", "Calls", "3", "Average call", "1.86", "Patch", "0.00", "IVR", "0.00",
                "Fax", "1.00"), rows(minutes));
        assertEquals("New Patients", text(minutes, R.id.tv_section_title));
        assertEquals("Last 30 days", text(minutes, R.id.tv_sub_title));
    }

    @Test
    public void afterLogoutTheReportCountsAllScriptsAgain() throws Exception {
        signIn();
        MinutesActivity minutes = Robolectric.buildActivity(MinutesActivity.class).setup().get();
        List<String> all = rows(minutes);
        applyFilter(minutes, "MinutesActivity", "After Hours", null);
        // The filter must change the rows, or the equality checked after signing in again would
        // prove nothing.
        assertNotEquals(all, rows(minutes));
        // Logging out from the reports listing must drop the chosen script, so that after a new
        // sign-in the report counts All scripts again.
        Robolectric.buildActivity(ReportsListingActivity.class).setup().get().findViewById(R.id.rl_logout).performClick();

        signIn();
        minutes = Robolectric.buildActivity(MinutesActivity.class).setup().get();
        assertEquals(all, rows(minutes));
        assertEquals("All scripts", text(minutes, R.id.tv_section_title));
    }

    /**
     * Runs the main looper one task at a time with the clock moving, until the condition holds:
     * the pull header's scroller posts itself again until its time has passed.
     */
    private static void stepUntil(Callable<Boolean> condition) throws Exception {
        // The loop allows about 4000 steps of 10 ms, roughly 40 seconds of fake clock, before
        // giving up; the 5 ms sleep lets work off the main thread post its result.
        for (int i = 0; !condition.call(); i++) {
            if (i > 4000) {
                throw new AssertionError("timed out waiting");
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
    }

    @Test
    public void pullingDownReloadsWithPatchIvrAndTextMessages() throws Exception {
        signIn();
        MinutesActivity minutes = Robolectric.buildActivity(MinutesActivity.class).setup().get();
        rows(minutes);
        // The period goes straight into the filter preference; the pull reads it and updates the
        // subtitle before any stepping.
        prefs().edit().putString("prefs_filter_time_name_minutes", "Last 7 days").apply();
        PtrFrameLayout frame = pullDown(minutes);
        assertEquals("Last 7 days", text(minutes, R.id.tv_sub_title));
        stepUntil(() -> !frame.isRefreshing() && frame.getContentView().getTop() == 0);
        // Last 7 days gives 6.65 minutes over 4 calls, which is 1.6625 and is shown as 1.66,
        // together with nonzero Patch and IVR values and a Text message row.
        assertEquals(Arrays.asList("Minutes", "6.65", "Calls", "4", "Average call", "1.66", "Patch", "0.50", "IVR", "0.75",
                "Text message", "1.00"), texts(minutes.findViewById(R.id.ll_contents)));
    }

    @Test
    public void aPullEndsWithTheErrorWhenTheSessionFailsTheTokenCheckOrIsLostDuringIt() throws Exception {
        signIn();
        MinutesActivity minutes = Robolectric.buildActivity(MinutesActivity.class).setup().get();
        rows(minutes);
        // An expired session fails the check; one without Token or not JSON is stored while it runs
        for (String session : new String[]{"{\"Token\":\"expired\"}", "{\"Gateway\":\"\"}", "not json"}) {
            // The expired session is stored before the pull, so the check itself fails. The other
            // two rounds start from the working token-demo session and replace it once the pull is
            // under way.
            prefs().edit().putString("prefs_login", session.contains("expired") ? session : "{\"Token\":\"token-demo\"}").apply();
            PtrFrameLayout frame = pullDown(minutes);
            prefs().edit().putString("prefs_login", session).apply();
            stepUntil(() -> !frame.isRefreshing() && frame.getContentView().getTop() == 0);
            assertEquals("Could not receive Response.", message(minutes));
            // Each round closes the message before the next pull.
            minutes.findViewById(R.id.ib_ok_button).performClick();
        }
    }
}
