/*
 * Builds a settings screen inside the side-menu shell: it shows the stored client name, slides a
 * header out of or into view as the custom scroll view reports scrolling, and opens phone, web,
 * mail and store links from click handlers. On creation it runs a token check through
 * Request_Manager, and only on success does getFilters post the stored token to the campaigns
 * endpoint. The JSON array that comes back is parsed into AppController's shared campaign list,
 * and showResponse then inflates one row per campaign with call actions. The isUp flag records
 * whether the header is slid up, so gotoUp and gotoDown animate only when that state changes.
 */
package com.obbevik.com.section_settings;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class SettingsActivity extends SideMenu {
    RelativeLayout rl_header;
    /**
     * Header height in pixels, used both as the scroll threshold for hiding the header and as the
     * distance it slides up.
     */
    int note_logo_height_valueInPixels;

    /**
     * True while the header is slid up; gotoUp and gotoDown check it so repeated scroll events do
     * not restart the animation.
     */
    boolean isUp = false;

    CustomScrollView customScrollView;

    LinearLayout ll_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_settings);

        rl_selected = (RelativeLayout) findViewById(R.id.rl_settings);
        initDrawerLayout();
        ll_main = (LinearLayout) findViewById(R.id.ll_main);

        // getDimension returns a float in pixels; the cast truncates it, so a value of 56.7
        // becomes 56.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        try {
            // The account is stored as a JSON string; if the key is absent the name view keeps its
            // layout text, and a parse error or missing ClientName is swallowed by the empty
            // catch.
            String account = prefs.getString("prefs_account", null);
            if (account != null) {
                JSONObject accountObject = new JSONObject(account);
                TextView tv_ClientName_setting = (TextView) findViewById(R.id.tv_ClientName_setting);
                tv_ClientName_setting.setText(accountObject.getString("ClientName"));
            }

        } catch (Exception e) {

        }
        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int deltaY) {
                Log.d("deltaY", "=" + deltaY);
                // A reported value of 0 reveals the header and any value above the logo height
                // hides it, while values in between change nothing; with a height of 120, a deltaY
                // of 80 leaves the header as it is.
                if (deltaY == 0) {
                    gotoDown();
                } else if (deltaY > note_logo_height_valueInPixels) {
                    gotoUp();
                }

            }
        });


        Request_Manager request_manager = new Request_Manager(SettingsActivity.this);
        // A successful token check loads the campaigns list; a failed one hides the loading
        // indicator and shows a message.
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object output) {
                // The campaign request is sent only after the token check succeeds.
                getFilters();
            }

            @Override
            public void processFail(Object output) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }

    /**
     * Returns early when the header is already up, otherwise sets the flag before starting the
     * animation so later scroll events see the new state at once.
     */
    public void gotoUp() {
        if (isUp == false) {

        } else {
            return;
        }
        isUp = true;
        Log.d("deltaY", "gotoUp");
        // ObjectAnimator turns the property name "marginTop" into calls to the helper's
        // setMarginTop, moving the top margin from 0 to minus the header height over 100 ms, which
        // pushes the header above the screen.
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Mirror of gotoUp: it acts only while the header is up and animates the margin back from
     * minus the header height to 0.
     */
    public void gotoDown() {
        if (isUp == false) {
            return;
        } else {

        }
        isUp = false;
        Log.d("deltaY", "gotoDown");
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Wraps the header so ObjectAnimator has a setMarginTop setter to drive, since the header's
     * top margin is a layout-params field and not an animatable property.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int marginComponent) {
            // The cast requires the header's layout params to be margin params; passing them back
            // through setLayoutParams makes the view lay out again with the new margin on every
            // animation frame.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            marginParams.topMargin = marginComponent;
            rl_header.setLayoutParams(marginParams);
            Log.d("topMargin", "=" + marginComponent);
        }
    }

    /**
     * Hides the keyboard first, then closes the screen with the left-to-right slide that reverses
     * the opening transition from onCreate.
     */
    public void gotoBack(View view) {
        hideKeyboard(view);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // Sets the same reverse slide transition as gotoBack before the default back handling
        // runs.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * ACTION_CALL places the call directly; if CALL_PHONE has not been granted the method just
     * returns, without calling and without asking for the permission.
     */
    public void itemSupport_phone(View view) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:1-800-555-0199"));
        if (ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    public void itemIntegrations(View view) {
        startActivity(new Intent(this, IntegrationsActivity.class));
    }

    public void itemHelpdesk(View view) {
        // Opens the help desk page in whichever app handles ACTION_VIEW for this URL.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://support.answerdesk.example/"));
        startActivity(i);
    }

    public void itemRateUs(View view) {
        // Passes the application context, which is why openAppRating adds FLAG_ACTIVITY_NEW_TASK
        // to each intent it starts.
        openAppRating(getApplicationContext());

    }

    public void itemTerms_and_conditions(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.answerdesk.example/terms/"));
        startActivity(i);
    }

    public void itemEmail_us(View view) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme, and the
        // chooser asks the user to pick one each time.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "service@answerdesk.example", null));
        i.putExtra(Intent.EXTRA_SUBJECT, "Hello from the SAS App");
        i.putExtra(Intent.EXTRA_TEXT, "\n\n Sent from my Android Phone");
        startActivity(Intent.createChooser(i, "Send email..."));
    }

    private void getFilters() {
        // A null login string makes the JSONObject constructor throw, and the empty catch below
        // absorbs it; without a Token key no request is sent and neither callback runs.
        String loginString = prefs.getString("prefs_login", null);
        try {
            JSONObject loginObject = new JSONObject(loginString);
            if (loginObject.has("Token")) {
                RequestParams params = new RequestParams();
                params.put("Token", loginObject.getString("Token"));

                AsyncHttpClient aClient = new AsyncHttpClient();
                aClient.setTimeout(AppConstants.req_timeout);
                aClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
                // Posts the token as a form field to the campaigns endpoint; both callbacks hide
                // the loading indicator before going on.
                aClient.post(AppConstants.campaigns, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        hideLoading();
                        // The body is decoded with the platform default charset before being
                        // parsed as JSON.
                        String response = new String(responseBody);
                        Log.d("onSuccess", "=" + response);
                        parseResponse(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // hide the progress dialog.
                        hideLoading();
                        showMessage("Could not receive Response.");

                    }

                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects a top-level JSON array: an empty array leaves the shared list and the screen
     * unchanged, while a non-empty one clears the list and refills it. For a response of two
     * campaign objects, the list ends with two entries and showResponse adds two rows. A missing
     * field throws partway through, leaving the list partly filled and skipping showResponse.
     */
    private void parseResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {

                AppController.getInstance().campaignFilterArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject campaignJsonObject = jsonArray.getJSONObject(i);
                    CampaignFilter campaignFilter_temp = new CampaignFilter();
                    campaignFilter_temp.setCampaignID(campaignJsonObject.getInt("CampaignID"));
                    campaignFilter_temp.setCampaignName(campaignJsonObject.getString("CampaignName"));
                    campaignFilter_temp.setCampaignType(campaignJsonObject.getString("CampaignType"));
                    campaignFilter_temp.setDescription(campaignJsonObject.getString("Description"));
                    campaignFilter_temp.setDID(campaignJsonObject.getString("DID"));
                    campaignFilter_temp.setTwilioNumber(campaignJsonObject.getString("TwilioNumber"));


                    AppController.getInstance().campaignFilterArrayList.add(campaignFilter_temp);
                }

                showResponse();

            }
        } catch (Exception e) {
            Log.d("Error", "response");
        }
    }

    /**
     * Inflates one row_setting layout per entry in the shared list and appends it to ll_main;
     * existing rows are not removed first.
     */
    private void showResponse() {
        for (int i = 0; i < AppController.getInstance().campaignFilterArrayList.size(); i++) {

            RelativeLayout rl_main = (RelativeLayout) layoutInflater.inflate(R.layout.row_setting, null);
            TextView tv_CampaignName = (TextView) rl_main.findViewById(R.id.tv_CampaignName);
            tv_CampaignName.setText(AppController.getInstance().campaignFilterArrayList.get(i).getCampaignName());
            Button btn_call = (Button) rl_main.findViewById(R.id.btn_call);
            // The number is stored as a tag on both the button and the text view, so each click
            // handler builds its tel: URI from the clicked view and needs no loop index.
            btn_call.setTag(AppController.getInstance().campaignFilterArrayList.get(i).getTwilioNumber());
            TextView tv_TwilioNumber = (TextView) rl_main.findViewById(R.id.tv_TwilioNumber);
            tv_TwilioNumber.setTag(AppController.getInstance().campaignFilterArrayList.get(i).getTwilioNumber());
            tv_TwilioNumber.setText(AppController.getInstance().campaignFilterArrayList.get(i).getTwilioNumber());

            tv_TwilioNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL);

                    intent.setData(Uri.parse("tel:" + v.getTag().toString()));
                    // As in itemSupport_phone, tapping does nothing when CALL_PHONE has not been
                    // granted.
                    if (ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            });

            btn_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL);

                    intent.setData(Uri.parse("tel:" + v.getTag().toString()));
                    if (ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            });

            // Rows are added in list order, so the screen shows campaigns in the order the server
            // returned them.
            ll_main.addView(rl_main);

        }
    }

    /*
   * open store to rate app
   */

    public static void openAppRating(Context context) {

        // Becomes true once the Play Store activity is found and started; if it stays false the
        // web fallback below runs.
        boolean marketFound = false;

        // find all applications able to handle our rateIntent

        final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {

            // look for Google Play application

            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // open in a new task, reparenting the task if needed
                rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                // The component set above makes the intent explicit, and the break stops the
                // search after the first match.
                context.startActivity(rateIntent);
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {

            // Fallback when no matching activity was found: the same package id is opened as a
            // Play Store web page in a browser.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            // the context may be the application context, which needs a new task
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);

        }

    }
}
