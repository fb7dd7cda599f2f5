/*
 * Shows the FAQ entries of one campaign in a list whose header slides up while scrolling, and lets
 * the user pull to refresh, add, edit and delete entries. onCreate reads which campaign was
 * picked, sets up the header and the list, and starts the first load. getFAQ verifies the token,
 * posts the campaign ID and hands the reply to parseResponse, which refills the shared
 * faqArrayList and updates the adapter. Adding, editing and deleting all end by calling getFAQ
 * again: the first two through a result with request code 45, delete directly once the server
 * answers.
 */
package com.obbevik.com.section_faq;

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
import com.obbevik.com.adapter.FAQListingAdapter;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.model.FAQ;
import com.obbevik.com.section_status.AddStatusActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQListingActivity extends SideMenu {

    private RecyclerView rv_status_listing;
    private FAQListingAdapter faqListingAdapter;
    /**
     * Position in AppController's campaignFilterArrayList of the chosen campaign; it stays 0 when
     * the starting intent carries no "selected_index" extra.
     */
    int selected_index;
    RelativeLayout rl_header;
    /**
     * True while the header is pushed up; gotoUp and gotoDown check it so each scroll event does
     * not restart the same animation.
     */
    boolean isUp = false;
    /**
     * How far in pixels the header moves up, and also how far the list must scroll before the
     * header moves.
     */
    int note_logo_height_valueInPixels;
    /**
     * Running sum of vertical scroll deltas; it is reset to 0 when a pull-to-refresh starts.
     */
    private int mTotalScrolled = 0;
    PtrClassicFrameLayout ptrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        this.setContentView(R.layout.activity_faq_listing);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("selected_index")) {
                    selected_index = extras.getInt("selected_index");
                }
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        // Runs after selected_index is read, because the Status and OnCall headers show the
        // campaign name at that index.
        selectSection();

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        initDrawerLayout();

        showLoading();
        getFAQ();

        rv_status_listing = (RecyclerView) findViewById(R.id.rv_status_listing);

        faqListingAdapter = new FAQListingAdapter(this, AppController.getInstance().faqArrayList, selected_index);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_status_listing.setLayoutManager(mLayoutManager);
        rv_status_listing.setItemAnimator(new DefaultItemAnimator());
        rv_status_listing.setAdapter(faqListingAdapter);


        // With a header height of 120 px, scrolling down to a total of 130 calls gotoUp. Anywhere
        // between 1 and 120 the header stays as it is. Returning to 0, or the list's first row
        // sitting flush at the top, calls gotoDown.
        rv_status_listing.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mTotalScrolled += dy;
                Log.d("mTotalScrolled", dy + "=" + mTotalScrolled);
                if (mTotalScrolled == 0 || isRVonTop()) {
                    gotoDown();

                } else {
                    if (mTotalScrolled > note_logo_height_valueInPixels) {
                        gotoUp();
                    }
                }
            }
        });

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);

    }

    /**
     * Pull-to-refresh callbacks: a pull is allowed only when the content can be pulled down.
     * Starting a refresh shows the header again and reloads the list.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            mTotalScrolled = 0;
            gotoDown();
            getFAQ();
        }
    };

    /**
     * Counts the list as at the top only when item 0 is the first visible item and its view's top
     * edge is exactly at y = 0; a partly scrolled first row gives false.
     */
    private boolean isRVonTop() {

        LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv_status_listing.getLayoutManager();
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        int toY = 0;
        if (firstVisiblePosition == 0) {
            toY = rv_status_listing.getChildAt(0).getTop();
            Log.d("toY", firstVisiblePosition + "=" + toY);
            if (toY == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The clicked row's tag holds its list position as text, so the position is parsed and passed
     * on as "selected_index". Request code 45 makes onActivityResult reload after a successful
     * edit.
     */
    public void gotoUpdateFAQ(View view) {
        Intent intent = new Intent(this, UpdateFAQActivity.class);
        intent.putExtra("selected_index", Integer.parseInt(view.getTag().toString()));
        startActivityForResult(intent, 45);
    }


    /**
     * Sets the header logo and titles and assigns rl_selected the side menu row for the current
     * campaign_section. Any other section value leaves all of them unchanged.
     */
    private void selectSection() {

        ImageView section_logo = (ImageView) findViewById(R.id.section_logo);
        TextView tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        TextView tv_section_sub_title = (TextView) findViewById(R.id.tv_section_sub_title);

        if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")) {

            rl_selected = (RelativeLayout) findViewById(R.id.rl_status);
            section_logo.setImageResource(R.drawable.status_icon);
            tv_section_title.setText("Agent alert");
            tv_section_sub_title.setText(AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignName());

        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("FAQ")) {
            rl_selected = (RelativeLayout) findViewById(R.id.rl_faq);
            section_logo.setImageResource(R.drawable.side_menu_faq);
            tv_section_title.setText("FAQ");
            tv_section_sub_title.setText("Active scripts");
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")) {

            rl_selected = (RelativeLayout) findViewById(R.id.rl_on_call);
            section_logo.setImageResource(R.drawable.side_menu_on_call);
            tv_section_title.setText("Emergency OnCall");
            tv_section_sub_title.setText(AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignName());

        }
    }

    /**
     * Animates the header's top margin from 0 to minus its height over 100 ms, moving it out of
     * view.
     */
    public void gotoUp() {
        if (!isUp) {

            isUp = true;

            Log.d("deltaY", "gotoUp");
            RelativeLayoutAnimatorHelper relativeLayoutAnimatorHelper = new RelativeLayoutAnimatorHelper(rl_header);
            // ObjectAnimator drives the helper's setMarginTop through the property name
            // "marginTop", so that setter's name must match.
            ObjectAnimator anim = ObjectAnimator.ofInt(relativeLayoutAnimatorHelper, "marginTop", 0, -note_logo_height_valueInPixels);
            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Reverses gotoUp, animating the top margin from minus the header height back to 0; it does
     * nothing if the header is already down.
     */
    public void gotoDown() {
        if (isUp) {
            isUp = false;

            Log.d("deltaY", "gotoDown");
            RelativeLayoutAnimatorHelper relativeLayoutAnimatorHelper = new RelativeLayoutAnimatorHelper(rl_header);
            ObjectAnimator anim = ObjectAnimator.ofInt(relativeLayoutAnimatorHelper, "marginTop", -note_logo_height_valueInPixels, 0);
            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Its for animation of changing header top margin
     */
    private class RelativeLayoutAnimatorHelper {

        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * Called on each animation frame; setting the layout params again makes the new margin
         * take effect.
         */
        public void setMarginTop(int margin) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = margin;
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + margin);
        }
    }

    /**
     * Closes the screen with the reverse slide transition.
     */
    public void gotoBack(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The request is sent only after tokenVerification succeeds, and only if the login JSON stored
     * under "prefs_login" has a "Token" key. Both the success and failure handlers call
     * refreshComplete to end a running pull-to-refresh.
     */
    private void getFAQ() {

        Request_Manager request_manager = new Request_Manager(this);
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object object) {
                String loginPrefs = prefs.getString("prefs_login", null);
                try {
                    JSONObject login_result = new JSONObject(loginPrefs);
                    if (login_result.has("Token")) {
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("Token", login_result.getString("Token"));
                        // Sends the ID of the campaign at selected_index, so the list only shows
                        // that campaign's FAQs.
                        requestParams.put("CampaignID", AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignID());

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.faqs, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                                hideLoading();

                                String response = new String(bytes);
                                Log.d("onSuccess", "=" + response);

                                // The reply body is decoded with the platform default charset
                                // before it is parsed.
                                parseResponse(response);

                                ptrFrame.refreshComplete();

                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                hideLoading();
                                showMessage("Could not receive Response.");

                                ptrFrame.refreshComplete();
                            }
                        });
                    }
                } catch (Exception e) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                    ptrFrame.refreshComplete();
                }
            }

            @Override
            public void processFail(Object object) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }

    /**
     * Expects a JSON array of objects that each have ID, Request, Response and Priority. A
     * non-empty array replaces faqArrayList in server order, and an empty array clears it.
     */
    private void parseResponse(String faq_response) {
        try {
            JSONArray jsonArray = new JSONArray(faq_response);
            JSONObject result;
            if (jsonArray.length() > 0) {

                // The list is cleared before any entry is read. A parse error partway through
                // therefore leaves only the entries read so far, and the catch block still
                // refreshes the adapter with them.
                AppController.getInstance().faqArrayList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {

                    result = jsonArray.getJSONObject(i);
                    FAQ faq = new FAQ();
                    faq.setID(result.getInt("ID"));
                    faq.setRequest(result.getString("Request"));
                    faq.setResponse(result.getString("Response"));
                    faq.setPriority(result.getInt("Priority"));

                    AppController.getInstance().faqArrayList.add(faq);

                }

                // faqListingAdapter was built in onCreate on this same faqArrayList, so notifying
                // it redraws the rows from the new contents.
                faqListingAdapter.notifyDataSetChanged();

            } else {
                AppController.getInstance().faqArrayList.clear();
                faqListingAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.d("Error", "response");
            faqListingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the add screen that matches campaign_section, passing the campaign index. Request code
     * 45 makes onActivityResult reload afterwards. For OnCall nothing is opened.
     */
    public void gotoAddStatus(View view) {

        if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")) {
            Intent intent = new Intent(this, AddStatusActivity.class);
            intent.putExtra("selected_index", selected_index);
            startActivityForResult(intent, 45);
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("FAQ")) {
            Intent intent = new Intent(this, AddFAQActivity.class);
            intent.putExtra("selected_index", selected_index);
            startActivityForResult(intent, 45);
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")) {

        }
    }

    /**
     * Stores the clicked row's position, taken from its tag, on the confirmation dialog, where
     * okMessage reads it back.
     */
    public void deleteFAQ(View view) {
        showMessageWithSelection("Are you sure?").setTag(view.getTag().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when a screen started with request code 45 (add or edit) returns RESULT_OK.
        if (requestCode == 45 && resultCode == Activity.RESULT_OK) {
            showLoading();
            getFAQ();
        }
    }

    @Override
    public void okMessage(View selectedIndex) {
        // Only the OK of the "Are you sure?" confirmation deletes; a plain message's OK just closes.
        if (selectedIndex.getId() == R.id.ib_ok_button_) {
            showLoading();
            // The dialog tag is the row position, not the FAQ ID. The ID is looked up in
            // faqArrayList once the token check succeeds.
            final int index = Integer.parseInt(selectedIndex.getTag().toString());
            Request_Manager request_manager = new Request_Manager(this);
            request_manager.tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object object) {
                    deleteFAQ(AppController.getInstance().faqArrayList.get(index).getID());
                }

                @Override
                public void processFail(Object object) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });
        }

        // Reached for every OK press, whether or not a delete was started.
        super.okMessage(selectedIndex);
    }

    /**
     * Posts the token, the table name "faq" and the record ID to the delete endpoint. Nothing is
     * sent if the stored login has no "Token" key.
     */
    private void deleteFAQ(int ID) {

        String loginPrefs = prefs.getString("prefs_login", null);
        try {
            JSONObject login_result = new JSONObject(loginPrefs);
            if (login_result.has("Token")) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("Token", login_result.getString("Token"));
                requestParams.put("Table", "faq");
                requestParams.put("ID", "" + ID);

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                client.post(AppConstants.delete, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        hideLoading();
                        String response = new String(bytes);
                        Log.d("onSuccess", "=" + response);
                        // Calls hideAll on the adapter, then shows the loading indicator again and
                        // reloads, so the deleted entry leaves the list through a fresh fetch.
                        faqListingAdapter.hideAll();
                        showLoading();
                        getFAQ();

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * Calls hideAll on the adapter.
     */
    public void hideSelection(View view) {
        faqListingAdapter.hideAll();
    }
}
