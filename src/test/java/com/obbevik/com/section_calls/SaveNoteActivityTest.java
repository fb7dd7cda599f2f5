/*
 * Checks that the note screen refuses a note of only spaces. The screen is reached from a call
 * row's side panel. On refusal it shows a message, keeps the loading view hidden and stays open
 * after the message's OK is tapped. The base class grants permissions and sets the device to
 * Pacific time for each test, then restores the previous zone.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.section_calls.CallsListingActivityRTest.openCallLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.obbevik.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SaveNoteActivityTest extends OnPacificDevice {

    @Test
    public void emptyNoteIsRefusedAndTheScreenStays() throws Exception {
        CallsListingActivityR list = openCallLog("demo", "demo123").get();
        // Row 1 of the loaded call log is used.
        View row = ((RecyclerView) list.findViewById(R.id.rv_campaign_listing)).findViewHolderForAdapterPosition(1).itemView;
        // The long press comes first, and the tap on view_left then starts the note screen.
        row.findViewById(R.id.rl_main).performLongClick();
        row.findViewById(R.id.view_left).performClick();
        SaveNoteActivity note = Robolectric.buildActivity(SaveNoteActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        ((EditText) note.findViewById(R.id.et_campaign_note)).setText("   ");
        // Three spaces are refused just like empty text.
        note.findViewById(R.id.btn_save_note).performClick();
        assertEquals("Please add a note.", message(note));
        // The loading view stays GONE because the refusal comes before any loading is shown.
        assertEquals(View.GONE, note.findViewById(R.id.rl_loading).getVisibility());
        note.findViewById(R.id.ib_ok_button).performClick();
        assertNull(message(note));
        // Dismissing the message clears it but leaves the screen open for another try.
        assertFalse(note.isFinishing());
    }
}
