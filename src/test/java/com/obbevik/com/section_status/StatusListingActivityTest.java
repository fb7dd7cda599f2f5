/*
 * Checks StatusListingActivity, the alert list that a campaign of the Status or OnCall section
 * opens. Each section must list only its own type of alert, with its notes and time left. A long
 * press opens a delete panel whose confirmation cancels the alert, and pull-to-refresh shows
 * alerts stored in the meantime and closes a panel left open. alerts and addAlert are shared with
 * StatusDetailActivityTest; addAlert writes through the backend's insert form, so a screen sees
 * new data only when it loads again.
 */
package com.obbevik.com.section_status;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_status.Screens.pacific;
import static com.obbevik.com.section_status.Screens.pickCampaign;
import static com.obbevik.com.section_status.Screens.post;
import static com.obbevik.com.section_status.Screens.row;
import static com.obbevik.com.section_status.Screens.special;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatusListingActivityTest extends WithBackend {

    /**
     * Runs before each test so the lists load with a signed-in token.
     */
    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /** The alert list of a campaign in a section, once its answer is shown. */
    static StatusListingActivity alerts(String section, int campaign) throws Exception {
        // pickCampaign opens the section's campaign list and clicks the row at this position; the
        // list screen is built from the intent that click starts.
        StatusListingActivity list = start(StatusListingActivity.class, pickCampaign(section, campaign));
        // The loading overlay going away marks an answer, not necessarily a successful one.
        waitFor(() -> list.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return list;
    }

    /** Stores an alert for the After Hours campaign, expiring in five hours. */
    static void addAlert(String type, String notes) throws Exception {
        // The expiry is five hours ahead, in Pacific time with US AM/PM words and to the minute,
        // so the dropped seconds can make the time left up to a minute short; the "success" check
        // stops the test at once if the insert is refused.
        assertEquals("success", post("insert", "Table", "special", "CampaignID", "2", "Type", type, "Notes", notes,
                "Expiration", pacific("MM/dd/yyyy hh:mm a").format(new Date(System.currentTimeMillis() + 5 * 3600000L))));
    }

    @Test
    public void eachSectionListsItsTypeOfAlertWithNotesAndTimeLeft() throws Exception {
        // For the same campaign, New Patients, the Status and OnCall sections must each show one
        // different alert, which shows that each section filters by alert type.
        StatusListingActivity status = alerts("Status", 0);
        assertEquals("New Patients", ((TextView) status.findViewById(R.id.tv_section_sub_title)).getText().toString());
        assertEquals(Collections.singletonList("Office closed for training until noon."),
                texts(status, R.id.rv_status_listing, R.id.tv_status_note));
        // List rows carry the "Expires in: " prefix; the status alert has about 20 hours left,
        // with ten minutes of slack below that.
        assertTrue(texts(status, R.id.rv_status_listing, R.id.tv_expires_time).get(0)
                .matches("Expires in: (19 hours 5\\d|20 hours 0) minutes"));

        // The on-call alert has about 10 hours left, checked with the same slack.
        StatusListingActivity onCall = alerts("OnCall", 0);
        assertEquals(Collections.singletonList("Dr. Lee on call 12065550155"),
                texts(onCall, R.id.rv_status_listing, R.id.tv_status_note));
        assertTrue(texts(onCall, R.id.rv_status_listing, R.id.tv_expires_time).get(0)
                .matches("Expires in: (9 hours 5\\d|10 hours 0) minutes"));
    }

    @Test
    public void longPressAndConfirmCancelsTheAlert() throws Exception {
        // Two alerts are stored so the test can show that only the confirmed one goes.
        addAlert("Global", "Parking lot closed");
        addAlert("Global", "Phones down until 2");
        StatusListingActivity list = alerts("Status", 1);
        // Found by its notes, since the order of the rows is not relied on.
        int position = texts(list, R.id.rv_status_listing, R.id.tv_status_note).indexOf("Parking lot closed");

        // The row view is kept so the panel opened by the long press is the one that gets clicked.
        View alert = row(list, R.id.rv_status_listing, position);
        // The long press opens the row's delete panel, and clicking view_left then asks for
        // confirmation.
        alert.findViewById(R.id.rl_main).performLongClick();
        alert.findViewById(R.id.view_left).performClick();
        assertEquals("Are you sure?", message(list));
        list.findViewById(R.id.ib_ok_button_).performClick();
        // The list reloads after the cancel, so the test polls until the alert is gone.
        waitFor(() -> !texts(list, R.id.rv_status_listing, R.id.tv_status_note).contains("Parking lot closed"));
        assertTrue(texts(list, R.id.rv_status_listing, R.id.tv_status_note).contains("Phones down until 2"));
        // On the server too, only the confirmed alert is dropped.
        assertNull(special(2, "Parking lot closed"));
        assertNotNull(special(2, "Phones down until 2"));
    }

    @Test
    public void pullToRefreshShowsAlertsAddedMeanwhile() throws Exception {
        StatusListingActivity list = alerts("OnCall", 1);
        RecyclerView rows = list.findViewById(R.id.rv_status_listing);
        // At first no on-call alert of this campaign shows in the section.
        assertEquals(0, rows.getAdapter().getItemCount());
        addAlert("On Call", "Dr. Kim covers tonight");
        // A Global alert stored at the same time must not show in the OnCall section.
        addAlert("Global", "Not an on-call alert");
        Screens.pullToRefresh(list);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Dr. Kim covers tonight"), texts(list, R.id.rv_status_listing, R.id.tv_status_note));

        // With its delete panel open, the alert is cancelled elsewhere and the next one takes its row
        row(list, R.id.rv_status_listing, 0).findViewById(R.id.rl_main).performLongClick();
        addAlert("On Call", "Dr. Roe covers tomorrow");
        // The alert is cancelled through the update form, with its ID read from the server, while
        // its panel is still open on screen.
        post("update", "Table", "special", "ID", "" + special(2, "Dr. Kim covers tonight").getInt("ID"), "Status", "Cancelled");
        Screens.pullToRefresh(list);
        // Polled until Dr. Roe's alert alone fills the list, taking the row that Dr. Kim's alert
        // had.
        waitFor(() -> texts(list, R.id.rv_status_listing, R.id.tv_status_note).equals(Arrays.asList("Dr. Roe covers tomorrow")));
        // The reused row must come back with its delete panel closed, instead of carrying the open
        // state over to the new alert.
        assertEquals(View.GONE, row(list, R.id.rv_status_listing, 0).findViewById(R.id.view_left).getVisibility());
    }
}
