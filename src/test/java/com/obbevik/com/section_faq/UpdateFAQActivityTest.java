/*
 * Tests the FAQ edit screen, opened by tapping a row of the FAQ list, which shows a campaign's
 * FAQs as pages of a ViewPager. The arrows page through all FAQs and stop at each end. Save stores
 * the edits on the backend and returns RESULT_OK, and Delete removes the shown FAQ after
 * confirmation and moves to what is left. tap finds a question's position by its text, taps that
 * row and checks that the started intent carries the same position as selected_index. shown pairs
 * the current page number with the question field's text, so one string tells which FAQ is on
 * screen.
 */
package com.obbevik.com.section_faq;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_faq.FAQListingActivityTest.addFaq;
import static com.obbevik.com.section_faq.FAQListingActivityTest.faqs;
import static com.obbevik.com.section_faq.FAQListingActivityTest.questions;
import static com.obbevik.com.section_status.Screens.next;
import static com.obbevik.com.section_status.Screens.row;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** In name order: the delete test needs its script to hold just its own two FAQs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class UpdateFAQActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /** Taps the list's row with this question and returns the intent it starts. */
    private static Intent tap(FAQListingActivity list, String question) throws Exception {
        // The row position follows the order of the list's texts.
        int position = texts(list, R.id.rv_status_listing, R.id.tv_status_note).indexOf(question);
        row(list, R.id.rv_status_listing, position).findViewById(R.id.rl_main).performClick();
        Intent opened = next(list);
        // The list passes the tapped row's position on, and the edit screen opens at that FAQ.
        assertEquals(position, opened.getIntExtra("selected_index", -1));
        return opened;
    }

    /** The page that shows and the question on it. */
    private static String shown(UpdateFAQActivity edit) {
        // The question is read from the activity's et_question field.
        return ((ViewPager) edit.findViewById(R.id.viewpager)).getCurrentItem() + " " + edit.et_question.getText();
    }

    @Test
    public void tappingAFAQOpensItAndTheArrowsPageThroughAll() throws Exception {
        // Priority 3 puts the new question after the two existing ones for id 1, giving pages 0 to
        // 2.
        addFaq(1, "Is parking free?", 3);
        UpdateFAQActivity edit = start(UpdateFAQActivity.class, tap(faqs(0), "Do you take walk-ins?"));
        // The screen opens on page 1, the tapped row's position.
        assertEquals("1 Do you take walk-ins?", shown(edit));
        edit.findViewById(R.id.ib_right).performClick();
        assertEquals("2 Is parking free?", shown(edit));
        edit.findViewById(R.id.ib_right).performClick();
        // Right on the last page stays there.
        assertEquals("2 Is parking free?", shown(edit));
        edit.findViewById(R.id.ib_left).performClick();
        edit.findViewById(R.id.ib_left).performClick();
        assertEquals("0 What are your hours?", shown(edit));
        edit.findViewById(R.id.ib_left).performClick();
        // Left on page 0 stays there too.
        assertEquals("0 What are your hours?", shown(edit));
    }

    @Test
    public void savingAnEditedFAQStoresItAndTheListShowsTheChange() throws Exception {
        // The row is then found by its text, so where priority 5 places it does not matter.
        addFaq(2, "Do you open late?", 5);
        FAQListingActivity list = faqs(1);
        Intent opened = tap(list, "Do you open late?");
        UpdateFAQActivity edit = start(UpdateFAQActivity.class, opened);
        edit.et_question.setText("Do you open late on Fridays?");
        edit.et_answer.setText("Until 8 pm.");
        edit.findViewById(R.id.ib_save).performClick();
        waitFor(() -> message(edit) != null);
        assertEquals("FAQ updated successfully.", message(edit));
        edit.findViewById(R.id.ib_ok_button).performClick();
        // OK on the success message sets the result the list receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(questions(2).contains("\"Request\":\"Do you open late on Fridays?\""));
        assertTrue(questions(2).contains("\"Response\":\"Until 8 pm.\""));
        // The old text is no longer stored, so the save replaced the FAQ rather than adding one.
        assertFalse(questions(2).contains("\"Do you open late?\""));

        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, new Intent());
        waitFor(() -> texts(list, R.id.rv_status_listing, R.id.tv_status_note).contains("Do you open late on Fridays?"));
    }

    @Test
    public void deletingFromTheEditScreenRemovesTheFAQFromServerAndList() throws Exception {
        addFaq(2, "Is there a fee?", 1);
        // Name order runs this test before the saving test adds to id 2, so the script holds just
        // these two, with the fee question first by priority.
        addFaq(2, "Can I pay by card?", 9);
        FAQListingActivity list = faqs(1);
        Intent opened = tap(list, "Can I pay by card?");
        UpdateFAQActivity edit = start(UpdateFAQActivity.class, opened);
        edit.findViewById(R.id.rl_delete).performClick();
        assertEquals("Are you sure?", message(edit));
        // Delete asks first, and ib_ok_button_ confirms.
        edit.findViewById(R.id.ib_ok_button_).performClick();
        // Polls the backend until the card question is gone.
        waitFor(() -> !questions(2).contains("Can I pay by card?"));
        // The one FAQ left shows on page 0, and Save acts on it
        waitFor(() -> shown(edit).equals("0 Is there a fee?"));
        edit.et_answer.setText("None.");
        edit.findViewById(R.id.ib_save).performClick();
        // Only the answer changes, and the test polls the backend's listing until it shows.
        waitFor(() -> questions(2).contains("\"Response\":\"None.\""));
        // Deleting the last FAQ leaves no page, and no Save or Delete to tap
        edit.findViewById(R.id.rl_delete).performClick();
        edit.findViewById(R.id.ib_ok_button_).performClick();
        waitFor(() -> ((ViewPager) edit.findViewById(R.id.viewpager)).getAdapter().getCount() == 0);
        assertFalse(questions(2).contains("Is there a fee?"));
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.ib_save).getVisibility());
        // With no pages left, Save and Delete are INVISIBLE, which keeps their space in the
        // layout.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.rl_delete).getVisibility());
        edit.findViewById(R.id.btn_back).performClick();
        assertTrue(edit.isFinishing());
        // Whatever result code Back left is handed to the list unchanged, and the list must drop
        // the deleted question.
        shadowOf(list).receiveResult(opened, shadowOf(edit).getResultCode(), new Intent());
        waitFor(() -> !texts(list, R.id.rv_status_listing, R.id.tv_status_note).contains("Can I pay by card?"));
    }
}
