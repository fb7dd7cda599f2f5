/*
 * Reports menu shown inside the side menu drawer. It marks the reports entry as the selected
 * drawer item and collapses or expands the header while scrolling. Each tap opens a report screen.
 * Calls per campaign and calls per location both open CallsPerCampaignActivity, which is told
 * which report to show by the from_call_per extra.
 */
package com.obbevik.com.section_reports;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbevik.com.R;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;

@SuppressWarnings("ALL")
public class ReportsListingActivity extends SideMenu {

    LinearLayout ll_main;
    RelativeLayout rl_header;
    CustomScrollView customScrollView;

    /**
     * True while the header is collapsed. gotoUp and gotoDown check it, so repeated scroll events
     * do not restart the animation.
     */
    boolean isUp = false;

    int note_logo_height_valueInPixels;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_reports_listing);
        // Assigned before initDrawerLayout runs, so the inherited field is already set during
        // drawer setup.
        rl_selected = (RelativeLayout) findViewById(R.id.rl_reports);
        initDrawerLayout();
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int scrolledY) {
                Log.d("deltaY","="+scrolledY);
                // Every scroll event at 0 or past the logo height calls through; the isUp checks
                // inside gotoUp and gotoDown drop the repeats. Positions between 1 and the logo
                // height keep the current state.
                if(scrolledY == 0){
                    gotoDown();
                }
                else if(scrolledY > note_logo_height_valueInPixels){
                    gotoUp();
                }
            }
        });
    }

    public void gotoUp(){
        if(!isUp) {
            isUp = true;
            Log.d("deltaY","gotoUp");
            // Build ObjectAnimator with duration and two keyframes.
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            anim.setDuration(100);
            anim.start();
        }
    }

    public void gotoDown(){
        if(isUp) {
            isUp = false;
            Log.d("deltaY","gotoDown");
            // Build ObjectAnimator with duration and two keyframes.
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            anim.setDuration(100);
            anim.start();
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

    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int value) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)rl_header.getLayoutParams();
            marginLayoutParams.topMargin = value;
            // The params are set again so the header is laid out with the new margin on every
            // frame.
            rl_header.setLayoutParams(marginLayoutParams);
            Log.d("topMargin","="+value);
        }
    }

    public void gotoMinutes(View v){
        Intent i = new Intent(ReportsListingActivity.this, MinutesActivity.class);
        startActivity(i);
    }

    public void gotoANI(View v){
        Intent i = new Intent(ReportsListingActivity.this, ANIActivity.class);
        startActivity(i);
    }

    public void gotoCall_per_campaign(View v){
        Intent i = new Intent(ReportsListingActivity.this, CallsPerCampaignActivity.class);
        // The extra value tells CallsPerCampaignActivity which report to show;
        // gotoCalls_per_location sends the location value instead.
        i.putExtra("from_call_per","from_call_per_campaign");
        startActivity(i);
    }

    public void gotoCalls_per_location(View v){
        Intent i = new Intent(ReportsListingActivity.this, CallsPerCampaignActivity.class);
        i.putExtra("from_call_per","from_call_per_location");
        startActivity(i);
    }
}
