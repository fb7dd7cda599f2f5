/*
 * Tests the FAQ list screen reached from the FAQ section's campaign list, and holds helpers the
 * other FAQ tests share. faqs opens a campaign's list and waits until loading is GONE, addFaq
 * inserts a FAQ through the backend's insert call, and questions returns the backend's raw FAQ
 * answer for a campaign id. The tests cover ordering and pull to refresh, long press then confirm
 * to delete, and dismissing a plain error message without deleting anything. In these tests list
 * position 0 pairs with campaign id 1 and position 1 with id 2.
 */
package com.obbevik.com.section_faq;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_status.Screens.pickCampaign;
import static com.obbevik.com.section_status.Screens.post;
import static com.obbevik.com.section_status.Screens.row;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.section_status.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FAQListingActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /** The FAQ list of a campaign, opened from the FAQ section's campaign list, once loaded. */
    static FAQListingActivity faqs(int campaign) throws Exception {
        FAQListingActivity list = start(FAQListingActivity.class, pickCampaign("FAQ", campaign));
        // Waits for GONE exactly, not just for the view to be not visible.
        waitFor(() -> list.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return list;
    }

    /** Stores a FAQ for a campaign on the server. */
    static void addFaq(int campaignId, String question, int priority) throws Exception {
        // The insert must answer the text "success", and every FAQ it adds has the answer "An
        // answer.".
        assertEquals("success", post("insert", "Table", "faq", "CampaignID", "" + campaignId, "request", question,
                "response", "An answer.", "priority", "" + priority));
    }

    /** The questions that the server lists for a campaign, in order. */
    static String questions(int campaignId) throws Exception {
        // The raw response text is returned, so callers check it with contains.
        return post("faqs", "CampaignID", "" + campaignId);
    }

    @Test
    public void listShowsTheQuestionsInTheirOrderAndPullToRefreshReloads() throws Exception {
        FAQListingActivity list = faqs(0);
        // The two seeded questions appear in this order.
        assertEquals(Arrays.asList("What are your hours?", "Do you take walk-ins?"),
                texts(list, R.id.rv_status_listing, R.id.tv_status_note));

        // A delete panel left open on a row does not carry over to the FAQ rebound into it
        row(list, R.id.rv_status_listing, 0).findViewById(R.id.rl_main).performLongClick();
        // Priority 0 puts the new question ahead of the two existing ones, as the order after
        // refresh shows.
        addFaq(1, "Is parking free?", 0);
        Screens.pullToRefresh(list);
        RecyclerView rows = list.findViewById(R.id.rv_status_listing);
        // The reload is asynchronous, so the test waits for three rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Is parking free?", "What are your hours?", "Do you take walk-ins?"),
                texts(list, R.id.rv_status_listing, R.id.tv_status_note));
        for (int i = 0; i < 3; i++) {
            // Each of the three rows, including the one whose panel was opened, has its delete
            // view GONE.
            assertEquals(View.GONE, row(list, R.id.rv_status_listing, i).findViewById(R.id.view_left).getVisibility());
        }
    }

    @Test
    public void longPressAndConfirmDeletesTheFAQ() throws Exception {
        addFaq(2, "Can I reschedule online?", 1);
        // Script id 2 then holds just these two, priority 1 first, so one row must remain after
        // the delete.
        addFaq(2, "Do you open on Sundays?", 2);
        FAQListingActivity list = faqs(1);
        View first = row(list, R.id.rv_status_listing, 0);
        first.findViewById(R.id.rl_main).performLongClick();
        first.findViewById(R.id.view_left).performClick();
        assertEquals("Are you sure?", message(list));
        // ib_ok_button_, with the trailing underscore, confirms the delete, while ib_ok_button
        // dismisses a plain message.
        list.findViewById(R.id.ib_ok_button_).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_status_listing);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Do you open on Sundays?"),
                texts(list, R.id.rv_status_listing, R.id.tv_status_note));
        // The question is gone from the backend too, not only from the list.
        assertFalse(questions(2).contains("Can I reschedule online?"));
    }

    @Test
    public void okOnAPlainMessageDeletesNothing() throws Exception {
        FAQListingActivity list = faqs(0);
        String first = texts(list, R.id.rv_status_listing, R.id.tv_status_note).get(0);
        // A reload fails while the login is not accepted, then the login is good again
        AppTestSupport.prefs().edit().putString("prefs_login", "{\"Token\":\"token-gone\",\"Gateway\":\"\"}").apply();
        // This refresh fails with the rejected token.
        Screens.pullToRefresh(list);
        waitFor(() -> "Could not receive Response.".equals(message(list)));
        // Signing back in before OK means that any delete OK set off would succeed and show in the
        // checks below.
        AppTestSupport.signIn();
        list.findViewById(R.id.ib_ok_button).performClick();
        waitFor(() -> list.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertNull(message(list));
        assertEquals(first, texts(list, R.id.rv_status_listing, R.id.tv_status_note).get(0));
        // The first question stays both in the list and on the backend.
        assertTrue(questions(1).contains(first));
    }
}
