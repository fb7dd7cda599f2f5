/*
 * Shows the closed-hour periods of one department location, picked by an index into the app-wide
 * location list, and lets the user delete entries or open the add screen. onCreate reads the
 * index, sets the title and calls getLocations, which verifies the token, posts to the
 * closed-hours endpoint and hands the reply to showResponse to rebuild the rows. Scrolling past
 * the header height slides the header up through an ObjectAnimator, and pull-to-refresh slides it
 * back and fetches again. A delete goes from long-press to confirmation to okMessage to
 * deleteClosingTime, which fetches the list again once the server replies.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClosedTimesActivity extends SideMenu {

    CustomScrollView customScrollView;
    /**
     * Holds the latest scroll offset from the observer and is reset to 0 when a pull-to-refresh
     * starts.
     */
    private int mTotalScrolled = 0;
    RelativeLayout rl_header;
    /**
     * Header height in pixels, used both as the scroll threshold for collapsing and as the
     * distance the header slides; getDimension returns a float, so the cast drops any fraction.
     */
    int note_logo_height_valueInPixels;
    /**
     * Tracks whether the header is collapsed, so each slide animation runs once per change instead
     * of on every scroll event.
     */
    boolean is_up = false;
    /**
     * Position in AppController's location list; stays 0 when the launching intent carries no
     * "selected_index" extra.
     */
    int selected_index = 0;
    TextView tv_section_title;
    LinearLayout ll_contents;
    Animation anim_zoom_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_closed_times);
        rl_selected = (RelativeLayout) findViewById(R.id.rl_locations);
        initDrawerLayout();
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        ll_contents = (LinearLayout) findViewById(R.id.ll_contents);
        // A missing or unreadable extra is only logged, and the screen falls back to index 0.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("selected_index")) {
                selected_index = bundle.getInt("selected_index");
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }
        DepartmentLocation departmentLocation = AppController.getInstance().departmentLocationArrayList.get(selected_index);
        tv_section_title.setText("" + departmentLocation.getLocationName());
        // The loading indicator is hidden again in the request's success or failure callbacks.
        showLoading();
        getLocations();
        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int scrollY) {

                mTotalScrolled = scrollY;

                // The header collapses once scrollY passes the height and expands only when
                // scrolling reaches exactly 0; with a height of 120, scrolling to 121 collapses
                // it, scrolling back to 50 leaves it collapsed, and only 0 restores it.
                if (scrollY == 0 && is_up) {
                    is_up = false;
                    gotoDown();
                } else if (scrollY > note_logo_height_valueInPixels && !is_up) {
                    is_up = true;
                    gotoUp();
                }
            }
        });

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
    }

    PtrClassicFrameLayout ptrFrame;

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh starts with the content at the top, so the header is expanded first to
            // keep is_up in step with what is shown.
            mTotalScrolled = 0;
            if (is_up) {
                is_up = false;
                gotoDown();
            }
            getLocations();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Allows the pull gesture only when the content cannot scroll further up.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * Animates the top margin from 0 to minus the header height over 100 ms; it always starts from
     * 0, so gotoDown is its only reverse.
     */
    public void gotoUp() {
        ObjectAnimator animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        animator.setDuration(100);
        animator.start();
    }

    public void gotoDown() {
        ObjectAnimator animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
        animator.setDuration(100);
        animator.start();
    }

    // Target for the "marginTop" property animated by ObjectAnimator.
    private class RelativeLayoutAnimatorHelper {

        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * ObjectAnimator finds this setter by reflection from the property name "marginTop", so it
         * must keep this name and stay public; the header's layout params must be
         * MarginLayoutParams or the cast throws, and setting them again triggers the relayout.
         */
        public void setMarginTop(int topMargin) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            mlp.topMargin = topMargin;
            rl_header.setLayoutParams(mlp);
            Log.d("topMargin", "=" + topMargin);
        }
    }

    public void gotoBack(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Runs token verification first; only on success does it read the stored login JSON and post
     * Token and LocationID, with every failure path hiding the loader and ending the
     * pull-to-refresh.
     */
    private void getLocations() {
        Request_Manager request = new Request_Manager(this);
        request.tokenVerification(new Request_Response() {
            @Override

            public void processSuccessful(Object obj_success) {

                // A missing or malformed stored login throws inside the try below, and then no
                // request is sent.
                String str_reponse_login = prefs.getString("prefs_login", null);

                try {

                    // The location is looked up again on each call, so refreshes and reloads use
                    // the current selected_index.
                    DepartmentLocation departmentLocation = AppController.getInstance().departmentLocationArrayList.get(selected_index);

                    JSONObject jsonObject_login = new JSONObject(str_reponse_login);
                    if (jsonObject_login.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject_login.getString("Token"));
                        params.put("LocationID", departmentLocation.getLocationID() + "");
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.closedhours, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                String responce = new String(responseBody);
                                Log.d("onSuccess", "=" + responce);
                                // Ends the pull-to-refresh animation before the rows are rebuilt.
                                ptrFrame.refreshComplete();
                                showResponse(responce);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                                ptrFrame.refreshComplete();
                            }
                        });
                    }


                } catch (Exception e) {

                }

            }

            @Override
            public void processFail(Object objfail) {
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 45 is the request code used by gotoAddClosedTimes, so a successful add reloads the list.
        if (requestCode == 45 && resultCode == RESULT_OK) {
            showLoading();
            getLocations();
        }
    }


    /**
     * Expects a JSON array of objects with ClosedDate, FromTime, ToTime and ID, and builds one
     * inflated row per entry.
     */
    private void showResponse(String response) {
        anim_zoom_out = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        try {
            JSONArray jsonArray = new JSONArray(response);
            // The array is parsed before the old rows are cleared, so a reply that is not a JSON
            // array leaves the current rows on screen.
            ll_contents.removeAllViewsInLayout();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                RelativeLayout row = (RelativeLayout) layoutInflater.inflate(R.layout.row_closed_times, null);
                TextView tv_date_time;
                tv_date_time = (TextView) row.findViewById(R.id.tv_date_time);
                // The row reads "<ClosedDate>, <FromTime> - <ToTime>"; a missing key throws, which
                // stops the loop and keeps the rows already added.
                tv_date_time.setText(jsonObject.getString("ClosedDate") + ", " + jsonObject.getString("FromTime") + " - " + jsonObject.getString("ToTime"));

                RelativeLayout rl_use_row = (RelativeLayout) row.findViewById(R.id.rl_);
                rl_use_row.setTag("" + i);

                final LinearLayout ll_appointment_long_press = (LinearLayout) row.findViewById(R.id.ll_appointment_long_press);
                ll_appointment_long_press.setVisibility(View.GONE);
                rl_use_row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Hides the panel opened on another row, so only one row's action panel
                        // shows at a time.
                        if (pre_ll_appointment_long_press != null && pre_ll_appointment_long_press != ll_appointment_long_press) {
                            pre_ll_appointment_long_press.setVisibility(View.GONE);
                        }
                        ll_appointment_long_press.setVisibility(View.VISIBLE);
                        ll_appointment_long_press.startAnimation(anim_zoom_out);
                        pre_ll_appointment_long_press = ll_appointment_long_press;
                        return true;
                    }
                });
                rl_use_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAppointment(v);

                    }
                });

                RelativeLayout view_delete = (RelativeLayout) row.findViewById(R.id.view_delete);
                // The delete button carries the server ID of its entry, which the confirmation
                // passes on to okMessage.
                view_delete.setTag(jsonObject.getString("ID"));
                view_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ID is set as the tag on what the confirmation returns, which
                        // okMessage reads back through the clicked view's tag.
                        showMessageWithSelection("Are you sure?").setTag(v.getTag().toString());
                        hideAppointment(v);
                    }
                });
                // The same listener is set again on each pass, so only the last one matters;
                // returning false lets the touch go on to scrolling.
                ll_contents.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideAppointment(v);
                        return false;
                    }
                });
                ll_contents.addView(row);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel opened most recently, which is the one hideAppointment hides on a tap or touch.
     */
    private LinearLayout pre_ll_appointment_long_press = null;

    public void hideAppointment(View v) {
        if (pre_ll_appointment_long_press != null) {
            pre_ll_appointment_long_press.setVisibility(View.GONE);
        }
    }

    @Override
    public void okMessage(View v) {
        final String id = v.getTag().toString();
        // A tag of "0" skips the delete, and the base handler is called in both cases.
        if (!id.equalsIgnoreCase("0")) {
            deleteClosingTime(id);
        }
        super.okMessage(v);
    }

    private void deleteClosingTime(final String id) {
        showLoading();
        Request_Manager request = new Request_Manager(this);
        request.tokenVerification(new Request_Response() {
            @Override

            public void processSuccessful(Object obj_success) {

                String str_reponse_login = prefs.getString("prefs_login", null);

                try {

                    JSONObject jsonObject_login = new JSONObject(str_reponse_login);
                    if (jsonObject_login.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject_login.getString("Token"));
                        // The generic delete endpoint takes the table name together with the row
                        // ID.
                        params.put("Table", "closedhours");
                        params.put("ID", id);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.delete, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                String responce = new String(responseBody);
                                Log.d("onSuccess", "=" + responce);
                                // After a successful delete the loader is shown again and the list
                                // is fetched again, so the removed row disappears.
                                showLoading();
                                getLocations();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void processFail(Object objfail) {
                hideLoading();
                showMessage("Could not receive Response.");

            }
        });
    }

    /**
     * Passes the same index, so the add screen works on this location, and waits for a result
     * under code 45.
     */
    public void gotoAddClosedTimes(View v) {
        Intent intent = new Intent(this, AddClosedTimesActivity.class);
        intent.putExtra("selected_index", selected_index);
        startActivityForResult(intent, 45);
    }

}
