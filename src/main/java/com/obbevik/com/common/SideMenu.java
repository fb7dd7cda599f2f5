/*
 * Base activity that adds a sliding side menu on top of the message and loading helpers.
 * initDrawerLayout must run once the layout is set: it initializes the inherited views and
 * preferences, attaches a drawer listener that slides the main screen with the drawer, fills the
 * account header from a stored JSON string, and highlights rl_selected if it was set before the
 * call. clickedSideMenuOption reads the tapped row's tag, opens the matching screen and finishes
 * this activity, with one tag logging out and resetting stored filters. openSideMenu and
 * closeSideMenu drive the drawer directly.
 */
package com.obbevik.com.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.app.AppController;
import com.obbevik.com.section_calls.CallsListingActivityR;
import com.obbevik.com.section_chart.ChartActivity;
import com.obbevik.com.section_locations.LocationsListingActivity;
import com.obbevik.com.section_login.LoginActivity;
import com.obbevik.com.section_reports.ReportsListingActivity;
import com.obbevik.com.section_settings.SettingsActivity;
import com.obbevik.com.section_status.CampaignListingActivity;
import com.obbevik.com.util.ApplyFonts;
import com.obbevik.com.util.CircleTransform;
import com.obbevik.com.util.CommonMethods;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SideMenu extends MethodsActivity {

    protected DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout rl_main_screen;
    RelativeLayout rl_slider_menu;
    /**
     * Row to highlight when the drawer is set up; it has to be assigned before initDrawerLayout,
     * which copies it into rl_pre_selected.
     */
    protected RelativeLayout rl_selected = null;

    /**
     * Row currently highlighted, so a click can clear its background before marking the new row.
     */
    private RelativeLayout rl_pre_selected = null;


    //// Drawer Layout
    protected void initDrawerLayout() {
        // Must come first because prefs, read below for the account, is only assigned there.
        initMessagesActivity();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A zero alpha makes the scrim transparent, so the content beside the open drawer is not
        // dimmed.
        mDrawerLayout.setScrimColor(Color.parseColor("#00000000"));
        mDrawerLayout.animate().setDuration(1000);
        rl_slider_menu = (RelativeLayout) findViewById(R.id.rl_slider_menu);
        rl_main_screen = (RelativeLayout) findViewById(R.id.rl_main_screen);

        // Slides the main screen along with the drawer
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* Host activity */
                mDrawerLayout,         /* DrawerLayout object */
                0,  /* "open drawer" description for accessibility */
                0  /* "close drawer" description for accessibility */
        ) {

            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Example: with a 300 px wide drawer half open (slideOffset 0.5) the main screen
                // moves to x = 150, so it slides along with the drawer edge instead of being
                // covered.
                rl_main_screen.setX(drawerView.getWidth() * slideOffset);
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // A failure here, such as malformed JSON or a missing ClientName or Login key, is only
        // logged; it skips the rest of the header, and views already filled keep their text.
        try {
            String account_string = prefs.getString("prefs_account", null);
            // With no stored account the header keeps its layout defaults.
            if (account_string != null) {
                JSONObject jsonObject = new JSONObject(account_string);
                TextView tv_ClientName = (TextView) findViewById(R.id.tv_ClientName);
                TextView tv_Login = (TextView) findViewById(R.id.tv_Login);
                tv_ClientName.setText(jsonObject.getString("ClientName"));
                tv_Login.setText(jsonObject.getString("Login"));

                ImageView iv_user_image = (ImageView) findViewById(R.id.iv_user_image);

                // Contact Image
                try {
                    // The image lookup has its own try, so a failure there still leaves the name
                    // and login shown; the error is swallowed and the image view keeps what the
                    // layout gave it.
                    Uri my_image_uri = CommonMethods.getContactImageWithEmail(SideMenu.this, jsonObject.getString("Email"));
                    if (my_image_uri != null) {
                        // The avatar drawable is shown while loading and if loading fails, and
                        // CircleTransform is applied to the loaded contact image.
                        Picasso.with(SideMenu.this).load(my_image_uri).error(R.drawable.compaign_item_avatar).placeholder(R.drawable.compaign_item_avatar).transform(new CircleTransform()).into(iv_user_image);
                    } else {
                        iv_user_image.setImageResource(R.drawable.compaign_item_avatar);
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            Log.d("account", "=" + e.getMessage());
        }

        // The highlight only appears if rl_selected was assigned before this call.
        if (rl_selected != null) {
            rl_selected.setBackgroundColor(getResources().getColor(R.color.menu_selection));
            rl_pre_selected = rl_selected;
        }
    }

    /**
     * Sets arial.ttf from ApplyFonts on each side menu label; every label id must exist in the
     * layout or setTypeface throws.
     */
    private void sideMenuFonts() {
        //// Side Menu
        TextView tv_side_campaign = (TextView) findViewById(R.id.tv_side_campaign);
        TextView tv_side_status = (TextView) findViewById(R.id.tv_side_status);
        TextView tv_side_reports = (TextView) findViewById(R.id.tv_side_reports);
        TextView tv_side_locations = (TextView) findViewById(R.id.tv_side_locations);
        TextView tv_side_faq = (TextView) findViewById(R.id.tv_side_faq);
        TextView tv_side_on_call = (TextView) findViewById(R.id.tv_side_on_call);
        TextView tv_side_settings = (TextView) findViewById(R.id.tv_side_settings);
        TextView tv_side_logout = (TextView) findViewById(R.id.tv_side_logout);

        tv_side_campaign.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
        tv_side_status.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
        tv_side_reports.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
        tv_side_locations.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
        tv_side_faq.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
        tv_side_on_call.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
        tv_side_settings.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
        tv_side_logout.setTypeface(ApplyFonts.getTypeface(this, "arial.ttf"));
    }

    /**
     * Expects the tapped view to be a RelativeLayout with a non-null tag, otherwise the cast or
     * toString throws. Each matched branch starts the target screen and finishes this one, so the
     * old screen does not stay on the back stack; an unmatched tag only changes the highlight.
     */
    public void clickedSideMenuOption(View view) {
        if (rl_pre_selected != null) {
            // Color 0 is fully transparent, which clears the previous highlight.
            rl_pre_selected.setBackgroundColor(0);
        }

        RelativeLayout rl_cur_select = (RelativeLayout) view;
        rl_cur_select.setBackgroundColor((getResources().getColor(R.color.menu_selection)));
        String tag = rl_cur_select.getTag().toString();
        if (tag.equalsIgnoreCase("1")) {
            Intent intent = new Intent(this, CallsListingActivityR.class);
            startActivity(intent);
            finish();
        } else if (tag.equalsIgnoreCase("2")) {
            // Status, FAQ and on-call all open CampaignListingActivity; campaign_section on the
            // app singleton selects the section and has to be set before startActivity.
            AppController.getInstance().campaign_section = "Status";
            Intent intent = new Intent(this, CampaignListingActivity.class);
            startActivity(intent);
            finish();
        } else if (tag.equalsIgnoreCase("3")) {
            Intent intent = new Intent(this, ReportsListingActivity.class);
            startActivity(intent);
            finish();
        }else if (tag.equalsIgnoreCase("9")) {
            Intent intent = new Intent(this, ChartActivity.class);
            startActivity(intent);
            finish();
        } else if (tag.equalsIgnoreCase("4")) {
            Intent intent = new Intent(this, LocationsListingActivity.class);
            startActivity(intent);
            finish();
        } else if (tag.equalsIgnoreCase("5")) {
            AppController.getInstance().campaign_section = "FAQ";
            Intent intent = new Intent(this, CampaignListingActivity.class);
            startActivity(intent);
            finish();
        } else if (tag.equalsIgnoreCase("6")) {
            AppController.getInstance().campaign_section = "OnCall";
            Intent intent = new Intent(this, CampaignListingActivity.class);
            startActivity(intent);
            finish();
        } else if (tag.equalsIgnoreCase("7")) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            finish();
        } else if (tag.equalsIgnoreCase("8")) {

            // Logout: clears the cached call details, marks the user logged out and resets each
            // screen's filters to defaults before returning to login.
            AppController.getInstance().callDetailArrayList.clear();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("prefs_is_login", false);

            // Each filter group has name, id and time keys with a per-screen suffix; here id -1
            // pairs with "All scripts", while the chart group below uses "0".
            editor.putString("prefs_filter_campaign_name", "All scripts");
            editor.putString("prefs_filter_campaign_id", "-1");
            editor.putString("prefs_filter_time_name", "Today");

            editor.putString("prefs_filter_campaign_name_minutes", "All scripts");
            editor.putString("prefs_filter_campaign_id_minutes", "-1");
            // The minutes group defaults to Yesterday, unlike the other groups, which default to
            // Today.
            editor.putString("prefs_filter_time_name_minutes", "Yesterday");

            editor.putString("prefs_filter_campaign_name_ani", "All scripts");
            editor.putString("prefs_filter_campaign_id_ani", "-1");
            editor.putString("prefs_filter_time_name_ani", "Today");

            editor.putString("prefs_filter_campaign_name_call_per_campaign", "All scripts");
            editor.putString("prefs_filter_campaign_id_call_per_campaign", "-1");
            editor.putString("prefs_filter_time_name_call_per_campaign", "Today");

            editor.putString("prefs_filter_campaign_name_call_per_location", "All scripts");
            editor.putString("prefs_filter_campaign_id_call_per_location", "-1");
            editor.putString("prefs_filter_time_name_call_per_location", "Today");

            editor.putString("prefs_filter_campaign_name_chart", "All scripts");
            editor.putString("prefs_filter_campaign_id_chart", "0");
            editor.putString("prefs_filter_time_name_chart", "Today");
            editor.putString("prefs_filter_data_source_chart", "Outcome");

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so LoginActivity already sees the new values.
            editor.apply();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void closeSideMenu(View view) {
        // Both drawer methods need initDrawerLayout to have run, and rl_slider_menu must be a
        // drawer child of mDrawerLayout.
        mDrawerLayout.closeDrawer(rl_slider_menu);
    }

    public void openSideMenu(View view) {
        mDrawerLayout.openDrawer(rl_slider_menu);
    }
}
