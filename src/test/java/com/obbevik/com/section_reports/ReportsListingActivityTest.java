/*
 * Robolectric test that the side menu's reports item reopens the reports listing. Each of that
 * listing's four rows must start its screen: minutes, ANI, or one of the two calls-per screens,
 * the latter with the right from_call_per extra.
 */
package com.obbevik.com.section_reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obbevik.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsListingActivityTest {

    @Test
    public void sideMenuOpensTheReportsWhoseRowsOpenTheFourReports() {
        ReportsListingActivity menu = Robolectric.buildActivity(ReportsListingActivity.class).setup().get();
        // The reports item starts this same activity class, and the list below is built from that
        // intent.
        menu.findViewById(R.id.rl_reports).performClick();
        Intent reports = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReportsListingActivity.class.getName(), reports.getComponent().getClassName());

        ReportsListingActivity list = Robolectric.buildActivity(ReportsListingActivity.class, reports).setup().get();
        int[] rows = {R.id.rl_minutes, R.id.rl_ani, R.id.rl_call_per_campaign, R.id.rl_calls_per_location};
        Class<?>[] screens = {MinutesActivity.class, ANIActivity.class, CallsPerCampaignActivity.class,
                CallsPerCampaignActivity.class};
        // Only the two calls-per rows carry from_call_per, which selects the script view or the
        // profile view of the same activity.
        String[] from = {null, null, "from_call_per_campaign", "from_call_per_location"};
        for (int i = 0; i < rows.length; i++) {
            list.findViewById(rows[i]).performClick();
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(from[i], started.getStringExtra("from_call_per"));
        }
        // The four clicks start exactly four activities and no more.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
