/*
 * Loads a report of phone calls from the server and shows it in two side-by-side RecyclerViews
 * that share one list and scroll together, with a header that slides away as the user scrolls
 * down. onCreate shows loading and calls getUsage, which verifies the token and then POSTs the
 * chosen date range; parseResponse fills the shared list, filtering by campaign, and refreshes
 * both adapters. Picking filters opens FiltersActivity with request code 45, and a RESULT_OK reply
 * reloads the data. The req_status flag blocks a second request or the filter screen while a
 * request is still running.
 */
package com.obbevik.com.section_reports;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.adapter.ANIListingAdapterLeft;
import com.obbevik.com.adapter.ANIListingAdapterRight;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.model.ReportsANI;
import com.obbevik.com.section_calls.FiltersActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ANIActivity extends MethodsActivity {

    /**
     * Both adapters are built on the same reportsANIArrayList object, so refilling it in place
     * updates the rows of both columns at once.
     */
    private ANIListingAdapterLeft aniListingAdapterLeft;
    private ANIListingAdapterRight aniListingAdapterRight;
    TextView filter_button;
    RelativeLayout rl_main;
    TextView tv_sub_title, tv_section_title;

    RelativeLayout rl_header;
    /**
     * Header height in pixels, used both as the scroll distance before the header hides and as the
     * size of its negative top-margin offset.
     */
    int note_logo_height_valueInPixels;
    /**
     * Tracks whether the header is hidden, so gotoUp and gotoDown start an animation only when the
     * state actually changes and not on every scroll event.
     */
    boolean isUp = false;

    /**
     * Running sum of vertical scroll on the left list; reset to 0 whenever the list is back at its
     * top.
     */
    private int mTotalScrolled = 0;

    public ArrayList<ReportsANI> reportsANIArrayList = null;
    private RecyclerView rv_ani_listing_left;
    private RecyclerView rv_ani_listing_right;
    /**
     * True while no request is in flight; getUsage clears it and every completion path (success,
     * HTTP failure, token failure) sets it back.
     */
    boolean req_status = true;
    /**
     * Set while one list forwards its scroll to the other, so the other's listener does not
     * forward it back and start an endless loop.
     */
    private boolean channelScrolling = false;
    private boolean programScrolling = false;
    boolean isAllCampaign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_ani);
        initMessagesActivity();

        // Created before the adapters capture it; it must be cleared and refilled, never
        // reassigned, or the adapters would keep showing the old list.
        reportsANIArrayList = new ArrayList<ReportsANI>();

        rl_main = (RelativeLayout) findViewById(R.id.rl_main);

        tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        filter_button = (TextView) findViewById(R.id.filter_button);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        // getDimension returns pixels as a float, truncated here to an int.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        // getUsage uses rl_main, the title views and filter_button, so those lookups must come
        // before this call.
        showLoading();
        getUsage();

        rv_ani_listing_right = (RecyclerView) findViewById(R.id.rv_ani_listing_right);
        aniListingAdapterRight = new ANIListingAdapterRight(ANIActivity.this, reportsANIArrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_ani_listing_right.setLayoutManager(mLayoutManager);
        rv_ani_listing_right.setItemAnimator(new DefaultItemAnimator());
        rv_ani_listing_right.setAdapter(aniListingAdapterRight);
        // Keep the left list in step with the right one
        rv_ani_listing_right.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // If the user drags the right list by dy=30, channelScrolling is true while the
                // left list scrolls by 30, so the left listener skips its own scrollBy on the
                // right list.
                if (!programScrolling) {
                    channelScrolling = true;
                    rv_ani_listing_left.scrollBy(dx, dy);
                    channelScrolling = false;
                }
            }
        });

        rv_ani_listing_left = (RecyclerView) findViewById(R.id.rv_ani_listing_left);
        aniListingAdapterLeft = new ANIListingAdapterLeft(ANIActivity.this, reportsANIArrayList);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_ani_listing_left.setLayoutManager(mLayoutManager);
        rv_ani_listing_left.setItemAnimator(new DefaultItemAnimator());
        rv_ani_listing_left.setAdapter(aniListingAdapterLeft);

        // Collapses/expands the header and keeps the right list in step with the left one
        rv_ani_listing_left.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Say the header is 120px: scrolls of 50 then 80 give a total of 130, which is
                // above 120, so the header hides; returning to the top resets the total to 0 and
                // shows it again.
                mTotalScrolled = mTotalScrolled + dy;
                Log.d("mTotalScrolled", dy + "=" + mTotalScrolled);
                // The else branch also runs when the total is 0, so the header reappears whenever
                // the accumulated scroll cancels out.
                if (mTotalScrolled != 0 && !isRVonTopLeft()) {
                    if (mTotalScrolled > note_logo_height_valueInPixels) {
                        gotoUp();
                    }
                } else {
                    mTotalScrolled = 0;
                    gotoDown();
                }


                if (!channelScrolling) {
                    programScrolling = true;
                    rv_ani_listing_right.scrollBy(dx, dy);
                    programScrolling = false;
                }
            }
        });
    }

    /**
     * True only when item 0 is the first visible item and its top edge sits exactly at 0; any
     * partial scroll gives false.
     */
    private boolean isRVonTop() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_ani_listing_right.getLayoutManager();
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisible == 0) {
            int toY = rv_ani_listing_right.getChildAt(0).getTop();
            Log.d("toY", firstVisible + "=" + toY);
            if (toY == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isRVonTop, but on the left list, which is the one driving the header.
     */
    private boolean isRVonTopLeft() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_ani_listing_left.getLayoutManager();
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisible == 0) {
            int toY = rv_ani_listing_left.getChildAt(0).getTop();
            Log.d("toY", firstVisible + "=" + toY);
            if (toY == 0) {
                return true;
            }
        }
        return false;
    }

    public void gotoUp() {
        if (!isUp) {
            isUp = true;

            Log.d("deltaY", "gotoUp");

            // ObjectAnimator finds setMarginTop on the helper through the "marginTop" property
            // name and calls it on each frame, moving the header's top margin from 0 to minus its
            // height over 100 ms.
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{0, -note_logo_height_valueInPixels});
            anim.setDuration(100);
            anim.start();
        }
    }

    public void gotoDown() {
        if (isUp) {
            isUp = false;

            Log.d("deltaY", "gotoDown");

            // Reverse of gotoUp: the margin goes from minus the header height back to 0.
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{-note_logo_height_valueInPixels, 0});
            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Wraps the header so ObjectAnimator has an int setter to call; each call rewrites the
     * header's layout params.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout header) {
            this.rl_header = header;
        }

        public void setMarginTop(int marginTop) {
            // The header's layout params must be MarginLayoutParams for this cast; setLayoutParams
            // makes the new margin take effect on the next layout pass.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = marginTop;
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + marginTop);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it closes with slide animations that run
     * the other way from those in onCreate.
     */
    public void gotoBack(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void getUsage() {

        // The filter button is greyed while loading and turned black again on every completion
        // path.
        filter_button.setTextColor(getResources().getColor(R.color.sub_heading));

        if (!req_status) {
            return;
        }
        req_status = false;

        rl_main.setVisibility(View.GONE);

        // The stored names default to "All scripts" and "Today"; they fill the titles, and the
        // time name also picks the date range.
        final String campaign_name = prefs.getString("prefs_filter_campaign_name_ani", "All scripts");
        final String filter_time_name = prefs.getString("prefs_filter_time_name_ani", "Today");

        tv_section_title.setText(campaign_name);
        tv_sub_title.setText(filter_time_name);

        (new Request_Manager(ANIActivity.this)).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object object) {
                String login_data_json = prefs.getString("prefs_login", null);

                String FromDate = getFilterStartDate(filter_time_name);
                String ToDate = getFilterEndDate(filter_time_name);

                // An empty string from getFilterStartDate or getFilterEndDate means no preset
                // range, so the stored start and end dates are used, falling back to
                // getTodayStartDate with offsets -1 and 0.
                if (FromDate.equalsIgnoreCase("")) {
                    FromDate = prefs.getString("prefs_filter_time_start_ani", getTodayStartDate(-1));
                }
                if (ToDate.equalsIgnoreCase("")) {
                    ToDate = prefs.getString("prefs_filter_time_end_ani", getTodayStartDate(0));
                }
                try {
                    // A stored login that cannot be parsed, or one without a Token key, ends in
                    // processFail, which resets the same state as an HTTP failure.
                    JSONObject login_data = new JSONObject(login_data_json);
                    if (login_data.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", login_data.getString("Token"));
                        params.put("FromDate", "" + FromDate);
                        params.put("ToDate", "" + ToDate);

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

                        Log.d("params", "FromDate=" + FromDate + ", ToDate=" + ToDate);

                        // Sends Token, FromDate and ToDate as a form-encoded POST to the leads
                        // endpoint.
                        client.post(AppConstants.leads, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                req_status = true;

                                filter_button.setTextColor(getResources().getColor(R.color.black));

                                hideLoading();
                                // Decodes the body with the platform default charset.
                                String data = new String(bytes);
                                Log.d("onSuccess", "=" + data);

                                parseResponse(data);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                req_status = true;

                                filter_button.setTextColor(getResources().getColor(R.color.black));

                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    } else {
                        processFail(null);
                    }
                } catch (Exception e) {
                    processFail(null);
                }
            }

            @Override
            public void processFail(Object object) {
                req_status = true;

                filter_button.setTextColor(getResources().getColor(R.color.black));

                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }

    private void parseResponse(String data) {
        try {
            // The campaign id is stored as a string, and "-1" means all campaigns; a non-numeric
            // value throws before the list is cleared, so the old rows stay.
            int filter_campaign_id = Integer.parseInt(prefs.getString("prefs_filter_campaign_id_ani", "-1"));
            if (filter_campaign_id == -1) {
                isAllCampaign = true;
            } else {
                isAllCampaign = false;
            }
            // If parsing fails partway, the list is left half filled, the adapters are not
            // notified and rl_main stays hidden.
            reportsANIArrayList.clear();

            // Expects a JSON array of objects, each with a PhoneCalls array; only the first call
            // is read, and an empty PhoneCalls array throws and aborts the whole parse.
            JSONArray results = new JSONArray(data);
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultJS = results.getJSONObject(i);

                JSONArray phoneCalls = resultJS.getJSONArray("PhoneCalls");
                JSONObject phoneCall = phoneCalls.getJSONObject(0);

                ReportsANI reportsANI = new ReportsANI();
                reportsANI.setCreated(phoneCall.getString("Created"));
                reportsANI.setDID(phoneCall.getString("DID"));
                reportsANI.setCallResult(phoneCall.getString("CallResult"));
                reportsANI.setANI(phoneCall.getString("ANI"));

                // CampaignID is read only when a specific campaign is selected, so it is not
                // required in the all-campaigns case.
                if (isAllCampaign) {
                    reportsANIArrayList.add(reportsANI);
                } else {
                    int CampaignID = resultJS.getInt("CampaignID");
                    if (CampaignID == filter_campaign_id) {
                        reportsANIArrayList.add(reportsANI);
                    }
                }
            }
            // Both adapters need notifying because they read the same list.
            aniListingAdapterLeft.notifyDataSetChanged();
            aniListingAdapterRight.notifyDataSetChanged();

            Log.d("onSuccess", "=" + reportsANIArrayList.size());
            // rl_main was hidden at the start of getUsage and is shown again only after a full,
            // successful parse.
            rl_main.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            showMessage("Could not receive Response.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 45 is the request code used in gotoFilters; a cancelled filter screen leaves the current
        // data as it is.
        if (requestCode == 45) {
            if (resultCode == RESULT_OK) {
                showLoading();
                getUsage();
            }
        }
    }

    public void gotoFilters(View v) {
        // Ignored while a request is running, the same guard getUsage uses.
        if (!req_status) {
            return;
        }
        Intent intent = new Intent(ANIActivity.this, FiltersActivity.class);
        // Passes the caller's name to FiltersActivity under the prefs_filter_from extra.
        intent.putExtra("prefs_filter_from", "ANIActivity");
        startActivityForResult(intent, 45);
    }
}
