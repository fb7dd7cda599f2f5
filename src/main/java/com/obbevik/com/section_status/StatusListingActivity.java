/*
 * Shows a pull-to-refresh list of call statuses for one campaign, chosen by an index passed in the
 * launching intent. getStatus verifies the token, posts the token and campaign ID, and hands the
 * JSON array to parseResponse. parseResponse refills the app-wide callStatusArrayList, which the
 * adapter reads directly, keeping only entries whose type matches the current section. Scrolling
 * the list slides the header out of view by animating its top margin, and pulling down restores it
 * and reloads. Add, detail and delete actions each end by calling getStatus again so the list
 * reflects server changes.
 */
package com.obbevik.com.section_status;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.adapter.StatusListingAdapter;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.model.CallStatus;
import com.obbevik.com.section_on_call.AddOnCallStatusActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusListingActivity extends SideMenu {

    /**
     * Rows come from AppController's shared callStatusArrayList, so any code that mutates that
     * list must call notifyDataSetChanged on statusListingAdapter afterwards.
     */
    private RecyclerView rv_status_listing;

    private StatusListingAdapter statusListingAdapter;

    /**
     * Index into AppController's campaignFilterArrayList; it stays 0 when the intent carries no
     * "selected_index" extra, so that list must hold at least one campaign for the Status and
     * OnCall sections.
     */
    int selected_index;

    RelativeLayout rl_header;

    /**
     * Distance in pixels the header slides up; it is both the animation offset and the scroll
     * threshold for hiding the header.
     */
    int note_logo_height_valueInPixels;

    PtrClassicFrameLayout ptrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_status_listing);

        try {
            // A failure while reading extras is only logged, leaving selected_index at its default
            // of 0.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("selected_index")) {
                    selected_index = extras.getInt("selected_index");
                }
            }
        } catch (Exception err) {
            Log.d("Error", "" + err.getMessage());
        }

        // Runs after selected_index is read, because the Status and OnCall titles look up the
        // campaign name at that index.
        selectSection();
        initDrawerLayout();

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        // getDimension returns pixels as a float, and the cast truncates it, for example 120.75
        // becomes 120.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        showLoading();
        getStatus();

        rv_status_listing = (RecyclerView) findViewById(R.id.rv_status_listing);
        // Emptied before the adapter is attached so that statuses from a previously viewed
        // campaign are not shown while the new request is pending.
        AppController.getInstance().callStatusArrayList.clear();
        statusListingAdapter = new StatusListingAdapter(this, AppController.getInstance().callStatusArrayList,
                selected_index);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext());
        rv_status_listing.setLayoutManager(manager);
        rv_status_listing.setItemAnimator(new DefaultItemAnimator());
        rv_status_listing.setAdapter(statusListingAdapter);

        rv_status_listing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so the
                // running sum approximates the list's scroll offset.
                mTotalScrolled += dy;
                Log.d("mTotalScrolled", "" + dy + "=" + mTotalScrolled);

                // Being at the top always restores the header. The second check catches cases
                // where the running sum has not returned to exactly zero. Between the top and the
                // threshold, the header stays in whatever state it was already in.
                if (mTotalScrolled == 0 || isRVonTop()) {
                    gotoDown();
                } else {
                    // Example with a 120 px header: scroll events of 50 and 80 give a sum of 130,
                    // which exceeds 120 and hides the header; after 50 alone nothing changes.
                    if (mTotalScrolled > note_logo_height_valueInPixels) {
                        // scrolled past the header height: slide the header up.
                        gotoUp();
                    }
                }
            }
        });

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
    }

    /**
     * True only when item 0 is the first visible item and its top edge is at y 0. Once item 0 has
     * scrolled partly off screen, getTop is negative and the result is false.
     */
    private boolean isRVonTop() {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv_status_listing.getLayoutManager();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int toY = 0;

        if (firstVisibleItemPosition == 0) {
            // Child 0 is the first attached view, which is item 0 here because of the position
            // check above.
            View firstVisibleView = rv_status_listing.getChildAt(0);
            toY = firstVisibleView.getTop();
            Log.d("toY", "" + firstVisibleItemPosition + "=" + toY);
            return (toY == 0);
        }
        return false;
    }

    private void selectSection() {

        ImageView section_logo = (ImageView) findViewById(R.id.section_logo);
        TextView tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        TextView tv_section_sub_title = (TextView) findViewById(R.id.tv_section_sub_title);

        // Section names are compared ignoring case. A value matching none of the three branches
        // leaves the logo, titles and rl_selected unchanged.
        if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")) {
            rl_selected = (RelativeLayout) findViewById(R.id.rl_status);
            section_logo.setImageResource(R.drawable.status_icon);
            tv_section_title.setText("Agent alert");
            tv_section_sub_title.setText(AppController.getInstance().campaignFilterArrayList.get(selected_index)
                    .getCampaignName());
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("FAQ")) {
            rl_selected = (RelativeLayout) findViewById(R.id.rl_faq);
            section_logo.setImageResource(R.drawable.side_menu_faq);
            tv_section_title.setText("FAQ");
            tv_section_sub_title.setText("Active Campaigns");
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")) {
            rl_selected = (RelativeLayout) findViewById(R.id.rl_on_call);
            section_logo.setImageResource(R.drawable.side_menu_on_call);
            tv_section_title.setText("Emergency OnCall");
            tv_section_sub_title.setText(AppController.getInstance().campaignFilterArrayList.get(selected_index)
                    .getCampaignName());
        }
    }

    /**
     * Tracks whether the header is currently hidden, so that gotoUp and gotoDown start an
     * animation only on a real change rather than on every scroll event.
     */
    boolean isUp = false;

    private int mTotalScrolled = 0;

    /**
     * Animates the header's top margin from 0 to minus the header height over 100 ms, moving the
     * header above the top edge.
     */
    public void gotoUp() {
        if (!isUp) {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            ObjectAnimator animator;
            animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop",
                    new int[] { 0, -note_logo_height_valueInPixels });
            animator.setDuration(100);
            animator.start();
        }
    }

    /**
     * Reverse of gotoUp: animates the margin from minus the header height back to 0.
     */
    public void gotoDown() {
        if (isUp) {
            isUp = false;
            Log.d("deltaY", "gotoDown");
            ObjectAnimator animator;
            animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[] {
                    -note_logo_height_valueInPixels, 0 });
            animator.setDuration(100);
            animator.start();
        }
    }

    /**
     * Gives ObjectAnimator a target with a setMarginTop method, which it finds from the property
     * name "marginTop". Renaming the method breaks both animations.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout container) {
            rl_header = container;
        }

        public void setMarginTop(int marginTop) {
            // The margin is written back through setLayoutParams so that the changed top margin
            // triggers a new layout on each animation frame.
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            lp.topMargin = marginTop;
            rl_header.setLayoutParams(lp);
            Log.d("topMargin", "=" + marginTop);
        }
    }

    /**
     * Plays the reverse of the slide used in onCreate while closing.
     */
    public void gotoBack(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Resets the scroll sum and shows the header, so that header state starts fresh for
            // the reloaded list.
            mTotalScrolled = 0;
            gotoDown();
            getStatus();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Lets a pull start only when the content cannot scroll further up, so pulling
            // mid-list scrolls rather than refreshes.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    // API to get call status listing
    private void getStatus() {
        Request_Manager request_manager = new Request_Manager(this);
        // The request is built only after token verification succeeds. Every failure path hides
        // the loading indicator and ends the pull-to-refresh animation so the UI does not stay
        // busy.
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {

                String pref_login = prefs.getString("prefs_login", null);
                try {
                    JSONObject loginObject = new JSONObject(pref_login);
                    // When the stored login has no Token key, no request is sent.
                    if (loginObject.has("Token")) {
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("Token", loginObject.getString("Token"));
                        requestParams.put("CampaignID", AppController.getInstance().campaignFilterArrayList
                                .get(selected_index).getCampaignID());
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.specials, requestParams, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();

                                // The body is decoded with the platform default charset before
                                // being parsed as a JSON array.
                                String response = new String(responseBody);
                                Log.d("onSuccess", "=" + response);
                                parseResponse(response);
                                ptrFrame.refreshComplete();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                hideLoading();
                                // The "-1" tag tells okMessage that this dialog is only a notice
                                // and must not trigger a delete.
                                showMessage("Could not receive Response.").setTag("-1");
                                ptrFrame.refreshComplete();
                            }
                        });
                    }
                } catch (Exception err) {
                    hideLoading();
                    showMessage("Could not receive Response.").setTag("-1");
                    ptrFrame.refreshComplete();
                }
            }

            @Override
            public void processFail(Object response) {
                hideLoading();
                showMessage("Could not receive Response.").setTag("-1");
                ptrFrame.refreshComplete();
            }
        });
    }

    private void parseResponse(String response) {
        try {
            // Expects a top-level JSON array; anything else throws and falls to the catch below.
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                AppController.getInstance().callStatusArrayList.clear();
                for (int statusCount = 0; statusCount < jsonArray.length(); statusCount++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(statusCount);

                    CallStatus callStatus = new CallStatus();
                    callStatus.setID(jsonObject.getInt("ID"));
                    callStatus.setNotes(jsonObject.getString("Notes"));
                    // An expiration with no space, such as a bare date, gets " 11:59:59 PM"
                    // appended so that it lasts until the end of that day. A value that already
                    // contains a time is kept as is.
                    if (jsonObject.getString("Expiration").split(" ").length > 1)
                        callStatus.setExpiration(jsonObject.getString("Expiration"));
                    else
                        callStatus.setExpiration(jsonObject.getString("Expiration") + " 11:59:59 PM");
                    String type = jsonObject.getString("Type");
                    callStatus.setType(type);

                    // Status keeps only "Global" entries and OnCall keeps only "On Call" entries.
                    // In any other section, such as FAQ, nothing is added and the list ends up
                    // empty.
                    if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")) {
                        if (type.equalsIgnoreCase("Global")) {
                            AppController.getInstance().callStatusArrayList.add(callStatus);
                        }
                    } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")) {
                        if (type.equalsIgnoreCase("On Call")) {
                            AppController.getInstance().callStatusArrayList.add(callStatus);
                        }
                    }
                }
                statusListingAdapter.notifyDataSetChanged();
            } else {
                AppController.getInstance().callStatusArrayList.clear();
                statusListingAdapter.notifyDataSetChanged();
            }
        } catch (Exception err_json) {
            Log.d("Error", "response");
            statusListingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Add screens use request code 45, the same code as the detail screen, so onActivityResult
     * reloads after either returns RESULT_OK. The FAQ section has no add screen.
     */
    public void gotoAddStatus(View view) {

        if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")) {
            Intent addIntent = new Intent(this, AddStatusActivity.class);
            addIntent.putExtra("selected_index", selected_index);
            startActivityForResult(addIntent, 45);

        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("FAQ")) {

        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")) {
            Intent addIntent = new Intent(this, AddOnCallStatusActivity.class);
            addIntent.putExtra("selected_index", selected_index);
            startActivityForResult(addIntent, 45);
        }
    }

    /**
     * The row's tag holds its list index as a string. Copying it onto the confirmation lets
     * okMessage know which status to delete.
     */
    public void deleteStatus(View view) {
        showMessageWithSelection("Are you sure?").setTag(view.getTag().toString());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when a child screen reports RESULT_OK. A cancelled child leaves the list
        // untouched.
        if (requestCode == 45 && resultCode == Activity.RESULT_OK) {
            showLoading();
            getStatus();
        }
    }

    public void gotoDetails(View view) {
        Intent detailIntent = new Intent(this, StatusDetailActivity.class);
        // Passes two indexes: the tapped row as "selected_index" and the campaign as
        // "_selected_index".
        detailIntent.putExtra("selected_index", Integer.parseInt(view.getTag().toString()));
        detailIntent.putExtra("_selected_index", selected_index);
        startActivityForResult(detailIntent, 45);
    }

    // API to delete call status
    @Override
    public void okMessage(View view) {
        // Any tag other than "-1" is parsed as an index into callStatusArrayList, which is read
        // only after token verification succeeds.
        if (!view.getTag().toString().equalsIgnoreCase("-1")) {
            showLoading();

            final int index = Integer.parseInt(view.getTag().toString());
            Request_Manager request_manager = new Request_Manager(this);
            request_manager.tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object response) {
                    deleteStatus(AppController.getInstance().callStatusArrayList.get(index).getID());
                }

                @Override
                public void processFail(Object response) {
                    hideLoading();
                    showMessage("Could not receive Response.").setTag("-1");
                }
            });
        }
        // Called for every tag, after the delete has been started but before it finishes.
        super.okMessage(view);
    }

    private void deleteStatus(int statusID) {
        String pref_login = prefs.getString("prefs_login", null);
        try {
            JSONObject loginObject = new JSONObject(pref_login);
            if (loginObject.has("Token")) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("Token", loginObject.getString("Token"));
                // Deleting is done by posting an update that marks the record in table "special"
                // as "Cancelled", keyed by the status ID.
                requestParams.put("Table", "special");
                requestParams.put("ID", "" + statusID);
                requestParams.put("Status", "Cancelled");

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                client.post(AppConstants.update, requestParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideLoading();

                        String response = new String(responseBody);
                        Log.d("onSuccess", "=" + response);
                        // After a successful update, loading is shown again and the list is
                        // reloaded, which removes the cancelled status when the server no longer
                        // returns it.
                        showLoading();
                        getStatus();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();
                        showMessage("Could not receive Response.").setTag("-1");
                    }
                });
            }
        } catch (Exception err) {
        }
    }

    /**
     * Delegates to the adapter's hideAll, which acts on its rows.
     */
    public void hideSelection(View view) {
        statusListingAdapter.hideAll();
    }
}
