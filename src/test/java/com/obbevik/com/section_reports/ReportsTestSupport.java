package com.obbevik.com.section_reports;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.signIn;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.section_calls.FiltersActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Signs the demo user in and runs FiltersActivity for the report screens. */
final class ReportsTestSupport {

    private ReportsTestSupport() {
    }

    /** The texts of the visible text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Stores each session in turn while the report's token check runs: the report must show the
     * error with its loading view hidden; then the user closes it, signs in again and applies All
     * scripts, which starts the next load.
     */
    static void loseEachSession(Activity report, String filterFrom, String... sessions) throws Exception {
        for (String session : sessions) {
            prefs().edit().putString("prefs_login", session).apply();
            waitFor(() -> "Could not receive Response.".equals(message(report)));
            assertEquals(View.GONE, report.findViewById(R.id.rl_loading).getVisibility());
            report.findViewById(R.id.ib_ok_button).performClick();
            signIn();
            applyFilter(report, filterFrom, "All scripts", null);
        }
    }

    /**
     * Taps the report's filter button, picks the script and the period (null: the one preselected)
     * on the filter screen that it starts, applies them and hands the screen's answer back to the report.
     */
    static void applyFilter(Activity report, String filterFrom, String script, String period) throws Exception {
        report.findViewById(R.id.filter_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(FiltersActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(filterFrom, started.intent.getStringExtra("prefs_filter_from"));
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, started.intent).setup().get();
        ViewGroup rows = filters.findViewById(R.id.ll_main);
        waitFor(() -> radio(rows, script) != null);
        radio(rows, script).performClick();
        if (period != null) {
            radio(rows, period).performClick();
        }
        filters.findViewById(R.id.btn_apply).performClick();
        assertTrue(filters.isFinishing());
        ShadowActivity shadow = shadowOf(filters);
        shadowOf(report).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static RadioButton radio(View view, String text) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
