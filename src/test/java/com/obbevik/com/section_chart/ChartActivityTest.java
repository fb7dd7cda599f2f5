/*
 * Tests the chart screen opened from the reports menu's Charts row against the test backend. It
 * covers the pie's slices, centre total and legend, the data source choices on the filter screen,
 * slice and legend highlighting, the empty period view, and a rejected token. Helpers open the
 * chart and wait until its loading view is no longer visible. They open the filter screen from the
 * chart's Filter button, and apply it by handing the filter's result code back to the chart with
 * receiveResult, since built activities do not pass results to each other by themselves. slices
 * and legend flatten the pie data set and legend rows into strings, so one assertEquals checks
 * order, labels and counts together.
 */
package com.obbevik.com.section_chart;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.section_calls.FiltersActivity;
import com.obbevik.com.section_reports.ReportsListingActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest extends WithBackend {

    @Before
    public void logIn() {
        AppTestSupport.signIn();
        prefs().edit().putBoolean("prefs_is_login", true).apply();
    }

    /** Opens the chart from the side menu's Charts row and waits for its answer. */
    private static ChartActivity openChart() throws Exception {
        ReportsListingActivity menu = Robolectric.buildActivity(ReportsListingActivity.class).setup().get();
        menu.findViewById(R.id.rl_charts).performClick();
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // waitFor polls until loading ends, so the backend has answered before anything is read.
        waitFor(() -> chart.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
        return chart;
    }

    /** Opens the chart's filter screen through its Filter button and waits for its rows. */
    private static FiltersActivity openFilters(ChartActivity chart) throws Exception {
        chart.findViewById(R.id.filter_button).performClick();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
        // Waits both for the rd_custom button to exist and for loading to end, which is when the
        // filter rows are built.
        waitFor(() -> filters.findViewById(R.id.rd_custom) != null && filters.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
        return filters;
    }

    /** Applies the filter and hands its result back to the chart, which reloads. */
    private static void apply(ChartActivity chart, FiltersActivity filters) throws Exception {
        filters.findViewById(R.id.btn_apply).performClick();
        // Apply must finish the filter screen, and its result code is then passed on by hand with
        // an empty data intent.
        assertTrue(filters.isFinishing());
        shadowOf(chart).receiveResult(new Intent(chart, FiltersActivity.class), shadowOf(filters).getResultCode(), new Intent());
        waitFor(() -> chart.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
    }

    /** The filter screen's row showing the given text. */
    private static View row(FiltersActivity filters, String name) {
        ArrayList<View> found = new ArrayList<>();
        filters.findViewById(R.id.ll_main).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // ArrayList.get(0) throws when no view shows the text, so a misnamed row fails at once.
        return found.get(0);
    }

    private static boolean checked(FiltersActivity filters, int id) {
        return ((CompoundButton) filters.findViewById(id)).isChecked();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The chart's slices as "label=count;". */
    private static String slices(ChartActivity chart) {
        PieDataSet set = ((PieChart) chart.findViewById(R.id.disp_chart)).getData().getDataSet();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Values are cast to int, so 2.0 prints as 2, and entries keep the data set's order.
            out.append(set.getEntryForIndex(i).getLabel()).append('=').append((int) set.getEntryForIndex(i).getValue()).append(';');
        }
        return out.toString();
    }

    /** The legend rows' texts, each followed by ";". */
    private static String legend(ChartActivity chart) {
        LinearLayout rows = chart.findViewById(R.id.list_legent);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(text(rows.getChildAt(i).findViewById(R.id.label_view))).append(';');
        }
        return out.toString();
    }

    /** Taps the pie half way out along the given angle, clockwise from 12 o'clock. */
    private static void tap(PieChart pie, double degrees) {
        // A quarter of the smaller side is half the radius of a pie that fills the view; for a 400
        // by 300 view r is 75.
        double r = Math.min(pie.getWidth(), pie.getHeight()) / 4.0;
        float x = (float) (pie.getWidth() / 2.0 + r * Math.sin(Math.toRadians(degrees)));
        // Screen y grows downward, hence minus cos: at 225 degrees x = w/2 - 0.707r and y = h/2 +
        // 0.707r, a point down-left of centre.
        float y = (float) (pie.getHeight() / 2.0 - r * Math.cos(Math.toRadians(degrees)));
        long now = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap.
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void chartsRowShowsTheFiltersCallsByCallResult() throws Exception {
        // Pins the time filter name that the sub title shows.
        prefs().edit().putString("prefs_filter_time_name_chart", "Last 7 days").apply();
        ChartActivity chart = openChart();
        assertEquals("All scripts - Outcome", text(chart.findViewById(R.id.tv_section_title)));
        assertEquals("Last 7 days", text(chart.findViewById(R.id.tv_sub_title)));
        // 2 + 1 + 1 gives the centre total of 4, and the legend shares 2/4 = 50% and 1/4 = 25%.
        assertEquals("Appointment Set=2;Hang Up=1;Message Taken=1;", slices(chart));
        assertEquals("Total\n4", ((PieChart) chart.findViewById(R.id.disp_chart)).getCenterText().toString());
        assertEquals("Appointment Set (50%);Hang Up (25%);Message Taken (25%);", legend(chart));
    }

    @Test
    public void dataSourceGroupsByStatusOrAScriptField() throws Exception {
        prefs().edit().putString("prefs_filter_time_name_chart", "Last 7 days").apply();
        ChartActivity chart = openChart();
        FiltersActivity filters = openFilters(chart);
        // Switching to call status regroups the same four calls into four one-call slices.
        filters.findViewById(R.id.rd_call_stauts).performClick();
        apply(chart, filters);
        assertEquals("All scripts - Call Status", text(chart.findViewById(R.id.tv_section_title)));
        assertEquals("Closed=1;New=1;Open=1;Pending=1;", slices(chart));

        FiltersActivity custom = openFilters(chart);
        // A script is picked first, since without one the custom source does not stay checked.
        row(custom, "New Patients").performClick();
        custom.findViewById(R.id.rd_custom).performClick();
        waitFor(() -> custom.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
        custom.findViewById(R.id.choose_button).performClick();
        // Please choose, FirstName, Insurance, LastName, PhoneNumber, Reason
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        // Idles the main looper so the dialog's click has updated the button text before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reason", text(custom.findViewById(R.id.choose_button)));
        apply(chart, custom);
        assertEquals("New Patients - Reason", text(chart.findViewById(R.id.tv_section_title)));
        // Grouping this script's calls by Reason gives two one-call slices and a total of 2.
        assertEquals("Cleaning=1;Toothache=1;", slices(chart));
        assertEquals("Total\n2", ((PieChart) chart.findViewById(R.id.disp_chart)).getCenterText().toString());

        FiltersActivity again = openFilters(chart);
        assertEquals("Reason", text(again.findViewById(R.id.choose_button)));
        // Reopening the filter shows the field and the custom source still chosen, so the choice
        // is kept.
        assertTrue(checked(again, R.id.rd_custom));
    }

    @Test
    public void tappingASliceShowsItsTooltipAndALegendRowHighlightsIt() throws Exception {
        prefs().edit().putString("prefs_filter_time_name_chart", "Last 7 days").apply();
        ChartActivity chart = openChart();
        PieChart pie = chart.findViewById(R.id.disp_chart);
        TextView tooltip = chart.findViewById(R.id.tooltip);
        // The test expects this down-left point to fall on Hang Up.
        tap(pie, 225);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertEquals("Hang Up\n# of calls: 1 (25%)", text(tooltip));
        // For a pie highlight, getX is the entry's index, here 1.
        assertEquals(1, (int) pie.getHighlighted()[0].getX());

        ((LinearLayout) chart.findViewById(R.id.list_legent)).getChildAt(2).performClick();
        // Tapping legend row 2 hides the tooltip and highlights entry 2 instead.
        assertEquals(View.GONE, tooltip.getVisibility());
        assertEquals(2, (int) pie.getHighlighted()[0].getX());
    }

    @Test
    public void periodWithoutCallsShowsTheNoDataView() throws Exception {
        // Keeps the default time filter, unlike the tests that pin Last 7 days.
        ChartActivity chart = openChart();
        FiltersActivity filters = openFilters(chart);
        row(filters, "After Hours").performClick();
        // The backend has no calls for this script in this period.
        row(filters, "Yesterday").performClick();
        apply(chart, filters);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.no_data_view).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.disp_chart).getVisibility());
        // With no data, the pie is GONE and the legend has no rows, so its string is empty.
        assertEquals("", legend(chart));
    }

    @Test
    public void customDataSourceNeedsAScriptAndAField() throws Exception {
        FiltersActivity filters = openFilters(openChart());
        filters.findViewById(R.id.rd_custom).performClick();
        // Without a script, the custom source does not stay checked and call result stays
        // selected.
        assertFalse(checked(filters, R.id.rd_custom));
        assertTrue(checked(filters, R.id.rd_call_result));

        row(filters, "New Patients").performClick();
        filters.findViewById(R.id.rd_custom).performClick();
        waitFor(() -> filters.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
        filters.findViewById(R.id.btn_apply).performClick();
        // A script without a field is refused with a message, and the screen stays open.
        assertEquals("Please choose collector.", message(filters));
        assertFalse(filters.isFinishing());

        row(filters, "After Hours").performClick();
        // Picking another script drops the source back to call result.
        assertTrue(checked(filters, R.id.rd_call_result));
        assertFalse(checked(filters, R.id.rd_custom));
    }

    @Test
    public void failedTokenCheckShowsTheErrorFreesTheFilterAndEndsAPull() throws Exception {
        // Stores a login whose token the backend does not accept.
        prefs().edit().putString("prefs_login", "{\"Token\":\"token-gone\",\"Gateway\":\"\"}").apply();
        ChartActivity chart = openChart();
        waitFor(() -> message(chart) != null);
        assertEquals("Could not receive Response.", message(chart));
        chart.findViewById(R.id.filter_button).performClick();
        // After the failure the Filter button still starts the filter screen.
        assertEquals(FiltersActivity.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());

        PtrFrameLayout pulled = AppTestSupport.pullDown(chart);
        // Each pass moves the clock 10 ms and runs one main looper task. The cap of 4000 passes
        // (40 s of clock time) makes a pull that never ends fail instead of hanging.
        for (int i = 0; pulled.isRefreshing(); i++) {
            assertTrue(i < 4000);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The short real sleep gives work off the main thread time to post back.
            Thread.sleep(5);
        }
    }
}
