/*
 * Drives CampaignListingActivity under Robolectric against the backend, after a sign-in before
 * each test. One test walks the three side-menu rows. It checks that each row opens the campaign
 * list under its own title, and that a picked campaign starts that section's screen with its
 * position. The other tests cover pull-to-refresh after the shared campaign list is emptied, a
 * campaign answer of which only the first campaign is kept, and a refused login whose error also
 * ends a pull. Loads are asynchronous, so each check first waits with waitFor or runs the main
 * looper until the screen has settled.
 */
package com.obbevik.com.section_status;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_status.Screens.campaigns;
import static com.obbevik.com.section_status.Screens.next;
import static com.obbevik.com.section_status.Screens.row;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.app.AppController;
import com.obbevik.com.section_faq.FAQListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CampaignListingActivityTest extends WithBackend {

    /**
     * Runs before every test; the tests that need another token overwrite the prefs_login
     * preference after it has run.
     */
    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    @Test
    public void eachMenuRowOpensItsSectionAndACampaignOpensItsList() throws Exception {
        // Three parallel arrays read by the same index: the menu row clicked, the title its list
        // must show, and the screen a campaign there must start; for i = 2 the on-call row must
        // show "Emergency OnCall" yet lead to StatusListingActivity, as the status row does.
        int[] rows = {R.id.rl_status, R.id.rl_faq, R.id.rl_on_call};
        String[] titles = {"Agent alert", "FAQ", "Emergency OnCall"};
        Class<?>[] lists = {StatusListingActivity.class, FAQListingActivity.class, StatusListingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // A fresh menu screen on each pass, so the click and the intent it starts belong to
            // this row alone.
            CampaignListingActivity menu = Robolectric.buildActivity(CampaignListingActivity.class).setup().get();
            menu.findViewById(rows[i]).performClick();
            // The row's click starts CampaignListingActivity again, and building it from that
            // intent gives the section's own list.
            CampaignListingActivity section = start(CampaignListingActivity.class, next(menu));
            RecyclerView campaigns = section.findViewById(R.id.rv_status_listing);
            // The campaigns arrive after setup, so the adapter is polled until both campaigns of
            // this login are in it.
            waitFor(() -> campaigns.getAdapter().getItemCount() == 2);
            assertEquals(titles[i], ((TextView) section.findViewById(R.id.tv_section_title)).getText().toString());
            // texts lays the list out and reads tv_campaign at every adapter position, so the
            // order is checked as well as the names.
            assertEquals(Arrays.asList("New Patients", "After Hours"),
                    texts(section, R.id.rv_status_listing, R.id.tv_campaign));

            // Position 1 is After Hours; the extra checked below must carry this 1, and its -1
            // default makes a missing extra fail.
            row(section, R.id.rv_status_listing, 1).findViewById(R.id.rl_main).performClick();
            Intent list = next(section);
            // The class names are compared because the intent only names its target component.
            assertEquals(lists[i].getName(), list.getComponent().getClassName());
            assertEquals(1, list.getIntExtra("selected_index", -1));
        }
    }

    @Test
    public void pullToRefreshLoadsTheCampaignsAgain() throws Exception {
        // campaigns sets the section on AppController and returns once two rows show.
        CampaignListingActivity section = campaigns("FAQ");
        RecyclerView campaigns = section.findViewById(R.id.rv_status_listing);
        // Emptying the app-wide campaign list and notifying the adapter drops the rows, so the
        // wait below is met only after the refresh has loaded the campaigns again.
        AppController.getInstance().campaignFilterArrayList.clear();
        campaigns.getAdapter().notifyDataSetChanged();
        // pullToRefresh calls the frame's handler directly: first its check that the list may be
        // pulled, then the start of the refresh.
        Screens.pullToRefresh(section);
        waitFor(() -> campaigns.getAdapter().getItemCount() == 2);
        assertEquals("After Hours", texts(section, R.id.rv_status_listing, R.id.tv_campaign).get(1));
    }

    @Test
    public void aCampaignLackingAFieldLeavesTheOnesReadBeforeItShown() throws Exception {
        // With this token the campaign answer has a campaign lacking a field after the first one,
        // and the screen must keep the campaign it read before that one.
        prefs().edit().putString("prefs_login", "{\"Token\":\"token-part\",\"Gateway\":\"\"}").apply();
        CampaignListingActivity section = Robolectric.buildActivity(CampaignListingActivity.class).setup().get();
        RecyclerView campaigns = section.findViewById(R.id.rv_status_listing);
        // The loading overlay going away marks the end of the load, whether or not it succeeded.
        waitFor(() -> section.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // 100 ms of main-looper time lets the posted layout run, since getChildCount counts the
        // laid-out row views, not the adapter's items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, campaigns.getChildCount());
        assertEquals("New Patients", AppTestSupport.text(campaigns.getChildAt(0), R.id.tv_campaign));
    }

    @Test
    public void aRefusedLoginShowsTheError() throws Exception {
        // The backend refuses the "expired" token, and the screen reports the refusal with a
        // message.
        prefs().edit().putString("prefs_login", "{\"Token\":\"expired\",\"Gateway\":\"\"}").apply();
        CampaignListingActivity section = Robolectric.buildActivity(CampaignListingActivity.class).setup().get();
        waitFor(() -> message(section) != null);
        assertEquals("Could not receive Response.", message(section));
        // The overlay is hidden on failure too, so the screen is not left behind its loading view.
        assertEquals(View.GONE, section.findViewById(R.id.rl_loading).getVisibility());

        // A pull that meets the same refusal ends its refresh
        section.findViewById(R.id.ib_ok_button).performClick();
        // pullDown pulls the list and returns its frame; the refresh meets the same refusal,
        // because the token is unchanged.
        PtrFrameLayout frame = AppTestSupport.pullDown(section);
        // Up to 1500 steps, each advancing the clock 10 ms, running one main-looper task and
        // sleeping 5 ms for work off the main thread; the loop stops once a message shows and the
        // frame has stopped refreshing. The frame's scroll reposts itself until its animation time
        // has passed, which only the advancing clock allows. This is at most 15 s of clock time
        // and about 7.5 s of real sleep.
        for (int i = 0; i < 1500 && (message(section) == null || frame.isRefreshing()); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertEquals("Could not receive Response.", message(section));
        // The refresh must have ended, or the list would stay in its pulled state.
        assertFalse(frame.isRefreshing());
    }
}
