/*
 * Lists four integrations with the email address each one has stored, plus a switch that keeps an
 * "integration" on/off flag in the shared preferences. Tapping a row opens ConnectionActivity with
 * that row's preference key and display name under request code 45. When that screen finishes with
 * RESULT_OK, onActivityResult runs showLinks again to re-read the keys. A scroll observer slides
 * the header up by the logo height once the reported scroll passes it and brings it back down at
 * zero, and isUp stops either animation from repeating.
 */
package com.obbevik.com.section_settings;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;

public class IntegrationsActivity extends SideMenu {

    RelativeLayout rl_header;
    SwitchCompat s_integrations;
    CustomScrollView customScrollView;
    int note_logo_height_valueInPixels;
    /**
     * True while the header is slid up; gotoUp and gotoDown check and flip it, so each direction
     * animates once until the other one runs.
     */
    boolean isUp = false;
    TextView tv_SalesForce, tv_Zendesk, tv_Desk, tv_Helpscout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_integrations);

        rl_selected = (RelativeLayout) findViewById(R.id.rl_settings);
        initDrawerLayout();

        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        tv_SalesForce = (TextView) findViewById(R.id.tv_SalesForce);
        tv_Zendesk = (TextView) findViewById(R.id.tv_Zendesk);
        tv_Desk = (TextView) findViewById(R.id.tv_Desk);
        tv_Helpscout = (TextView) findViewById(R.id.tv_Helpscout);

        s_integrations = (SwitchCompat) findViewById(R.id.s_integrations);
        // Each change writes the new state straight to prefs under "integration"; this class reads
        // it back only in onCreate.
        s_integrations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // buttonView.isChecked() equals isChecked here, so the branch follows the new
                // state.
                if (buttonView.isChecked()) {
                    Log.d("s_integrations", "true");
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("integration", true);
                    ed.apply();
                } else {
                    Log.d("s_integrations", "false");
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("integration", false);
                    ed.apply();
                }
            }
        });

        try {
            // Same result as getBoolean with a false default. Because the listener is already
            // attached, a state change here fires it and writes the same value back.
            if (prefs.contains("integration") && prefs.getBoolean("integration", false))
                s_integrations.setChecked(true);
            else s_integrations.setChecked(false);
        } catch (Exception e) {
        }

        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int deltaY) {
                Log.d("deltaY", "=" + deltaY);
                // Zero expands the header, a value above the logo height collapses it, and any
                // other value leaves it as it is; with a 120 px logo, 50 changes nothing and 150
                // slides it up.
                if (deltaY == 0)
                    gotoDown();
                else {
                    if (deltaY > note_logo_height_valueInPixels) {
                        gotoUp();
                    }
                }
            }
        });

        // Fills the row labels from prefs once at start; onActivityResult repeats this after a
        // save or delete.
        showLinks();

    }

    public void gotoUp() {
        if (!isUp) {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            ObjectAnimator mAnimator = ObjectAnimator
                    .ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            mAnimator.setDuration(100);
            mAnimator.start();
        }
    }

    public void gotoDown() {
        if (isUp) {
            isUp = false;
            Log.d("deltaY", "gotoDown");
            ObjectAnimator mAnimator = ObjectAnimator
                    .ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            mAnimator.setDuration(100);
            mAnimator.start();
        }
    }

    public void gotoBack(View v) {
        hideKeyboard(v);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * ObjectAnimator target; the "marginTop" property name resolves to setMarginTop, so the two
     * must stay in step. Each step also logs the margin.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int margin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            params.topMargin = margin;
            rl_header.setLayoutParams(params);
            Log.d("topMargin", "=" + margin);
        }
    }

    public void itemSalesForce(View v) {

        Intent intent = new Intent(this, ConnectionActivity.class);
        // The key must match the one showLinks reads, since ConnectionActivity stores the address
        // under it; the name is only shown as the subtitle there.
        intent.putExtra("integration_key", "integration_sales_force");
        intent.putExtra("integration_name", "Salesforce");
        // Request code 45 is the one onActivityResult checks before refreshing the labels.
        startActivityForResult(intent, 45);
    }

    public void itemZendesk(View v) {

        Intent intent = new Intent(this, ConnectionActivity.class);
        intent.putExtra("integration_key", "integration_zendesk");
        intent.putExtra("integration_name", "Zendesk");
        startActivityForResult(intent, 45);
    }

    public void itemDesk(View v) {

        Intent intent = new Intent(this, ConnectionActivity.class);
        intent.putExtra("integration_key", "integration_desk");
        intent.putExtra("integration_name", "Desk.com");
        startActivityForResult(intent, 45);
    }

    public void itemHelpscout(View v) {

        Intent intent = new Intent(this, ConnectionActivity.class);
        intent.putExtra("integration_key", "integration_helpscout");
        intent.putExtra("integration_name", "Helpscout");
        startActivityForResult(intent, 45);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the labels as they were.
        if (requestCode == 45 && resultCode == RESULT_OK) {
            showLinks();
        }
    }

    /**
     * Each of the four keys is read in its own try block, so a failure on one still updates the
     * rest.
     */
    private void showLinks() {
        try {
            // A key that was never written leaves the label with its layout text; an empty value,
            // which deleteConnection writes, shows "Not connected" in red, and any other value
            // shows the stored address.
            if (prefs.contains("integration_sales_force")) {
                String link_ = prefs.getString("integration_sales_force", "");
                if (link_.length() > 0) {
                    tv_SalesForce.setText(link_);
                    tv_SalesForce.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                } else {
                    tv_SalesForce.setText("Not connected");
                    tv_SalesForce.setTextColor(getColorWrapper(getApplicationContext(), R.color.red));
                }
            }
        } catch (Exception e) {
            Log.d("showLinks", "error");
        }

        try {
            if (prefs.contains("integration_zendesk")) {
                String link_ = prefs.getString("integration_zendesk", "");
                if (link_.length() > 0) {
                    tv_Zendesk.setText(link_);
                    tv_Zendesk.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                } else {
                    tv_Zendesk.setText("Not connected");
                    tv_Zendesk.setTextColor(getColorWrapper(getApplicationContext(), R.color.red));
                }
            }
        } catch (Exception e) {
            Log.d("showLinks", "error");
        }

        try {
            if (prefs.contains("integration_desk")) {
                String link_ = prefs.getString("integration_desk", "");
                if (link_.length() > 0) {
                    tv_Desk.setText(link_);
                    tv_Desk.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                } else {
                    tv_Desk.setText("Not connected");
                    tv_Desk.setTextColor(getColorWrapper(getApplicationContext(), R.color.red));
                }
            }
        } catch (Exception e) {
            Log.d("showLinks", "error");
        }

        try {
            if (prefs.contains("integration_helpscout")) {
                String link_ = prefs.getString("integration_helpscout", "");
                if (link_.length() > 0) {
                    tv_Helpscout.setText(link_);
                    tv_Helpscout.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                } else {
                    tv_Helpscout.setText("Not connected");
                    tv_Helpscout.setTextColor(getColorWrapper(getApplicationContext(), R.color.red));
                }
            }
        } catch (Exception e) {
            Log.d("showLinks", "error");
        }

    }

}
