/*
 * Tests the add-FAQ screen. Saving a question and answer stores them on the backend and returns
 * RESULT_OK, and the list shows the new entry once it receives that result. A blank question and a
 * blank answer are each refused with their own message. A save for an index with no script in the
 * loaded list ends in an error with the loading view hidden. save fills both fields, taps Save,
 * waits until a message shows and returns its text.
 */
package com.obbevik.com.section_faq;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_faq.FAQListingActivityTest.faqs;
import static com.obbevik.com.section_faq.FAQListingActivityTest.questions;
import static com.obbevik.com.section_status.Screens.campaigns;
import static com.obbevik.com.section_status.Screens.next;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFAQActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    private static String save(AddFAQActivity add, String question, String answer) throws Exception {
        ((EditText) add.findViewById(R.id.et_question)).setText(question);
        ((EditText) add.findViewById(R.id.et_answer)).setText(answer);
        add.findViewById(R.id.btn_save).performClick();
        // Every outcome, success or refusal, is read from the message, so the helper waits until
        // one appears.
        waitFor(() -> message(add) != null);
        return message(add);
    }

    @Test
    public void savingAFAQStoresItAndTheListShowsIt() throws Exception {
        FAQListingActivity list = faqs(1);
        list.findViewById(R.id.btn_add).performClick();
        // The started intent is kept so it can build the screen and later be handed back with the
        // result.
        Intent opened = next(list);
        AddFAQActivity add = start(AddFAQActivity.class, opened);
        assertEquals("FAQ update successfully.", save(add, "Do you bill insurance?", "Yes, most plans."));
        add.findViewById(R.id.ib_ok_button).performClick();
        // OK on the success message finishes the screen with RESULT_OK.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The list at position 1 stores under campaign id 2, as these checks expect.
        assertTrue(questions(2).contains("\"Request\":\"Do you bill insurance?\""));
        assertTrue(questions(2).contains("\"Response\":\"Yes, most plans.\""));

        // Handing RESULT_OK back makes the list reload and show the new question.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, new Intent());
        waitFor(() -> texts(list, R.id.rv_status_listing, R.id.tv_status_note).contains("Do you bill insurance?"));
    }

    @Test
    public void questionAndAnswerAreEachRequired() throws Exception {
        campaigns("FAQ");
        // With the FAQ campaign list loaded, index 0 picks a listed script.
        AddFAQActivity add = start(AddFAQActivity.class, new Intent().putExtra("selected_index", 0));
        // A question of only spaces counts as missing.
        assertEquals("Your question is missing.", save(add, "  ", "Only an answer."));
        add.findViewById(R.id.ib_ok_button).performClick();
        assertEquals("Your answer is missing.", save(add, "Only a question?", " "));
        add.findViewById(R.id.ib_ok_button).performClick();
        assertFalse(add.isFinishing());
        // Neither refused save reached the backend.
        assertFalse(questions(1).contains("Only a"));
    }

    @Test
    public void aSaveForAScriptNoLongerListedEndsWithTheError() throws Exception {
        campaigns("FAQ");
        // Index 2 names no script in the loaded list.
        AddFAQActivity add = start(AddFAQActivity.class, new Intent().putExtra("selected_index", 2));
        assertEquals("Could not receive Response.", save(add, "Is it free?", "Yes."));
        // After the failure the loading view is hidden again.
        assertEquals(View.GONE, add.findViewById(R.id.rl_loading).getVisibility());
    }
}
