/*
 * Drives EmailMessageDetailsActivity: before each test the user is signed in the same way as in
 * the detail tests, then a test fills in the addresses and options and taps send. chooserEmail
 * takes the chooser the screen starts and returns the email intent inside it for its extras to be
 * checked. The tests cover a full email built from a call opened in the detail screen, refused
 * address input, and a screen started with an index but no loaded calls.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.ok;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.open;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EmailMessageDetailsActivityTest extends WithBackend {

    @Before
    public void logIn() {
        CallsDetailActivityTest.logIn();
    }

    /** The chooser's email: the addresses, subject and body it carries. */
    static Intent chooserEmail(android.app.Activity screen) throws Exception {
        // The lambda needs an effectively final local, so a one-element array carries the started
        // intent out of waitFor.
        final Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The actual email intent sits inside the chooser as its EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aCallIsEmailedWithItsLinkAndRecording() throws Exception {
        CallsDetailActivity detail = open(101);
        // The email button on the detail of call 101 starts the email screen, and that started
        // intent is used to build it.
        detail.findViewById(R.id.btn_email_details).performClick();
        EmailMessageDetailsActivity screen = Robolectric.buildActivity(EmailMessageDetailsActivity.class,
                started(detail, EmailMessageDetailsActivity.class)).setup().get();
        assertEquals("Ana Lopez", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        TextView address = screen.findViewById(R.id.et_enter_your_email_address);
        address.setText("front@clinic.example, billing@clinic.example");
        ((CheckBox) screen.findViewById(R.id.cb_include_direct_link_to_call)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cb_attach_audio_file)).setChecked(true);
        screen.findViewById(R.id.btn_send).performClick();
        // With the audio option checked, sending first shows a message that starts with "Attaching
        // audio: ", and only then starts the chooser.
        assertTrue(message(screen).startsWith("Attaching audio: "));

        Intent email = chooserEmail(screen);
        // The address field goes through as a single array entry, commas and all, rather than one
        // entry per address.
        assertArrayEquals(new String[]{"front@clinic.example, billing@clinic.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Harbor Dental has sent you calls from SAS.", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("New SAS Call on Campaign:New Patients"));
        assertTrue(body, body.contains("FirstName: Ana\nLastName: Lopez\n") && body.contains("Reason: Cleaning\n"));
        // The expected link is built with the screen's own getBase64, so the test follows whatever
        // encoding the screen uses.
        assertTrue(body, body.contains("Direct Link: http://calldesk.example/login.aspx?lid=" + screen.getBase64("101UCN0101")));
        Uri audio = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached file is larger than 30 × 1024 = 30720 bytes, so a real recording was
        // fetched, not an empty file.
        assertTrue(new File(audio.getPath()).length() > 30 * 1024);
    }

    @Test
    public void missingOrMalformedAddressesAreRefused() throws Exception {
        EmailMessageDetailsActivity screen = Robolectric.buildActivity(EmailMessageDetailsActivity.class).setup().get();
        TextView address = screen.findViewById(R.id.et_enter_your_email_address);
        // An address field of blanks only counts as no address.
        address.setText("  ");
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter at least 1 email address", message(screen));
        // Each message is dismissed before the next send, so every check reads the message for
        // that input alone.
        ok(screen);
        // Each of these is refused: a domain without a dot, a second entry that is not an address,
        // and a trailing comma.
        for (String wrong : new String[]{"front@clinic", "front@clinic.example, billing", "front@clinic.example,"}) {
            address.setText(wrong);
            screen.findViewById(R.id.btn_send).performClick();
            assertEquals(wrong, "Invalid Email", message(screen));
            ok(screen);
        }
        // No refused send starts the chooser.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** As when the app comes back after its process was ended: the call list is empty again. */
    @Test
    public void withTheCallGoneTheEmailStillOpens() throws Exception {
        // Started with index 0 while no calls are loaded, the screen still builds the email, and
        // the body begins with an empty campaign name.
        EmailMessageDetailsActivity screen = Robolectric.buildActivity(EmailMessageDetailsActivity.class,
                new Intent().putExtra("selected_index", 0)).setup().get();
        ((TextView) screen.findViewById(R.id.et_enter_your_email_address)).setText("front@clinic.example");
        screen.findViewById(R.id.btn_send).performClick();
        String body = chooserEmail(screen).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("New SAS Call on Campaign: "));
    }
}
