/*
 * Exercises FiltersActivity on its own and together with the call log. tapFilter opens it from the
 * list, showFilters builds it and waits for its options, radio finds an option by its label
 * through the recursive radios walk, and pick sets a day in the open date picker. The tests check
 * what Apply writes to shared preferences (script id, time label, start and end), how the list
 * reloads after returnTo, the error path when the scripts cannot load, and that a saved range
 * comes back unchanged on reopening and under a default zone east of Pacific time.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.section_status.Screens.pickDate;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_calls.CallsListingActivityRTest.day;
import static com.obbevik.com.section_calls.CallsListingActivityRTest.names;
import static com.obbevik.com.section_calls.CallsListingActivityRTest.openCallLog;
import static com.obbevik.com.section_calls.CallsListingActivityRTest.returnTo;
import static com.obbevik.com.AppTestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest extends OnPacificDevice {

    /** Taps the call log's filter button: it asks for FiltersActivity with request code 45. */
    static ShadowActivity.IntentForResult tapFilter(CallsListingActivityR list) {
        // The button starts the filters for a result, so the request comes from
        // getNextStartedActivityForResult.
        list.findViewById(R.id.filter_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(FiltersActivity.class.getName(), request.intent.getComponent().getClassName());
        // The call log reloads on code 45 with RESULT_OK, so returnTo must be given this same
        // request.
        assertEquals(45, request.requestCode);
        return request;
    }

    /** Starts FiltersActivity with the intent and waits for its rows. */
    static FiltersActivity showFilters(Intent intent) throws Exception {
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
        // The options are added to ll_main only after the asynchronous load, so a first child
        // means the screen is ready to be tapped.
        waitFor(() -> ((ViewGroup) filters.findViewById(R.id.ll_main)).getChildCount() > 0);
        return filters;
    }

    /** The radio buttons of the filter screen, in their order. */
    static List<RadioButton> radios(View view, List<RadioButton> out) {
        // Depth-first in child order, so the list follows the order on screen; radio buttons that
        // are not VISIBLE are left out.
        if (view instanceof RadioButton && view.getVisibility() == View.VISIBLE) {
            out.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                radios(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static RadioButton radio(Activity filters, String label) {
        // Returns the first visible button with exactly this label and fails with the label if
        // none matches.
        for (RadioButton button : radios(filters.findViewById(R.id.ll_main), new ArrayList<>())) {
            if (button.getText().toString().equals(label)) {
                return button;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Picks the day that lies daysAgo back in the date picker that the filter screen shows. */
    static void pick(int daysAgo) {
        // Same date arithmetic as day, so the date picked and the date the test expects always
        // agree.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        pickDate(day);
    }

    @Test
    public void filterByScriptAndPickedDateRangeReloadsTheList() throws Exception {
        CallsListingActivityR list = openCallLog("demo", "demo123").get();
        ShadowActivity.IntentForResult request = tapFilter(list);
        FiltersActivity filters = showFilters(request.intent);
        // Choosing this script stores its id "2", which the later check on
        // prefs_filter_campaign_id reads.
        radio(filters, "After Hours").performClick();
        radio(filters, "Date range").performClick();
        // Choosing Date range opens the start-date picker, so pick(6) sets the start; the end
        // picker opens only once its row is tapped.
        pick(6);
        filters.findViewById(R.id.rl_end_date).performClick();
        pick(1);
        assertEquals(day(6), text(filters.getWindow().getDecorView(), R.id.tv_start_date));
        assertEquals(day(1), text(filters.getWindow().getDecorView(), R.id.tv_end_date));
        filters.findViewById(R.id.btn_apply).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        assertEquals("2", prefs().getString("prefs_filter_campaign_id", null));
        // The range is stored inclusively as text: 12:00:00 AM on the first day through 11:59:59
        // PM on the last, each in the same MM/dd/yyyy form followed by a 12-hour time.
        assertEquals(day(6) + " 12:00:00 AM", prefs().getString("prefs_filter_time_start", null));
        assertEquals(day(1) + " 11:59:59 PM", prefs().getString("prefs_filter_time_end", null));

        returnTo(list, request, Activity.RESULT_OK);
        assertEquals("After Hours", text(list.getWindow().getDecorView(), R.id.tv_filter_campaign));
        // The time label joins both days with " to " and appends " PST".
        assertEquals(day(6) + " to " + day(1) + " PST", text(list.getWindow().getDecorView(), R.id.tv_filter_time));
        // Cara (yesterday) is of the other script, Ben (today) after the range
        assertEquals(Arrays.asList("Dan Reed"), names(list));
    }

    @Test
    public void yesterdayEndsWhereTodayStarts() throws Exception {
        CallsListingActivityR list = openCallLog("demo", "demo123").get();
        ShadowActivity.IntentForResult request = tapFilter(list);
        FiltersActivity filters = showFilters(request.intent);
        radio(filters, "Yesterday").performClick();
        filters.findViewById(R.id.btn_apply).performClick();
        returnTo(list, request, Activity.RESULT_OK);
        assertEquals("All scripts", text(list.getWindow().getDecorView(), R.id.tv_filter_campaign));
        assertEquals("Yesterday", text(list.getWindow().getDecorView(), R.id.tv_filter_time));
        // Only the previous day's call is listed and none of today's, so the Yesterday window ends
        // where today begins.
        assertEquals(Arrays.asList("Cara Nguyen"), names(list));
    }

    @Test
    public void applyWithoutTheScriptsShowsTheErrorAndKeepsTheScreen() throws Exception {
        // The saved token is rejected, and the screen is opened as it would be from ChartActivity
        // rather than from the call log.
        prefs().edit().putString("prefs_login", "{\"Token\":\"token-gone\",\"Gateway\":\"\"}").apply();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FiltersActivity.class).putExtra("prefs_filter_from", "ChartActivity")).setup().get();
        waitFor(() -> "Could not receive Response.".equals(message(filters)));
        // Closes the load error; Apply then shows the same error again, and the screen stays open
        // instead of finishing.
        filters.findViewById(R.id.ib_ok_button).performClick();
        filters.findViewById(R.id.btn_apply).performClick();
        assertEquals("Could not receive Response.", message(filters));
        assertFalse(filters.isFinishing());
    }

    @Test
    public void rangePickedEastOfLosAngelesKeepsItsDays() throws Exception {
        // With the default zone set to New York, the stored dates and label must still match the
        // picked days, not days shifted by the zone difference.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        AppTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra("prefs_filter_from", "CallsListingActivityR");
        FiltersActivity filters = showFilters(intent);
        radio(filters, "Date range").performClick();
        pick(6);
        filters.findViewById(R.id.rl_end_date).performClick();
        pick(1);
        filters.findViewById(R.id.btn_apply).performClick();
        assertEquals(day(6) + " to " + day(1) + " PST", prefs().getString("prefs_filter_time_name", null));
        assertEquals(day(6) + " 12:00:00 AM", prefs().getString("prefs_filter_time_start", null));
        assertEquals(day(1) + " 11:59:59 PM", prefs().getString("prefs_filter_time_end", null));
        // A second screen built from the same intent reads the saved range back into its date
        // fields.
        FiltersActivity again = showFilters(intent);
        assertEquals(day(6), text(again.getWindow().getDecorView(), R.id.tv_start_date));
        assertEquals(day(1), text(again.getWindow().getDecorView(), R.id.tv_end_date));
    }

    @Test
    public void reopenedFiltersShowTheSavedRangeAndKeepIt() throws Exception {
        AppTestSupport.signIn();
        // The preferences that an earlier Apply of After Hours over a six-to-one-day range would
        // leave behind.
        prefs().edit().putString("prefs_filter_campaign_name", "After Hours").putString("prefs_filter_campaign_id", "2")
                .putString("prefs_filter_time_name", day(6) + " to " + day(1) + " PST")
                .putString("prefs_filter_time_start", day(6) + " 12:00:00 AM")
                .putString("prefs_filter_time_end", day(1) + " 11:59:59 PM").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra("prefs_filter_from", "CallsListingActivityR");
        FiltersActivity filters = showFilters(intent);
        List<String> shown = new ArrayList<>();
        List<String> checked = new ArrayList<>();
        for (RadioButton button : radios(filters.findViewById(R.id.ll_main), new ArrayList<>())) {
            shown.add(button.getText().toString());
            if (button.isChecked()) {
                checked.add(button.getText().toString());
            }
        }
        // This month and Last month are offered to other screens only
        assertEquals(Arrays.asList("All scripts", "New Patients", "After Hours", "Today", "Yesterday", "Last 7 days",
                "Last 15 days", "Last 30 days", "Last 45 days", "Date range"), shown);
        // The saved script and the Date range option come back checked, and the other options stay
        // unchecked.
        assertEquals(Arrays.asList("After Hours", "Date range"), checked);
        assertEquals(day(6), text(filters.getWindow().getDecorView(), R.id.tv_start_date));
        assertEquals(day(1), text(filters.getWindow().getDecorView(), R.id.tv_end_date));

        // Applying without changes writes back exactly the saved strings, so reopening and
        // applying does not move the range.
        filters.findViewById(R.id.btn_apply).performClick();
        assertEquals(day(6) + " to " + day(1) + " PST", prefs().getString("prefs_filter_time_name", null));
        assertEquals(day(6) + " 12:00:00 AM", prefs().getString("prefs_filter_time_start", null));
        assertEquals(day(1) + " 11:59:59 PM", prefs().getString("prefs_filter_time_end", null));
        assertEquals("2", prefs().getString("prefs_filter_campaign_id", null));
    }
}
