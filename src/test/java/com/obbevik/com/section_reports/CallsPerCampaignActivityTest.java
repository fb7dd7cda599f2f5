/*
 * Robolectric tests for the calls-per report, which a single activity shows either per script or
 * per profile depending on its from_call_per extra. The cards helper waits until the loading view
 * is gone and the card list holds a given number of cards. It then turns each card into a sorted
 * map entry, so each assertion compares one string. The tests cover today's counts, narrowing
 * through FiltersActivity, a pull-to-refresh whose session expires, sessions lost while loading,
 * and a stored session that ends on the error message.
 */
package com.obbevik.com.section_reports;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.pullDown;
import static com.obbevik.com.AppTestSupport.signIn;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_reports.ReportsTestSupport.applyFilter;
import static com.obbevik.com.section_reports.ReportsTestSupport.loseEachSession;
import static com.obbevik.com.section_reports.ReportsTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CallsPerCampaignActivityTest extends WithBackend {

    /**
     * from_call_per_campaign gives the Calls per script title and from_call_per_location gives
     * Calls per profile, as the title assertions check.
     */
    private static CallsPerCampaignActivity open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallsPerCampaignActivity.class)
                .putExtra("from_call_per", from);
        return Robolectric.buildActivity(CallsPerCampaignActivity.class, intent).setup().get();
    }

    /**
     * Each card as "name total" followed by "result count share" for its call results, sorted by
     * name and by result, since the screen keeps no order.
     */
    private static Map<String, List<String>> cards(CallsPerCampaignActivity screen, int count) throws Exception {
        RecyclerView cards = screen.findViewById(R.id.rv_call_per);
        waitFor(() -> screen.findViewById(R.id.rl_loading).getVisibility() == View.GONE && !cards.isLayoutRequested()
                && cards.getChildCount() == count);
        Map<String, List<String>> out = new TreeMap<>();
        for (int i = 0; i < count; i++) {
            View card = cards.getChildAt(i);
            List<String> left = texts(card.findViewById(R.id.rv_ani_listing_left));
            List<String> right = texts(card.findViewById(R.id.rv_ani_listing_right));
            Map<String, String> results = new TreeMap<>();
            for (int k = 0; k < left.size(); k++) {
                // The right list has two texts per result, the count and then the share, so left
                // text k pairs with right texts 2k and 2k+1; for example, Appointment Set with 2
                // and 66.67 becomes "Appointment Set 2 66.67".
                results.put(left.get(k), right.get(2 * k) + " " + right.get(2 * k + 1));
            }
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, String> result : results.entrySet()) {
                lines.add(result.getKey() + " " + result.getValue());
            }
            // The key joins the card's name text and its total text. The TreeMap orders cards by
            // that key, and the map's toString writes each key, then "=", then the list of lines,
            // which is what the expected strings spell out.
            out.put(texts(card.findViewById(R.id.tv_campaign_name)).get(0) + " "
                    + texts(card.findViewById(R.id.tv_call_count_sum)).get(0), lines);
        }
        return out;
    }

    @Test
    public void callsPerScriptCountsTodayAndNarrowsForTheFilter() throws Exception {
        signIn();
        CallsPerCampaignActivity screen = open("from_call_per_campaign");
        assertEquals("Calls per script", text(screen, R.id.tv_section_title));
        assertEquals("{After Hours =1=[Message Taken 1 100.00], New Patients =1=[Appointment Set 1 100.00]}",
                cards(screen, 2).toString());
        assertEquals("Today", text(screen, R.id.tv_sub_title));

        applyFilter(screen, "from_call_per_campaign", "New Patients", "Last 30 days");
        waitFor(() -> "Last 30 days".equals(text(screen, R.id.tv_sub_title)));
        // Each share is the count over the card total, to two decimals: 2 of 3 gives 66.67 and 1
        // of 3 gives 33.33.
        assertEquals("{New Patients =3=[Appointment Set 2 66.67, Message Taken 1 33.33]}", cards(screen, 1).toString());
    }

    @Test
    public void callsPerProfileGroupsByLocationAndNarrowsForTheFilter() throws Exception {
        signIn();
        CallsPerCampaignActivity screen = open("from_call_per_location");
        assertEquals("Calls per profile", text(screen, R.id.tv_section_title));
        assertEquals("{Downtown Office =1=[Appointment Set 1 100.00], Uptown Office =1=[Message Taken 1 100.00]}",
                cards(screen, 2).toString());

        applyFilter(screen, "from_call_per_location", "New Patients", "Last 30 days");
        waitFor(() -> "Last 30 days".equals(text(screen, R.id.tv_sub_title)));
        // Downtown Office now has two calls, one for each result, so each share is 1 of 2, which
        // is 50.00.
        assertEquals("{Downtown Office =2=[Appointment Set 1 50.00, Message Taken 1 50.00], "
                + "Uptown Office =1=[Appointment Set 1 100.00]}", cards(screen, 2).toString());
    }

    @Test
    public void callsPerProfileEndsAPullWhoseSessionExpires() throws Exception {
        signIn();
        CallsPerCampaignActivity screen = open("from_call_per_location");
        // The first load has to finish before pulling, so the pull starts from a loaded screen.
        cards(screen, 2);
        // Expired after the first token check, then before it
        for (int k = 0; k < 2; k++) {
            PtrFrameLayout frame = pullDown(screen);
            prefs().edit().putString("prefs_login", "{\"Token\":\"expired\"}").apply();
            // Each step advances the fake clock by 10 ms and runs one main-looper task so that
            // timed posts come due. It then sleeps 5 ms so work off the main thread can post its
            // result. The loop fails after 4000 steps.
            for (int i = 0; frame.isRefreshing() || frame.getContentView().getTop() != 0; i++) {
                assertTrue(i < 4000);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(5);
            }
            assertEquals("Could not receive Response.", message(screen));
            // The OK button closes the message before the next round.
            screen.findViewById(R.id.ib_ok_button).performClick();
        }
        // After both failed pulls, the filter button must still start FiltersActivity.
        screen.findViewById(R.id.filter_button).performClick();
        assertEquals(FiltersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callsPerScriptShowsTheErrorWhenTheSessionIsLostWhileItLoads() throws Exception {
        signIn();
        CallsPerCampaignActivity screen = open("from_call_per_campaign");
        // Stored while the token check runs: a token that the scripts request refuses, no Token, not JSON
        loseEachSession(screen, "from_call_per_campaign", "{\"Token\":\"expired\"}", "{\"Gateway\":\"\"}", "not json");
        // After the third session and the All scripts filter, the load must end with both cards.
        assertEquals(2, cards(screen, 2).size());
    }

    @Test
    public void aCallWithoutPhoneCallsShowsTheError() throws Exception {
        // The session is stored directly instead of through signIn, with its own token and an
        // empty Gateway; the screen must end on the error message.
        prefs().edit().putString("prefs_login", "{\"Token\":\"token-gap\",\"Gateway\":\"\"}").apply();
        CallsPerCampaignActivity screen = open("from_call_per_campaign");
        waitFor(() -> "Could not receive Response.".equals(message(screen)));
    }
}
