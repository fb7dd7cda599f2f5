/*
 * Shows the campaign list for the section named by AppController.campaign_section, fetched from
 * the server and kept in AppController's shared campaignFilterArrayList, which the adapter reads
 * directly. onCreate sets up the section header, starts the request in getFilters, and binds the
 * RecyclerView to the shared list. When the reply arrives, parseResponse refills that list and
 * notifies the adapter. Scrolling and pull-to-refresh call gotoUp and gotoDown, which animate the
 * header's top margin through RelativeLayoutAnimatorHelper; isUp stops either animation from
 * running twice in a row. Tapping a row opens the section's next screen with the row index, and in
 * the Location_Email section an OK result from that screen closes this one with OK too.
 */
package com.obbevik.com.section_status;

import android.animation.ObjectAnimator;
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
import com.obbevik.com.adapter.CampaignListingAdapter;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.section_faq.FAQListingActivity;
import com.obbevik.com.section_locations.TextMessageSettingsActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignListingActivity extends SideMenu {

    RelativeLayout rl_header;
    /**
     * Height of the logo strip in pixels. It is both the scroll distance past which the header
     * hides and the distance the header moves.
     */
    int note_logo_height_valueInPixels;

    PtrClassicFrameLayout ptrFrame;

    /**
     * True while the header is shifted up. gotoUp and gotoDown test it so that each change
     * animates only once.
     */
    boolean isUp = false;

    private RecyclerView rv_status_listing;
    private CampaignListingAdapter campaignListingAdapter;
    /**
     * Profile position read from the "selected_index" extra in the Location_Email section. It is
     * forwarded to TextMessageSettingsActivity as "position".
     */
    int _index;
    /**
     * Running sum of vertical scroll deltas, reset to 0 when a refresh starts. For example, deltas
     * of 40 and then 50 give 90, and a later delta of -90 brings it back to 0.
     */
    private int mTotalScrolled = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_campaign_listing);
        // selectSection fills the header texts and sets the inherited rl_selected for the current
        // section before the drawer is set up.
        selectSection();
        initDrawerLayout();

        rl_header = findViewById(R.id.rl_header);
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        // The loader stays visible until one of the reply or error paths in getFilters hides it.
        showLoading();
        getFilters();

        rv_status_listing = findViewById(R.id.rv_status_listing);
        // The shared list is emptied before the adapter is bound, so campaigns left from an
        // earlier screen or section do not appear while the new request runs.
        AppController.getInstance().campaignFilterArrayList.clear();
        campaignListingAdapter = new CampaignListingAdapter(this, AppController.getInstance().campaignFilterArrayList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_status_listing.setLayoutManager(mLayoutManager);
        rv_status_listing.setItemAnimator(new DefaultItemAnimator());
        rv_status_listing.setAdapter(campaignListingAdapter);
        rv_status_listing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mTotalScrolled += dy;
                Log.d("mTotalScrolled", dy + "=" + mTotalScrolled);
                // Example with a logo height of 120 px: a sum of 150 hides the header. A sum
                // between 1 and 120 leaves it as it is. A sum of 0, or the list back at its very
                // top, brings the header down.
                if (mTotalScrolled != 0 && !isRVonTop()){
                    if (mTotalScrolled > note_logo_height_valueInPixels) {
                        gotoUp();
                    }
                }else {
                    gotoDown();
                }
            }
        });

        ptrFrame = findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
    }

    /**
     * Returns true only when item 0 is the first visible row and its top edge sits exactly at the
     * list's top. A first row that is partly scrolled away counts as not on top.
     */
    private boolean isRVonTop() {
        int firstVisible = ((LinearLayoutManager)
                rv_status_listing.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstVisible == 0) {
            int toY = rv_status_listing.getChildAt(0).getTop();
            Log.d("toY", firstVisible + "=" + toY);
            if (toY == 0)
                return true;
        }
        return false;
    }

    /**
     * Picks the icon, the titles and the highlighted side-menu row from campaign_section; a value
     * matching no branch leaves the layout defaults. Only Location_Email shows the back button and
     * reads selected_index, which arrives as a String extra and is parsed here. A missing extra
     * leaves _index at 0, and a non-numeric one is logged with _index still 0.
     */
    private void selectSection() {
        ImageView section_logo = findViewById(R.id.section_logo);
        TextView tv_section_title = findViewById(R.id.tv_section_title);
        TextView tv_section_sub_title = findViewById(R.id.tv_section_sub_title);

        if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")) {
            rl_selected = findViewById(R.id.rl_status);
            section_logo.setImageResource(R.drawable.status_icon);
            tv_section_title.setText("Agent alert");
            tv_section_sub_title.setText("Scripts");
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("FAQ")) {
            rl_selected = findViewById(R.id.rl_faq);
            section_logo.setImageResource(R.drawable.side_menu_faq);
            tv_section_title.setText("FAQ");
            tv_section_sub_title.setText("Active scripts");
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")) {
            rl_selected = findViewById(R.id.rl_on_call);
            section_logo.setImageResource(R.drawable.side_menu_on_call);
            tv_section_title.setText("Emergency OnCall");
            tv_section_sub_title.setText("Campaigns");
        }else if (AppController.getInstance().campaign_section.equalsIgnoreCase("Location_Email")){
            rl_selected = findViewById(R.id.rl_locations);
            section_logo.setImageResource(R.drawable.side_menu_locations);
            tv_section_title.setText("Profiles");
            tv_section_sub_title.setText("Scripts");
            TextView btn_back = findViewById(R.id.btn_back);
            btn_back.setVisibility(View.VISIBLE);

            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("selected_index")) {
                    _index = Integer.parseInt(extras.getString("selected_index"));
                }
            }catch (Exception e){
                Log.d("Error", ""+e.getMessage());
            }
        }
    }

    public void gotoBack(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each row view carries its list index as its tag, which is parsed and forwarded as
     * "selected_index". Status and OnCall open the same StatusListingActivity and differ only by
     * the campaign_section kept in AppController. Location_Email opens TextMessageSettingsActivity
     * for a result with request code 45, which onActivityResult handles.
     */
    public void gotoSelectNext(View v) {
        if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")){
            Intent intent = new Intent(this, StatusListingActivity.class);
            intent.putExtra("selected_index", Integer.parseInt(v.getTag().toString()));
            startActivity(intent);
        }else if (AppController.getInstance().campaign_section.equalsIgnoreCase("FAQ")){
            Intent intent = new Intent(this, FAQListingActivity.class);
            intent.putExtra("selected_index", Integer.parseInt(v.getTag().toString()));
            startActivity(intent);
        }else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")){
            Intent intent = new Intent(this, StatusListingActivity.class);
            intent.putExtra("selected_index", Integer.parseInt(v.getTag().toString()));
            startActivity(intent);
        }else if (AppController.getInstance().campaign_section.equalsIgnoreCase("Location_Email")){
            Intent intent = new Intent(this, TextMessageSettingsActivity.class);
            intent.putExtra("selected_index", Integer.parseInt(v.getTag().toString()));
            intent.putExtra("position", _index);
            startActivityForResult(intent, 45);
        }
    }

    /**
     * Animates rl_header's top margin from 0 to minus the logo height over 100 ms, which slides
     * the logo strip out of view. The animation always starts from 0, not from the current margin.
     */
    public void gotoUp() {
        if (!isUp) {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            ObjectAnimator translationY = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            translationY.setDuration(100);
            translationY.start();
        }
    }

    public void gotoDown() {
        if (isUp) {
            isUp = false;
            Log.d("deltaY", "gotoDown");
            ObjectAnimator translationY = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            translationY.setDuration(100);
            translationY.start();
        }
    }

    /**
     * Verifies the token through Request_Manager first, then posts the stored Token to
     * AppConstants.campaigns. Each reply or error path hides the loader and ends the
     * pull-to-refresh. If the stored login JSON has no Token key, no request is sent and both
     * indicators are left as they are.
     */
    private void getFilters() {
        Request_Manager requestManager = new Request_Manager(this);
        requestManager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object Response) {
                String login_response = prefs.getString("prefs_login", null);

                try {
                    // The login JSON is read from preferences. The request is sent only when it
                    // contains a "Token" key, and parse errors show the failure message.
                    JSONObject jsonObject = new JSONObject(login_response);
                    if (jsonObject.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.campaigns, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                hideLoading();
                                // The bytes are decoded with the platform's default charset.
                                String response = new String(bytes);
                                Log.d("onSuccess", "=" + response);
                                parseResponse(response);
                                // Ends the refresh indicator after parsing, on the first load as
                                // well as on pulls.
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
                } catch (Exception ignore) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                    ptrFrame.refreshComplete();
                }
            }

            @Override
            public void processFail(Object Response) {
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * Expects a JSON array of campaign objects, each with all six keys. A missing key or a
     * non-array body stops parsing at that point; the error is logged and the list shows the
     * campaigns read before it.
     */
    private void parseResponse(String json) {
        try {
            JSONArray response = new JSONArray(json);
            // An empty array also clears the list, so the screen shows no campaigns rather than
            // old ones.
            if (response.length() > 0) {
                // The list is cleared only after the body has parsed as an array, so a reply that
                // is not an array keeps the previous campaigns.
                AppController.getInstance().campaignFilterArrayList.clear();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject object = response.getJSONObject(i);
                    CampaignFilter campaignFilter = new CampaignFilter();

                    campaignFilter.setCampaignID(object.getInt("CampaignID"));
                    campaignFilter.setCampaignName(object.getString("CampaignName"));
                    campaignFilter.setCampaignType(object.getString("CampaignType"));
                    campaignFilter.setDescription(object.getString("Description"));
                    campaignFilter.setDID(object.getString("DID"));
                    campaignFilter.setTwilioNumber(object.getString("TwilioNumber"));

                    AppController.getInstance().campaignFilterArrayList.add(campaignFilter);
                }
                campaignListingAdapter.notifyDataSetChanged();
            } else {
                AppController.getInstance().campaignFilterArrayList.clear();
                campaignListingAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.d("Error", "response");
            // The adapter is still notified so that it matches whatever rows were added before the
            // error.
            campaignListingAdapter.notifyDataSetChanged();
        }
    }

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A refresh may start only when the content cannot scroll up any further.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Resets the scroll sum and shows the header again, so the reloaded list starts with
            // the logo strip visible.
            mTotalScrolled = 0;
            gotoDown();
            getFilters();
        }
    };

    // Target for ObjectAnimator's "marginTop" property.
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout target) {
            rl_header = target;
        }

        /**
         * ObjectAnimator finds this setter by reflection from the property name "marginTop" and
         * calls it on each frame. Reassigning the layout params makes the new margin take effect.
         * The cast requires rl_header's parent to give it MarginLayoutParams.
         */
        public void setMarginTop(int value) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = value;
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 45 comes from gotoSelectNext in the Location_Email branch. On OK, this
        // screen reports OK to its own caller and closes.
        if (requestCode == 45 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

}
