/*
 * Runs the call detail screen's integration rows against the test backend. A saved integration
 * address turns a row's icon on, and tapping that row opens the integration email screen, whose
 * Send builds a chooser email. The tests check that email's recipient, subject, body, direct link
 * and attached audio. They also check that the integration block stays hidden while the
 * integration flag is off, and that the email screen still builds a message when started with no
 * call opened. Each test first signs in through the call detail tests' login.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.open;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.section_settings.IntegrationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntegrationEmailMessageActivityTest extends WithBackend {

    @Before
    public void logIn() {
        CallsDetailActivityTest.logIn();
    }

    @Test
    public void aSavedIntegrationSendsTheCallToItsAddress() throws Exception {
        // Integrations are turned on through the settings screen's switch before the addresses are
        // written, rather than by writing a flag directly.
        IntegrationsActivity settings = Robolectric.buildActivity(IntegrationsActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.s_integrations)).setChecked(true);
        // The integration_desk key holds only a space, and tapping its row later starts nothing,
        // so a blank address counts as not set.
        prefs().edit().putString("integration_zendesk", "tickets@helpdesk.example").putString("integration_desk", " ").apply();

        CallsDetailActivity detail = open(102);
        // With the switch on and one real address saved, the integration block is VISIBLE.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_integration_main).getVisibility());
        ImageView zendesk = detail.findViewById(R.id.iv_zendesk);
        // Robolectric's drawable shadow reports the resource the drawable was built from, which
        // shows the row with an address uses its enabled icon.
        assertEquals(R.drawable.zendesk_enabled, shadowOf(zendesk.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.ll_desk).performClick();
        // The row whose address is a single space starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.ll_zendesk).performClick();
        // Robolectric does not launch started activities itself, so the intent the detail screen
        // started is fed back in to build the email screen.
        IntegrationEmailMessageActivity screen = Robolectric.buildActivity(IntegrationEmailMessageActivity.class,
                started(detail, IntegrationEmailMessageActivity.class)).setup().get();
        // On this screen the tv_date_time view carries the integration's name.
        assertEquals("Zendesk", ((TextView) screen.findViewById(R.id.tv_date_time)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.cb_include_direct_link_to_call)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cb_attach_audio_file)).setChecked(true);
        // Both boxes are ticked, so the email must carry the direct link and the audio file.
        screen.findViewById(R.id.btn_send).performClick();

        // The email intent is read back through the email details tests' chooserEmail helper.
        Intent email = EmailMessageDetailsActivityTest.chooserEmail(screen);
        assertArrayEquals(new String[]{"tickets@helpdesk.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Harbor Dental has sent you calls from Acme.", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("New Acme Call on Campaign:After Hours"));
        // The trailing line break shows the urgency stands as a full line of its own.
        assertTrue(body, body.contains("Urgency: High\n"));
        // The expected link is built from the screen's own getBase64 of the call key, so the test
        // does not pin the encoded text.
        assertTrue(body, body.contains("Direct Link: http://acmedesk.example/login.aspx?lid=" + screen.getBase64("102UCN0102")));
        Uri audio = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached audio must be a real file over 30 KB (30 * 1024 = 30720 bytes).
        assertTrue(new File(audio.getPath()).length() > 30 * 1024);
    }

    @Test
    public void theIntegrationsStayHiddenWhileTheSwitchIsOff() throws Exception {
        // The flag is false although an address is saved, so an address alone does not bring up
        // the block.
        prefs().edit().putBoolean("integration", false).putString("integration_zendesk", "tickets@helpdesk.example").apply();
        CallsDetailActivity detail = open(102);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_integration_main).getVisibility());
    }

    /** As when the app comes back after its process was ended: the call list is empty again. */
    @Test
    public void withTheCallGoneTheEmailStillOpens() throws Exception {
        // Built straight from an intent with index 0 and an address, with no call opened first.
        Intent intent = new Intent().putExtra("selected_index", 0).putExtra("integration_email", "tickets@helpdesk.example");
        IntegrationEmailMessageActivity screen = Robolectric.buildActivity(IntegrationEmailMessageActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_send).performClick();
        String body = EmailMessageDetailsActivityTest.chooserEmail(screen).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body still opens with the campaign label, and nothing after it is checked.
        assertTrue(body, body.startsWith("New Acme Call on Campaign: "));
    }
}
