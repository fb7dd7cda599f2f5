/*
 * Shows one call lead, taken from AppController's shared call list at the "selected_index" extra,
 * and lets the user call, text, email, add the caller to contacts, change the status, add notes
 * and appointments, cancel appointments and play the call recording. After token verification,
 * getCallDetails posts the lead id, and showResponse stores the status, lead updates,
 * appointments, first phone call and fields before it redraws the current tab and the map pin. A
 * four-icon strip slides by margin animation and sets current_position, and selectedView maps that
 * position to one of four sections built into ll_bottom_section. Two nested custom scroll views
 * share position_child and net_sub, so the outer view stops at the second section and the inner
 * view takes over the drag. Child screens started for a result trigger a reload, and
 * isStatusUpdated decides whether going back reports RESULT_OK.
 */
package com.obbevik.com.section_calls;

import android.animation.ObjectAnimator;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.custom_views.WorkaroundMapFragment;
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.model.CallField;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.model.DepartmentLocationBusinessHours;
import com.obbevik.com.section_locations.LocationActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;
import com.obbevik.com.util.CircleTransform;
import com.obbevik.com.util.CommonMethods;
import com.obbevik.com.util.OnSwipeTouchListener;
import com.obbevik.com.util.Utilities;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses prefs, layoutInflater, the loading and message dialogs, okMessage and other helpers it
 * inherits rather than declares; this class adds the lead screen's data, tabs, map and playback on
 * top of them.
 */
public class CallsDetailActivity extends SideMenu
{
    private static final String LOG_TAG = "CallsDetailActivity";
    /**
     * True while the header is slid up by the logo height. gotoUp and gotoDown check it, so each
     * slide animates once instead of restarting on every scroll callback.
     */
    boolean is_up = false;
    /**
     * The entry of the shared call list at selected_index. It stays null when the activity starts
     * without that extra, and the action handlers test it before use.
     */
    CallDetail selectedCallDetail = null;
    ImageView iv_user_image_call_detail;
    TextView tv_name, tv_date_time, tv_phone_number, tv_status, tv_recording_time;
    ImageView iv_menu_1, iv_menu_2,iv_menu_3, iv_menu_4;
    /**
     * The container that every tab clears and refills with inflated rows.
     */
    LinearLayout ll_bottom_section;
    RelativeLayout rl_sliding_menu_main;
    LinearLayout ll_sliding_menu_content, ll_main;
    /**
     * Holds the scroll offset last reported by the inner scroll view, and is set back to 1 by
     * selectedView and by the outer observer when the inner view can scroll. While it is above 0,
     * ACTION_DOWN stops the outer view from intercepting; ACTION_UP turns a 1 into 0.
     */
    int position_child = 1;
    /**
     * current_position is the strip's left margin after the last move, compared with
     * getCenterPositionOf values to find the selected tab. move_distance is the margin change for
     * the next move: one step, unless howMuchMove has multiplied it.
     */
    int current_position, move_distance;
    /**
     * The margin the next strip animation starts from. moveLeft and moveRight update it together
     * with current_position, so each animation begins where the previous one ended.
     */
    int sliding_menu_main_width_h;

    RelativeLayout rl_header;
    /**
     * Height of the header's logo part. The header slides up by this much once the outer view has
     * scrolled past it.
     */
    int note_logo_height_valueInPixels;
    /**
     * sv_child is the inner scroll view holding the tab content; customScrollView is the outer one
     * that scrolls the first section away.
     */
    CustomScrollView sv_child;
    CustomScrollView customScrollView;
    private GoogleMap mMap;

    /**
     * Request codes for startActivityForResult. Of these four, only changeStatusResult is acted on
     * in onActivityResult, together with addANoteResult and addAppointmentResult declared further
     * down.
     */
    static final int sendSMSResult = 45;
    static final int sendEmailResult = 46;
    static final int changeStatusResult = 47;
    static final int sendDetailSMSResult = 48;

    /**
     * first_section_height is measured in onGlobalLayout and is the offset where the outer view is
     * pinned. selected_index stays -1 without the extra, and the screens that receive the index
     * are started only when it is set.
     */
    int first_section_height = 0, selected_index = -1;

    /**
     * ll_first_section scrolls away under the outer view; ll_second_section is resized in
     * onGlobalLayout to fill the space below.
     */
    LinearLayout ll_first_section, ll_second_section;

    /**
     * Read by gotoBack to choose RESULT_OK. It is set by a confirmed note or status change and by
     * onResume when no contact photo was found, and cleared when a note or status screen returns
     * any other result.
     */
    boolean isStatusUpdated = false;
    /**
     * Photo uri from the last contact lookup by phone number, or null when none was found;
     * onResume checks it.
     */
    Uri contact_image_uri = null;

    /**
     * JSON parts of the last lead response, kept so that showNotes, addAppointment, showRecordings
     * and the map callback can redraw without a new request. They are null until the first
     * response is parsed.
     */
    JSONArray leadUpdatesJsonArray = null;
    JSONObject phoneCallsJsonObject = null;
    JSONArray appointmentsJsonArray = null;
    /**
     * Null when no recording is loaded; gotoDownloadRecording treats null, playing and paused as
     * its three states. current_play_length is the pause position that recordingResume seeks back
     * to.
     */
    private MediaPlayer mediaPlayer = null;
    private int current_play_length = 0;
    /**
     * ib_play switches between the play and pause images with the player state; sb_play is bound
     * in initPlayRecording and works in percent.
     */
    ImageView ib_play;
    SeekBar sb_play = null;
    private Utilities utils;
    /**
     * Handler on the thread that creates the activity. mUpdateTimeTask is posted on it every 100
     * ms while playback is tracked.
     */
    private Handler mHandler = new Handler();

    /**
     * Cleared by okMessage on a tag of "0", so a download that finishes afterwards is not played.
     * Each new download from gotoDownloadRecording sets it again.
     */
    boolean canPlay = true;
    /**
     * The "Sent to" value row that showRecordings builds and getSentTo fills in later.
     */
    TextView tv_valueSentTo = null;


    /**
     * Rows and icons of the four integration links. checkIntegrations stores each row's email in
     * its tag, and integrationEmail reads it back.
     */
    LinearLayout ll_integration_main, ll_desk, ll_zendesk, ll_help_scout, ll_saleforce;
    ImageView iv_desk, iv_zendesk, iv_help_scout, iv_saleforce;
    /**
     * LocationID of the lead from the last response; parseLocationsResponse picks the location
     * with this id for the "Sent to" row.
     */
    int LocationID;
    /**
     * Lets ObjectAnimator animate the header's top margin. The property name "marginTop" makes the
     * animator call setMarginTop with each frame's value, and the layout params must be set again
     * for the new margin to take effect.
     */
    private class RelativeLayoutAnimatorHelper
    {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header)
        {
            this.rl_header = rl_header;
        }
        public void setMarginTop(int margin_top)
        {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)rl_header.getLayoutParams();
            mlp.topMargin = margin_top;
            rl_header.setLayoutParams(mlp);
        }
    }

    /**
     * The spare screen height below the first section, taken from onGlobalLayout when it is
     * positive. The outer observer adds it to the scroll offset, so the pin at the second section
     * happens that much earlier.
     */
    int net_sub = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        setContentView(R.layout.activity_calls_detail);
        rl_selected = findViewById(R.id.rl_calls);
        initDrawerLayout();

        utils = new Utilities();

        ll_integration_main = findViewById(R.id.ll_integration_main);
        // Needs ll_integration_main found first, because this call sets that panel's visibility.
        checkIntegrations();

        ll_main = findViewById(R.id.ll_main);

        rl_play_call = findViewById(R.id.rl_play_call);
        ib_play = findViewById(R.id.ib_play);
        tv_recording_time = findViewById(R.id.tv_recording_time);

        tv_name = findViewById(R.id.tv_name);
        tv_date_time = findViewById(R.id.tv_date_time);
        tv_phone_number = findViewById(R.id.tv_phone_number);
        tv_status = findViewById(R.id.tv_status);
        ll_bottom_section = findViewById(R.id.ll_bottom_section);
        iv_user_image_call_detail = findViewById(R.id.iv_user_image_call_detail);
        customScrollView = findViewById(R.id.customScrollView);

        sv_child = findViewById(R.id.sv_child);
        // Stores the inner scroll offset in position_child. At the top this is 0, so the next
        // touch lets the outer view take the drag again.
        sv_child.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int deltaY) {
                Log.d("onScroll","="+deltaY);
                position_child = deltaY;
            }
        });
        // Runs before any lead data arrives, so the first selectedView draws the call-details tab
        // from whatever the shared field list holds at this point.
        initMenu();

        // Any failure while setting up the map fragment is swallowed and leaves mMap null, so
        // setCallerLocationOnMap then draws nothing.
        try {
                WorkaroundMapFragment mapFragment;
                mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // mMap is set only in this callback, so the lead response may arrive before or
                // after it; in both orders the pin ends up drawn.
                mapFragment.getMapAsync(new OnMapReadyCallback(){
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        // A lead detail that came before the map puts its pin on now.
                        if (phoneCallsJsonObject != null) {
                            setCallerLocationOnMap();
                        }
                        // Without either location permission the map goes without the my-location
                        // layer, since setMyLocationEnabled needs one of them granted.
                        if (ActivityCompat.checkSelfPermission(CallsDetailActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CallsDetailActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mMap.setMyLocationEnabled(true);
                        GoogleMap.OnMyLocationChangeListener myLocationListener = new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location)
                            {
                                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                                mMap.clear();
                                Marker mMarker = mMap.addMarker(new MarkerOptions().position(loc).title("My Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));
                            }
                        };
                    }
                });

                // A touch on the map stops the outer scroll view from intercepting, so a drag pans
                // the map instead of scrolling the screen.
                mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        customScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });
        }catch (Exception ee){}

        // READ_CONTACTS (request code 1) and WRITE_CONTACTS (request code 100) are asked for
        // separately. When the system says a rationale should be shown, no request is made here.
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 1);
            }
        }

        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_CONTACTS)) {
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_CONTACTS}, 100);
            }
        }
        /* there are two scroll view:
            1. parent
            2. child
         */
        sv_child.setOnTouchListener(onTouchListenerChildScroll);
        ll_first_section = findViewById(R.id.ll_first_section);
        ll_second_section = findViewById(R.id.ll_second_section);

        int side_item_height = (int)this.getResources().getDimension(R.dimen.side_item_height);
        int header_contents_height = (int) this.getResources().getDimension(R.dimen.header_contents_height);
        int call_detail_h = (int) this.getResources().getDimension(R.dimen.call_detail_h);

        // Screen height left after the side item, the header contents, the call-detail block and
        // the status bar; for example 1920 - 150 - 200 - 100 - 60 = 1410 px. It is the base height
        // for both the inner scroll view and the second section.
        int b_height = getResources().getDisplayMetrics().heightPixels - side_item_height - header_contents_height - call_detail_h - getStatusBarHeight();

        // Heights are only known after layout, so the sizing is done here and not directly in
        // onCreate. The listener is never removed, so it runs on every layout pass and measures
        // the first section again.
        ll_first_section.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        first_section_height = ll_first_section.getHeight(); //height is ready
                        RelativeLayout rl_ = findViewById(R.id.rl_);
                        int rl_h = rl_.getHeight();
                        // sub is the system screen height minus the side item, the rl_ block and
                        // the first section, which is the room left below the first section. It
                        // uses the system display metrics, unlike b_height.
                        int sub = Resources.getSystem().getDisplayMetrics().heightPixels;
                        sub = sub - (int) CallsDetailActivity.this.getResources().getDimension(R.dimen.side_item_height);
                        sub = sub - rl_h;
                        sub = sub - first_section_height;

                        int second_section_extra_h = 0;

                        int d_height = (int) CallsDetailActivity.this.getResources().getDimension(R.dimen.call_detail_h);
                        // Only when room remains: with b_height 1410, call_detail_h 100 and sub
                        // 670, the inner view becomes 1410 + 670 - 200 = 1880 px and the second
                        // section 1410 + 670 + 100 = 2180 px. When sub is 0 or less, the inner
                        // view keeps its height and net_sub keeps its previous value.
                        if(sub>0)
                        {
                            net_sub = sub;

                            second_section_extra_h = sub + d_height;//second section height

                            ViewGroup.MarginLayoutParams params_child = (ViewGroup.MarginLayoutParams) sv_child.getLayoutParams();
                            params_child.height = b_height + (sub - d_height - d_height);
                            sv_child.setLayoutParams(params_child);
                        }

                        // The second section gets b_height plus the extra, so it is at least
                        // b_height tall even when no room remains.
                        ViewGroup.MarginLayoutParams params_second = (ViewGroup.MarginLayoutParams) ll_second_section.getLayoutParams();
                        params_second.height = b_height + second_section_extra_h;
                        ll_second_section.setLayoutParams(params_second);

                        Log.w("Foo", String.format("layout height: %d", first_section_height));
                    }
                });

        // Without the extra nothing is loaded and the screen keeps its layout defaults. An index
        // outside the shared list throws here and is only logged.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("selected_index")) {
                    selected_index = bundle.getInt("selected_index");
                    selectedCallDetail = AppController.getInstance().callDetailArrayList.get(selected_index);
                    // The header is drawn from the list entry at once, before the network round
                    // trip completes.
                    showHeader();
                    showLoading();
                    getCallDetails(selectedCallDetail.getLeadID());
                }
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage() + "");
        }

        note_logo_height_valueInPixels = (int) this.getResources().getDimension(R.dimen.note_logo_height);
        rl_header = findViewById(R.id.rl_header);

        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver()
        {
            @Override
            public void onScroll(int deltaY)
            {
                Log.d("deltaY_", first_section_height +"="+deltaY);

                // The header slides down only at the very top and up once the offset passes the
                // logo height; in between it keeps its current state.
                if (deltaY == 0) {
                    gotoDown();
                } else if (deltaY > note_logo_height_valueInPixels) {
                    gotoUp();
                }

                // Once the outer offset plus net_sub reaches the first section's height, the outer
                // view is held at first_section_height, so the second section stays at the top and
                // further drags go to the inner view. With first_section_height 800 and net_sub
                // 100, this happens from a deltaY of 700 on.
                if(deltaY + net_sub >= first_section_height)
                {
                    // position_child becomes 1 only when the inner view has content to scroll, so
                    // the next ACTION_DOWN keeps the outer view from intercepting.
                    if (canScroll(sv_child)) {
                        position_child = 1;
                        Log.d("position_child","yes");
                    } else {
                        Log.d("position_child","no");
                    }

                    customScrollView.scrollTo(0, first_section_height);
                }
            }
        });
    }

    /**
     * Shows the integration panel only when the "integration" preference is true. For each of the
     * four services whose preference key exists, a non-blank stored email enables its icon and
     * becomes the row's tag, and a blank one gives the disabled icon and an empty tag. When a key
     * is absent, the row keeps its layout icon and tag.
     */
    private void checkIntegrations()
    {
        ll_help_scout = findViewById(R.id.ll_help_scout);
        ll_desk = findViewById(R.id.ll_desk);
        ll_zendesk = findViewById(R.id.ll_zendesk);
        ll_saleforce = findViewById(R.id.ll_saleforce);

        iv_help_scout = findViewById(R.id.iv_help_scout);
        iv_desk = findViewById(R.id.iv_desk);
        iv_zendesk = findViewById(R.id.iv_zendesk);
        iv_saleforce = findViewById(R.id.iv_saleforce);

        try
        {
            if(prefs.contains("integration")) {
                boolean isIntegration = prefs.getBoolean("integration", false);
                if(isIntegration) {
                    ll_integration_main.setVisibility(View.VISIBLE);
                } else {
                    ll_integration_main.setVisibility(View.GONE);
                }
            } else {
                ll_integration_main.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

        try {
            String email = "";

            if(prefs.contains("integration_helpscout")) {
                email = prefs.getString("integration_helpscout", "");
                if (email.trim().length() > 0) {
                    iv_help_scout.setImageResource(R.drawable.help_scout_enabled);
                    ll_help_scout.setTag(email);
                } else {
                    iv_help_scout.setImageResource(R.drawable.help_scout_disabled);
                    ll_help_scout.setTag("");
                }
            }

            if(prefs.contains("integration_desk")) {
                email = prefs.getString("integration_desk", "");
                if (email.trim().length() > 0) {
                    iv_desk.setImageResource(R.drawable.desk_enabled);
                    ll_desk.setTag(email);
                } else {
                    iv_desk.setImageResource(R.drawable.desk_disabled);
                    ll_desk.setTag("");
                }
            }

            if(prefs.contains("integration_zendesk")) {
                email = prefs.getString("integration_zendesk", "");
                if (email.trim().length() > 0) {
                    iv_zendesk.setImageResource(R.drawable.zendesk_enabled);
                    ll_zendesk.setTag(email);
                } else {
                    iv_zendesk.setImageResource(R.drawable.zendesk_disabled);
                    ll_zendesk.setTag("");
                }
            }

            if(prefs.contains("integration_sales_force")) {
                email = prefs.getString("integration_sales_force", "");
                if (email.trim().length() > 0) {
                    iv_saleforce.setImageResource(R.drawable.salesforce_enabled);
                    ll_saleforce.setTag(email);
                } else {
                    iv_saleforce.setImageResource(R.drawable.salesforce_disabled);
                    ll_saleforce.setTag("");
                }
            }
        } catch (Exception ex) {
            Log.d("showLinks","error");
        }
    }

    /**
     * Tap handler for an integration row. The tag holds the email that checkIntegrations stored,
     * and a blank tag does nothing. The tapped view's id is passed as "integration_view_id" along
     * with the email and the list index.
     */
    public void integrationEmail(View view)
    {
        String tag = view.getTag().toString();
        int view_id = view.getId();
        if(tag.trim().length() > 0)
        {
            if(selected_index != -1) {
                Intent intent = new Intent(CallsDetailActivity.this, IntegrationEmailMessageActivity.class);
                intent.putExtra("selected_index",selected_index);
                intent.putExtra("integration_view_id", view_id);
                intent.putExtra("integration_email", tag);
                startActivity(intent);
            }
        }
    }

    /**
     * Animates the header's top margin from 0 to minus the logo height over 100 ms through
     * RelativeLayoutAnimatorHelper; gotoDown runs the same animation in reverse.
     */
    public void gotoUp()
    {
        if (!is_up) {
            is_up = true;
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            anim.setDuration(100);
            anim.start();
        }
    }

    public void gotoDown()
    {
        if (is_up) {
            is_up = false;
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop",-note_logo_height_valueInPixels, 0);
            anim.setDuration(100);
            anim.start();
        }
    }

    @Override
    public void onBackPressed() {
        gotoBack(null);
    }

    /**
     * Used by the back key and by a back view. RESULT_OK is set only when isStatusUpdated is true;
     * otherwise the caller gets the default cancelled result. The exit slide runs opposite to the
     * entry slide set in onCreate.
     */
    public void gotoBack(View view) {
        if (isStatusUpdated) {
            setResult(RESULT_OK, new Intent());
        }

        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Opens the detail email screen for the same list index, and only when an index was given.
     */
    public void gotoSendDetailEmailMessage(View view) {
        if (selected_index != -1) {
            Intent intent = new Intent(CallsDetailActivity.this, EmailMessageDetailsActivity.class);
            intent.putExtra("selected_index",selected_index);
            startActivity(intent);
        }
    }

    // get call details
    private void getCallDetails(final int LeadID)
    {
        // Token verification runs first. Only then is the token read from the stored "prefs_login"
        // JSON and posted with the lead id. A login without "Token", or one that does not parse,
        // sends nothing, and the exception is swallowed.
        new Request_Manager(CallsDetailActivity.this).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {
                String prefs_login = prefs.getString("prefs_login",null);
                try {
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if(jsonObject.has("Token")) {
                        String Token = jsonObject.getString("Token");
                        RequestParams rp = new RequestParams();
                        rp.put("Token",Token);
                        rp.put("LeadID","" + LeadID);

                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(AppConstants.req_timeout);
                        httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        // A success parses the response and redraws through showResponse before
                        // the loading dialog is hidden; any failure status ends with the generic
                        // error message.
                        httpClient.post(AppConstants.leads, rp, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String response_text = new String(responseBody);
                                Log.d("onSuccess", "=" + response_text);
                                showResponse(response_text);
                                hideLoading();
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception ex) {
                }
             }

            @Override
            public void processFail(Object response) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }


    /**
     * Expects a JSON array whose first object carries LocationID, Status, LeadUpdates,
     * Appointments, PhoneCalls and Fields. A missing key or an empty array stops the rest of the
     * parse and is only logged, so the tabs keep showing the previous data.
     */
    private void showResponse(String response)
    {
        try {
            JSONArray jsonArray = new JSONArray(response);
            {
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                LocationID = jsonObject.getInt("LocationID");
                String Status = jsonObject.getString("Status");

                tv_status.setText(Status + "");
                leadUpdatesJsonArray = jsonObject.getJSONArray("LeadUpdates");
                appointmentsJsonArray = jsonObject.getJSONArray("Appointments");
                JSONArray phoneCallsJsonArray = jsonObject.getJSONArray("PhoneCalls");
                // Only the first phone call is kept; showRecordings reads its Duration and
                // CallResult.
                phoneCallsJsonObject = phoneCallsJsonArray.getJSONObject(0);
                JSONArray fieldsJsonArray = jsonObject.getJSONArray("Fields");
                {
                    // The shared field list is rebuilt from scratch. A field without Name or Value
                    // is skipped on its own, and the other fields are still added.
                    AppController.getInstance().callFieldArrayList.clear();
                    for (int i = 0; i < fieldsJsonArray.length(); i++) {
                        try {
                            CallField callField = new CallField();

                            JSONObject fieldsJsonObject = fieldsJsonArray.getJSONObject(i);
                            callField.setName(fieldsJsonObject.getString("Name"));
                            callField.setValue(fieldsJsonObject.getString("Value"));

                            AppController.getInstance().callFieldArrayList.add(callField);
                        } catch (Exception ex) {
                            Log.d("CallsDetailActivity","=" + ex.getMessage());
                        }
                    }
                }

                // Redraws whichever tab is selected using the new data, then places the map pin.
                // Through selectedView this also stops any recording that is playing.
                selectedView();
                setCallerLocationOnMap();
            }
        } catch (Exception ex) {
            Log.d("CallsDetailActivity","=" + ex.getMessage());
        }
    }

    /**
     * Picks the text to geocode for the caller's pin. When the fields hold a non-empty Address1,
     * it first builds "A,B,C,D" from Address1, City, State and ZipCode.
     */
    private void setCallerLocationOnMap()
    {
        String address = "";
        if(AppController.getInstance().callFieldArrayList.size() > 0) {
            address = getFieldValue("Address1");
            if (address.length() > 0) {
                String city = getFieldValue("City");
                String state = getFieldValue("State");
                String zipCode = getFieldValue("ZipCode");

                address = address + "," + city + "," + state + "," + zipCode;
            }
        }

        // With a phone number, the text before its first '-' is used as a key into the
        // areacodetocity.json asset, and a value that is found becomes the address for the pin. A
        // missing key or an unreadable asset leaves the address as built above. With an empty
        // number, a fixed country name is used.
        if(selectedCallDetail.getPhoneNumber().length()>0){
            try {
                String data = CommonMethods.loadJSONFromAsset(getApplicationContext(), "areacodetocity.json");
                JSONObject jsonObject = new JSONObject(data);
                String area_code = selectedCallDetail.getPhoneNumber().split("-")[0];
                address = jsonObject.getString(area_code);
            } catch (Exception e) {

            }
        } else {
            address ="United states";
        }

        LatLng position = getLocationFromAddress(getApplicationContext(), address);
        // Nothing is drawn when the address cannot be resolved, nor before the map is ready
        // (onMapReady draws it then). Otherwise earlier markers are cleared and a single pin is
        // shown at zoom 4.
        if(position!=null && mMap!=null){
            mMap.clear();
            Log.d("getLocationFromAddress", address + "=" + position);
            mMap.addMarker(new MarkerOptions().position(position).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 4));

            // Centers the camera one degree of latitude north of the pin at zoom 6, so a pin at
            // 40.0, -75.0 gives 41.0, -75.0, then shows the title. Returning true consumes the
            // click, so the map does not also run its own default handling.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()  {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    LatLng markerPosition = marker.getPosition();
                    double latitude = markerPosition.latitude ;
                    double longitude = markerPosition.longitude;
                    latitude = latitude+1;
                    LatLng ll = new LatLng(latitude, longitude);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 6));

                    marker.showInfoWindow();
                    return true;
                }
            });
        }
    }

    /**
     * Fills the header from the list entry alone: the first and last name, or "No Name Provided"
     * when both are blank, the creation time with its zone label, and the caller number. It runs
     * from onCreate and again on every onResume.
     */
    private void showHeader()
    {
        if(selectedCallDetail != null) {
            String Name = selectedCallDetail.getFirstName() + " " + selectedCallDetail.getLastName();
            if (Name.trim().length() > 0) {
                tv_name.setText(Name.trim());
            } else {
                tv_name.setText("No Name Provided");
            }

            tv_date_time.setText(selectedCallDetail.getCreated() + " " + selectedCallDetail.getTimeZone());
            tv_phone_number.setText("Called from "+selectedCallDetail.getPhoneNumber());

            try {
                // Looks up a contact photo by phone number. With none found, the default avatar is
                // shown and contact_image_uri stays null.
                contact_image_uri = CommonMethods.getContactImageWithPhone(CallsDetailActivity.this, selectedCallDetail.getPhoneNumber());
                if (contact_image_uri != null) {
                    // Picasso loads the contact photo asynchronously and crops it to a circle; the
                    // default avatar shows while it loads and when it fails.
                    Picasso.with(this).load(contact_image_uri).error(R.drawable.compaign_item_avatar).placeholder(R.drawable.compaign_item_avatar).transform(new CircleTransform()).into(iv_user_image_call_detail);
                } else {
                    iv_user_image_call_detail.setImageResource(R.drawable.compaign_item_avatar);
                }
            } catch (Exception ee) {

            }
        }
    }


      @Override
      protected void onResume() {
          super.onResume();

          // Without a contact photo from the previous lookup, going back will report RESULT_OK.
          // showHeader then repeats the lookup, so a photo that exists by now appears when the
          // user returns from another screen.
          if (contact_image_uri == null) {
              isStatusUpdated = true;
          }

          showHeader();
      }

    /**
     * Passes the status text currently shown so the status screen starts from it. A RESULT_OK from
     * that screen reloads the lead in onActivityResult.
     */
    public void gotoSetStatus(View view)
    {
        if(selected_index != -1) {
            Intent intent = new Intent(CallsDetailActivity.this, ChangeStatusActivity.class);
            intent.putExtra("selected_index", selected_index);
            intent.putExtra("call_status",""+tv_status.getText().toString());
            startActivityForResult(intent, changeStatusResult);
        }
    }

    /**
     * Checks in order that there is a phone number, that both names are present, and then
     * contactExists for that number. Each failed check ends with its own toast, and nothing is
     * written.
     */
    public void addContact(View view)
    {
        if(selectedCallDetail!=null) {
            if(selectedCallDetail.getPhoneNumber()==null || selectedCallDetail.getPhoneNumber().length()==0)
            {
                showToast("Phone number does not exist.");
            }
            else if(selectedCallDetail.getFirstName()==null || selectedCallDetail.getFirstName().length()==0 || selectedCallDetail.getLastName()==null || selectedCallDetail.getLastName().length()==0)
            {
                showToast("Both a first and last name are required to add a contact.");
            }
            else if(contactExists(selectedCallDetail.getPhoneNumber()))
            {
                showToast("This contact already exists");
            }
            else
            {
                addContact();
            }
        }
    }

    /**
     * Builds one batch: the raw contact first, then the name, two phone rows and an optional email
     * row. With an email the batch has five operations.
     */
    private void addContact()
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int rawContactInsertIndex = ops.size();
        Uri contactUri = null;
        // Null account type and name create a contact that is not tied to any sync account. This
        // operation sits at index 0, which the back references below point to.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // The public addContact has already required both names, so this row is always added on
        // that path.
        if(selectedCallDetail.getFirstName()!=null && selectedCallDetail.getFirstName().length()>0 && selectedCallDetail.getLastName()!=null && selectedCallDetail.getLastName().length()>0)
        {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, selectedCallDetail.getFirstName()+" "+selectedCallDetail.getLastName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, selectedCallDetail.getLastName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, selectedCallDetail.getFirstName())
                    .build());
        }
        // Each data row is linked to the raw contact created in the same batch through a back
        // reference to operation index 0. The same number is stored twice, once as a work phone
        // and once as a mobile phone.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, selectedCallDetail.getPhoneNumber())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, selectedCallDetail.getPhoneNumber())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        if(selectedCallDetail.getEmail()!=null && selectedCallDetail.getEmail().length()>0)
        {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, selectedCallDetail.getEmail())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }
        // Asking the contact provider to create a new contact
        try
        {
            // results[0] belongs to the raw-contact insert, and its uri identifies the new
            // contact. The success toast is shown whenever no exception was thrown; a null uri is
            // only logged.
            ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (results == null || results[0] == null)
            {
                Log.e(LOG_TAG, "Contact not added.");
            } else {
                contactUri = results[0].uri;
                Log.d(LOG_TAG, "URI added contact:" +contactUri);
            }
        }
        catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Error (1) adding contact.");
            showToast("Contact could not be added.");
            return;
        }
        catch (OperationApplicationException e)
        {
            Log.e(LOG_TAG, "Error (2) adding contact.");
            showToast("Contact could not be added.");
            return;
        }

        Log.d(LOG_TAG, "Contact added to system contacts.");
        showToast("Contact has been added successfully.");
        if (contactUri == null) {
            Log.e(LOG_TAG, "Error creating contact");
        }
    }

    /**
     * Starts the call directly with ACTION_CALL, which needs CALL_PHONE. Without that permission
     * the tap does nothing, and no permission is requested here.
     */
    public void makeCall(View view) {

        if(selectedCallDetail!=null)
        {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + selectedCallDetail.getPhoneNumber()));
            if (ActivityCompat.checkSelfPermission(CallsDetailActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        }
    }

    /**
     * Opens a chooser of email apps addressed to the lead's email, with an empty subject and a
     * fixed signature line as the body.
     */
    public void sendAnEmail(View view) {

        if(selectedCallDetail!=null)
        {
            final Intent actionSend = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto",""+selectedCallDetail.getEmail(), null));
            actionSend.putExtra(Intent.EXTRA_SUBJECT, "");
            actionSend.putExtra(Intent.EXTRA_TEXT, "\n\n Sent from my Android Phone");
            startActivityForResult(Intent.createChooser(actionSend, "Send email..."), sendEmailResult);
        }
    }

    /**
     * Dashes are removed from the number before the smsto uri is built, so 555-123-4567 becomes
     * smsto:5551234567. Without a number nothing happens.
     */
    public void sendTextMessage(View view) {
        if(selectedCallDetail!=null && selectedCallDetail.getPhoneNumber()!=null && selectedCallDetail.getPhoneNumber().length()>0)
        {
            Uri uri = Uri.parse("smsto:"+selectedCallDetail.getPhoneNumber().replaceAll("-",""));
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", "");
            startActivityForResult(smsIntent, sendSMSResult);
        }
    }

    /**
     * Uses an empty smsto recipient so the SMS app asks for one, and fills in the body with
     * getMessageBody's summary of the lead's fields.
     */
    public void sendTextMessageDetails(View view) {
        if(selectedCallDetail!=null)
        {
            Uri uri = Uri.parse("smsto:");
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", ""+getMessageBody());
            startActivityForResult(smsIntent, sendDetailSMSResult);
        }
    }

    /**
     * With FirstName "X", LastName "Y" and a field City "Z", the body is "Name: X Y,\nCity:Z,\n".
     * The name fields are skipped in the loop because they already open the text. Every line,
     * including the last, ends in ",\n". The name line holds whichever of the two names the call
     * has ("Name: X,\n" with only a first name), and is left out when it has neither.
     */
    private String getMessageBody(){
        String value = "";

        String name = (getFieldValue("FirstName") + " " + getFieldValue("LastName")).trim();
        if(name.length()>0)
        {
            value = "Name: "+name+",\n";
        }
        for(int i = 0 ; i<AppController.getInstance().callFieldArrayList.size(); i++)
        {
            CallField callField = AppController.getInstance().callFieldArrayList.get(i);
            if (callField.getName().equalsIgnoreCase("FirstName"))
            {
                continue;
            }
            else if(callField.getName().equalsIgnoreCase("LastName"))
            {
                continue;
            }
            value = value + callField.getName() + ":" + callField.getValue() + ",\n";
        }
        return value;
    }

    /**
     * Hides the keyboard of the content view first, then acts on three request codes; the SMS and
     * email results need no handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult",requestCode +"=" + resultCode);

        try {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            hideKeyboard(viewGroup);
        } catch (Exception ex) {
            Log.d("onActivityResult",ex.getMessage());
        }
        // A confirmed note or status change flags the result for the caller and reloads the lead,
        // and any other result clears the flag even if it was set earlier. A saved appointment
        // reloads the lead without touching the flag.
        switch (requestCode) {
            case addANoteResult:
                if (resultCode == RESULT_OK) {
                    isStatusUpdated = true;
                    showLoading();
                    getCallDetails(selectedCallDetail.getLeadID());
                } else {
                    isStatusUpdated = false;
                }
                break;
            case changeStatusResult:
                if (resultCode == RESULT_OK) {
                    isStatusUpdated = true;
                    showLoading();
                    getCallDetails(selectedCallDetail.getLeadID());
                } else {
                    isStatusUpdated = false;
                }
                break;
            case addAppointmentResult:
                if (resultCode == RESULT_OK) {
                    showLoading();
                    getCallDetails(selectedCallDetail.getLeadID());
                }
                break;
        }
    }


    // Menu
    protected void initMenu() {
        // Each icon's tag must be an integer string, because selectedView and onSwipeDown parse it
        // with Integer.parseInt.
        iv_menu_1 = findViewById(R.id.tv_menu_1);
        iv_menu_2 = findViewById(R.id.tv_menu_2);
        iv_menu_3 = findViewById(R.id.tv_menu_3);
        iv_menu_4 = findViewById(R.id.tv_menu_4);
        rl_sliding_menu_main = findViewById(R.id.rl_sliding_menu_main);
        ll_sliding_menu_content = findViewById(R.id.ll_sliding_menu_content);
        // The strip starts at the margin of position 1, and one move shifts it by a button's width
        // plus its right margin.
        sliding_menu_main_width_h = getCenter();
        move_distance = getSingleMoveDistance();

        // Shared by the strip and all four icons. A right swipe moves toward position 1 and is
        // ignored at position 1; a left swipe moves toward position 4 and is ignored at position
        // 4. A margin outside that range ignores both swipes.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
                Log.d("setOnTouchListener", "top");
            }

            public void onSwipeRight() {
                if (current_position < getCenterPositionOf(4)) {
                    return;
                }
                if (current_position >= getCenterPositionOf(1)) {
                    return;
                }
                moveRight();
                Log.d("setOnTouchListener", "right " + current_position);
            }

            public void onSwipeLeft() {
                if (current_position <= getCenterPositionOf(4)) {
                    return;
                }
                if (current_position > getCenterPositionOf(1)) {
                    return;
                }
                moveLeft();
                Log.d("setOnTouchListener", "left " + current_position);
            }

            public void onSwipeBottom() {
                Log.d("setOnTouchListener", "bottom");
            }

            // The touched view's tag is the target tab number, and values above 0 move the strip
            // there in a single animation.
            @Override
            public void onSwipeDown(View view) {
                Log.d("setOnTouchListener", "down" + view.getTag().toString());
                int move_to = Integer.parseInt(view.getTag().toString());
                if (move_to > 0) {
                    gotoMove(move_to);
                }
                super.onSwipeDown(view);
            }
        };

        rl_sliding_menu_main.setOnTouchListener(onSwipeTouchListener);
        iv_menu_1.setOnTouchListener(onSwipeTouchListener);
        iv_menu_2.setOnTouchListener(onSwipeTouchListener);
        iv_menu_3.setOnTouchListener(onSwipeTouchListener);
        iv_menu_4.setOnTouchListener(onSwipeTouchListener);

        // Starting at position 1 selects the first icon, so the call-details tab is the one shown
        // first.
        current_position = getCenterPositionOf(1);

        selectedView();
    }

    /**
     * The tab number that selectedView parses from the highlighted icon's tag. gotoMove also
     * overwrites it with the tapped tag, and uses it to work out direction and step count.
     */
    int pre_selected = 1;
    ImageView preImageView = null;

    /**
     * Resetting position_child lets the inner view take the first drag on the newly shown tab.
     */
    private void selectedView()
    {
        position_child = 1;

        // After the first selection, all four icons are reset to their plain images before the
        // chosen one is highlighted.
        if (preImageView != null) {
            iv_menu_1.setImageResource(R.drawable.show_call_details);
            iv_menu_2.setImageResource(R.drawable.show_notes);
            iv_menu_3.setImageResource(R.drawable.show_appointments);
            iv_menu_4.setImageResource(R.drawable.show_recordings);
        }

        // Positions map to icons as 1 to iv_menu_1, 2 to iv_menu_2, 4 to iv_menu_3 and 3 to
        // iv_menu_4, and the chosen icon's tag then decides which section is drawn below. A
        // current_position that matches no position leaves pre_selected unchanged.
        if (current_position == getCenterPositionOf(1)) {
            pre_selected = Integer.parseInt(iv_menu_1.getTag().toString());
            iv_menu_1.setImageResource(R.drawable.show_call_details_selected);
            preImageView = iv_menu_1;
            Log.d("selectedView", "" + iv_menu_1.getTag());
        }
        else if (current_position == getCenterPositionOf(2)) {
            pre_selected = Integer.parseInt(iv_menu_2.getTag().toString());
            iv_menu_2.setImageResource(R.drawable.show_notes_selected);
            preImageView = iv_menu_2;
            Log.d("selectedView", "" + iv_menu_2.getTag());
        }
        else if (current_position == getCenterPositionOf(4)) {
            pre_selected = Integer.parseInt(iv_menu_3.getTag().toString());
            iv_menu_3.setImageResource(R.drawable.show_appointments_selected);
            preImageView = iv_menu_3;
            Log.d("selectedView", "" + iv_menu_3.getTag());
        }
        else if (current_position == getCenterPositionOf(3)) {
            pre_selected = Integer.parseInt(iv_menu_4.getTag().toString());
            iv_menu_4.setImageResource(R.drawable.show_recordings_selected);
            preImageView = iv_menu_4;
            Log.d("selectedView", "" + iv_menu_4.getTag());
        }

        // Any recording is released on every tab change, including a fresh selection of the
        // recordings tab.
        recordingStop();

        // Tab 1 builds the call fields, tab 2 the notes, tab 4 the appointments and tab 3 the
        // recording rows with the play bar visible; the play bar is hidden for the other three
        // tabs.
        if (pre_selected == 1) {
            rl_play_call.setVisibility(View.GONE);
            showCallDetails();
        } else if (pre_selected == 2) {
            rl_play_call.setVisibility(View.GONE);
            showNotes();
        } else if (pre_selected == 4) {//appointment
            rl_play_call.setVisibility(View.GONE);
            ll_bottom_section.removeAllViewsInLayout();
            addAppointment();
        } else if (pre_selected == 3) {
            rl_play_call.setVisibility(View.VISIBLE);

            ll_bottom_section.removeAllViewsInLayout();

            // For recordings, the locations list is fetched after token verification to fill the
            // "Sent to" row, while showRecordings builds the rows straight away with "..." in that
            // row.
            showLoading();
            new Request_Manager(CallsDetailActivity.this).tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object response) {
                    getSentTo();
                }

                @Override
                public void processFail(Object response) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });

            showRecordings();
        }
    }

    /**
     * Moves the strip from pre_selected to the tapped tab in one animation. With a centre of 300
     * px and a step of 100 px, going from tab 1 to tab 3 makes move_distance 200, and moveLeft
     * takes the margin from 300 to 100, which is position 3. Tapping the current tab does not
     * move. Afterwards move_distance goes back to one step, and pre_selected takes the tapped
     * value even when no move happened.
     */
    public void gotoMove(int clickedId)
    {
        if (pre_selected > clickedId) {
            if (current_position >= getCenterPositionOf(4) && current_position < getCenterPositionOf(1)) {
                howMuchMove(clickedId);
                moveRight();
                Log.d("setOnTouchListener", "right " + current_position);
            }
        } else if (pre_selected < clickedId) {
            if (current_position > getCenterPositionOf(4) && current_position <= getCenterPositionOf(1)) {
                howMuchMove(clickedId);
                moveLeft();
                Log.d("setOnTouchListener", "left " + current_position);
            }
        }
        move_distance = getSingleMoveDistance();
        pre_selected = clickedId;
    }


    /**
     * Margin of position 1, read from a dimension resource.
     */
    private int getCenter() {
        return (int) getResources().getDimension(R.dimen.sliding_menu_main_width_h);
    }

    /**
     * For example, a right margin of 20 px and a width of 80 px give a 100 px step; each dimension
     * is truncated to int before the two are added.
     */
    private int getSingleMoveDistance(){
        // single = btn_margin + width
        int btn_margin = (int) getResources().getDimension(R.dimen.btn_right_m);
        int btn_width = (int) getResources().getDimension(R.dimen.btn_w_h);
        return btn_margin + btn_width;
    }

    /**
     * Scales move_distance by how many tabs apart the target is. Because it multiplies the current
     * value, it relies on gotoMove resetting move_distance to one step after each move.
     */
    private void howMuchMove(int clickedId){
        int howMuch = Math.abs(clickedId - pre_selected);
        move_distance = move_distance * howMuch;
    }

    /**
     * The left margin at which icon number position sits in the centre: position 1 is at
     * getCenter(), and each later position is one step less. With a centre of 300 px and a step of
     * 100 px, positions 1 to 4 are at 300, 200, 100 and 0.
     */
    private int getCenterPositionOf(int position) {
        return getCenter() - (getSingleMoveDistance() * (position - 1));
    }

    /**
     * Animates the strip's left margin down by move_distance over 250 ms, toward position 4. The
     * end margin is stored immediately, before the animation ends, so selectedView compares
     * against the final position.
     */
    private void moveLeft() {
        int leftMargin = sliding_menu_main_width_h - move_distance;
        Log.d("leftMargin","=" + leftMargin);
        ObjectAnimator anim = ObjectAnimator.ofInt(new LayoutAnimatorHelper(ll_sliding_menu_content), "margin", sliding_menu_main_width_h, leftMargin);
        anim.setDuration(250);
        anim.start();
        sliding_menu_main_width_h = sliding_menu_main_width_h - move_distance;
        current_position = sliding_menu_main_width_h;
        selectedView();
    }

    // This class wraps a LinearLayout and provides a method to set its left margin
    // which is equivalent to X value of translateX animation.
    private static class LayoutAnimatorHelper {
        LinearLayout ll_sliding_menu_content;

        public LayoutAnimatorHelper(LinearLayout ll_sliding_menu_content) {
            this.ll_sliding_menu_content = ll_sliding_menu_content;
        }

        /**
         * Called by ObjectAnimator for the "margin" property on each frame. Setting the params
         * again is what applies the new left margin to the strip.
         */
        public void setMargin(int margin) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ll_sliding_menu_content.getLayoutParams();
            layoutParams.leftMargin = margin;
            ll_sliding_menu_content.setLayoutParams(layoutParams);
        }
    }

    /**
     * Works like moveLeft but raises the margin by move_distance, moving toward position 1.
     */
    private void moveRight() {
        int leftMargin = sliding_menu_main_width_h + move_distance;
        Log.d("leftMargin","=" + leftMargin);
        ObjectAnimator anim = ObjectAnimator.ofInt(new LayoutAnimatorHelper(ll_sliding_menu_content), "margin", sliding_menu_main_width_h, leftMargin);
        anim.setDuration(250);
        anim.start();
        sliding_menu_main_width_h = sliding_menu_main_width_h + move_distance;
        current_position = sliding_menu_main_width_h;
        selectedView();
    }

    /**
     * Adds one row per field of the shared list, in list order. Fields named PhoneNumber or Email,
     * matched ignoring case, become underlined links that place a call or open an email chooser;
     * all other fields are plain text.
     */
    private void showCallDetails()
    {
        ll_bottom_section.removeAllViewsInLayout();
        for (int i = 0; i < AppController.getInstance().callFieldArrayList.size(); i++)
        {
            CallField callField = AppController.getInstance().callFieldArrayList.get(i);
            RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_call_details, null);
            TextView tv_name = rl.findViewById(R.id.tv_name);
            TextView tv_value = rl.findViewById(R.id.tv_value);

            tv_name.setText(callField.getName());
            if(callField.getName().equalsIgnoreCase("PhoneNumber")) {
                tv_value.setText(callField.getValue());
                tv_value.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                tv_value.setPaintFlags(tv_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                final String phoneNumber = callField.getValue();
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        if (ActivityCompat.checkSelfPermission(CallsDetailActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(callIntent);
                    }
                });
            } else if(callField.getName().equalsIgnoreCase("Email")) {
                tv_value.setText(callField.getValue());
                tv_value.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                tv_value.setPaintFlags(tv_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                final String email = callField.getValue();
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent actionSend = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",""+email, null));
                        actionSend.putExtra(Intent.EXTRA_SUBJECT, "");
                        actionSend.putExtra(Intent.EXTRA_TEXT, "\n\n Sent from my Android Phone");
                        startActivityForResult(Intent.createChooser(actionSend, "Send email..."), sendEmailResult);
                    }
                });
            } else {
                tv_value.setText(callField.getValue());
            }

            ll_bottom_section.addView(rl);
        }
    }

    /**
     * Request codes for the note and appointment screens, both handled in onActivityResult.
     */
    private final int addANoteResult = 49;
    private final int addAppointmentResult = 50;
    /**
     * Unlike the other child screens, this one receives the list index in the "position" extra, as
     * a string.
     */
    public void addANote()
    {
        if(selected_index != -1) {
            Intent intent = new Intent(CallsDetailActivity.this, SaveNoteActivity.class);
            intent.putExtra("position",""+selected_index);
            startActivityForResult(intent, addANoteResult);
        }
    }

    /**
     * The "add a note" row comes first, followed by the lead updates in response order.
     */
    private void showNotes()
    {
        ll_bottom_section.removeAllViewsInLayout();

        RelativeLayout add_a_note = (RelativeLayout) layoutInflater.inflate(R.layout.row_add_a_note, null);
        RelativeLayout rl = add_a_note.findViewById(R.id.rl_main);
        // onTouchListener lets the inner scroll view keep a drag that starts on this row.
        rl.setOnTouchListener(onTouchListener);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addANote();
            }
        });
        ll_bottom_section.addView(add_a_note);

        if(leadUpdatesJsonArray!=null) {
            for (int i = 0; i < leadUpdatesJsonArray.length(); i++) {
                try {
                    JSONObject leadUpdatesJsonObject = leadUpdatesJsonArray.getJSONObject(i);
                    String FromStatus = leadUpdatesJsonObject.getString("FromStatus");
                    String ToStatus = leadUpdatesJsonObject.getString("ToStatus");

                    // Updates whose FromStatus equals ToStatus, ignoring case, are left out of the
                    // list.
                    if (FromStatus.equalsIgnoreCase(ToStatus)) {
                        continue;
                    }
                    RelativeLayout rl_note = (RelativeLayout) layoutInflater.inflate(R.layout.row_note_item, null);
                    TextView tv_Created = rl_note.findViewById(R.id.tv_Created);
                    tv_Created.setText(leadUpdatesJsonObject.getString("Created"));
                    // Created is read as UTC in "MM/dd/yyyy hh:mm:ss aa", the lead's zone offset
                    // in milliseconds is added, and the result is printed with the same UTC
                    // formatter plus the zone label. A time of 03:00:00 PM with an offset of
                    // -18000000 ms prints as 10:00:00 AM. If parsing fails, the raw Created text
                    // set above stays.
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = simpleDateFormat.parse(leadUpdatesJsonObject.getString("Created"));
                        long time = date.getTime();
                        long timeZone = getTimeZoneFromUTC(selectedCallDetail.getTimeZone());
                        time = time + timeZone;
                        tv_Created.setText(simpleDateFormat.format(time) + " " + selectedCallDetail.getTimeZone());
                    }catch (Exception e){
                        Log.d("Error", "set Time Zone");
                    }
                    TextView tv_Comments = rl_note.findViewById(R.id.tv_Comments);
                    ImageView iv_user_image = rl_note.findViewById(R.id.iv_user_image);
                    tv_Comments.setText(leadUpdatesJsonObject.getString("Comments"));

                    ll_bottom_section.addView(rl_note);
                } catch (Exception ex) {
                    Log.d("leadUpdatesJsonArray", "leadUpdatesJsonArray");
                }
            }
        }
    }

    /**
     * Rows are built only once a phone call has been parsed. Each row has its own try, so a
     * missing key drops just that row.
     */
    private void showRecordings()
    {
        if(phoneCallsJsonObject!=null) {

            try {
                RelativeLayout rowRecording = (RelativeLayout) layoutInflater.inflate(R.layout.row_recording, null);
                TextView tv_name = rowRecording.findViewById(R.id.tv_name);
                tv_name.setText("Timestamp");
                TextView tv_value = rowRecording.findViewById(R.id.tv_value);
                tv_value.setText(selectedCallDetail.getCreated() + " " + selectedCallDetail.getTimeZone());
                ll_bottom_section.addView(rowRecording);
            } catch (Exception e){
                Log.d("Error", "showRecordings");
            }

            try {
                RelativeLayout rowRecording = (RelativeLayout) layoutInflater.inflate(R.layout.row_recording, null);
                TextView tv_name = rowRecording.findViewById(R.id.tv_name);
                tv_name.setText("Call length");
                TextView tv_value = rowRecording.findViewById(R.id.tv_value);
                // Duration is in seconds and is turned into milliseconds for milliSecondsToTimer;
                // the same text goes to the play bar's timer until playback starts.
                tv_value.setText(utils.milliSecondsToTimer(phoneCallsJsonObject.getInt("Duration")*1000));
                tv_recording_time.setText(utils.milliSecondsToTimer(phoneCallsJsonObject.getInt("Duration")*1000));
                ll_bottom_section.addView(rowRecording);
            } catch (Exception e){
                Log.d("Error", "showRecordings");
            }

            try {
                RelativeLayout rowRecording = (RelativeLayout) layoutInflater.inflate(R.layout.row_recording, null);
                TextView tv_name = rowRecording.findViewById(R.id.tv_name);
                tv_name.setText("Call result");
                TextView tv_value = rowRecording.findViewById(R.id.tv_value);
                tv_value.setText(phoneCallsJsonObject.getString("CallResult"));
                ll_bottom_section.addView(rowRecording);
            } catch (Exception e){
                Log.d("Error", "showRecordings");
            }

            try {
                RelativeLayout rowRecording = (RelativeLayout) layoutInflater.inflate(R.layout.row_recording, null);
                TextView tv_name = rowRecording.findViewById(R.id.tv_name);
                tv_name.setText("Caller ID");
                TextView tv_value = rowRecording.findViewById(R.id.tv_value);
                tv_value.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                tv_value.setPaintFlags(tv_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_value.setText(selectedCallDetail.getPhoneNumber());
                // A tap on the caller id calls that number when it is not blank and CALL_PHONE is
                // granted.
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if(selectedCallDetail.getPhoneNumber().trim().length()>0) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + selectedCallDetail.getPhoneNumber()));
                            if (ActivityCompat.checkSelfPermission(CallsDetailActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(callIntent);
                        }
                    }
                });
                ll_bottom_section.addView(rowRecording);
            } catch (Exception e){
                Log.d("Error", "showRecordings");
            }

            try {
                RelativeLayout rowRecording = (RelativeLayout) layoutInflater.inflate(R.layout.row_recording, null);
                TextView tv_name = rowRecording.findViewById(R.id.tv_name);
                tv_name.setText("Sent to");
                // Kept in a field so that getSentTo's response can fill it in after the rows are
                // built.
                tv_valueSentTo = rowRecording.findViewById(R.id.tv_value);
                tv_valueSentTo.setText("...");

                ll_bottom_section.addView(rowRecording);
            } catch (Exception e){
                Log.d("Error", "showRecordings");
            }
        }

        // Runs even without call data, so the seek bar listener is set on every visit to the
        // recordings tab.
        initPlayRecording();
    }
    /**
     * Dragging the seek bar stops the 100 ms updater so it does not move the thumb under the
     * finger. On release, the 0..100 progress is mapped to a position with utils.progressToTimer,
     * the player seeks there and the updater restarts. Without a player, the release does nothing.
     */
    private void initPlayRecording() {
        sb_play = findViewById(R.id.sb_play);
        sb_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("sb_play","="+seekBar.getProgress() );

                if (mediaPlayer != null) {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    int totalDuration = mediaPlayer.getDuration();
                    int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                    mediaPlayer.seekTo(currentPosition);
                    updateProgressBar();
                }
            }
        });
    }

    /**
     * Play button handler with three states: without a player it downloads and plays the
     * recording, a playing player is paused, and a paused one resumes. Because recordingStop drops
     * the player on tab changes, the first press after a tab change downloads again.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void gotoDownloadRecording(View view)
    {
        if(mediaPlayer==null) {
            // A new download turns playback back on after an earlier cancel turned it off.
            canPlay = true;
            loadFile();
        } else if (mediaPlayer.isPlaying()) {
            recordingPause();
        } else if(mediaPlayer!=null) {
            recordingResume();
        }
    }

    /**
     * Shows a progress message whose text onProgress updates with the bytes received, then posts
     * the token, lead id and UCN to the recording endpoint with a 60 s timeout. The body is
     * written to the file at createFile's path, and on success it is played unless canPlay was
     * cleared in the meantime.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void loadFile() {
        showMessage("Loading audio: 0 KBs").setImageResource(R.drawable.ic_cancel_message);
        String prefs_login = prefs.getString("prefs_login",null);
        try {
            final File file= new File(createFile());
            JSONObject jsonObject = new JSONObject(prefs_login);
            if(jsonObject.has("Token"))
            {
                String Token = jsonObject.getString("Token");
                RequestParams rp = new RequestParams();
                rp.put("Token",Token);
                rp.put("LeadID",""+selectedCallDetail.getLeadID());
                rp.put("UCN",""+selectedCallDetail.getUCN());

                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.setTimeout(60 * 1000);
                httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");

                // Download file from response; a redirect is followed by hand
                FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(file){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, File errorResponse) {
                        Log.d("FileBB","onFailure");
                        okMessage(null);
                        // A 302 lands in onFailure, so the Location header is only read here. Any
                        // other failure closes the progress message with an error.
                        if (statusCode == 302 ) {
                            String locationUrl =null;
                            // Header names are compared exactly, so only a header spelled
                            // "Location" is followed; without one, nothing further is requested.
                            for (Header header : headers) {
                                String headerName = header.getName();
                                if ("Location".equals(headerName)) {
                                    locationUrl = header.getValue();
                                    break;
                                }
                            }
                            if (locationUrl != null) {
                                loadFileOnRedirection(locationUrl);
                            }
                        } else {
                            showMessage("Could not receive Response.");
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Log.d("FileBB","="+file.getName());
                        if(canPlay) {
                            recordingPlay(file.getAbsolutePath());
                        }
                        okMessage(null);
                    }
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        String receivedSize = convertBytesToSuitableUnit(bytesWritten);
                        Log.d("FileBB"," onProgress "+ receivedSize);
                        if(tv_message_text!=null) {
                            tv_message_text.setText("Loading audio: " + receivedSize);
                        }
                        super.onProgress(bytesWritten, totalSize);
                    }
                };
                httpClient.post(AppConstants.recording, rp, fileAsyncHttpResponseHandler);
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }
    }

    /**
     * Downloads from the redirect target with a plain GET and no form parameters, yet the stored
     * login must still contain a Token for the request to start. A failure here, including a
     * further redirect, shows the error message and is not retried.
     */
    private void loadFileOnRedirection(String locationUrl) {
        showMessage("Loading audio: 0 KBs").setImageResource(R.drawable.ic_cancel_message);
        String prefs_login = prefs.getString("prefs_login",null);
        try {
            final File file= new File(createFile());
            JSONObject jsonObject = new JSONObject(prefs_login);
            if(jsonObject.has("Token"))
            {
                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.setTimeout(60 * 1000);
                httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");

                FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(file){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, File errorResponse) {
                        Log.d("FileBB","onFailure");
                        okMessage(null);
                        showMessage("Could not receive Response.");
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Log.d("FileBB","="+file.getName());
                        if(canPlay) {
                            recordingPlay(file.getAbsolutePath());
                        }
                        okMessage(null);
                    }
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        String receivedSize = convertBytesToSuitableUnit(bytesWritten);
                        Log.d("FileBB"," onProgress "+ receivedSize);
                        if(tv_message_text!=null) {
                            tv_message_text.setText("Loading audio: " + receivedSize);
                        }
                        super.onProgress(bytesWritten, totalSize);
                    }
                };
                httpClient.get(locationUrl, fileAsyncHttpResponseHandler);
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }
    }

    private void recordingPlay(String absolutePath) {
        // A second download (a tap while one runs, or a retry after cancel) must not leave the
        // earlier player playing unreleased.
        recordingStop();
        // prepare blocks until the downloaded file is ready, so start and getDuration below work
        // on a prepared player.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(absolutePath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            // The seek bar works in percent: its maximum is 100 and the updater sets its progress
            // as a percentage.
            sb_play.setProgress(0);
            sb_play.setMax(100);

            tv_recording_time.setText(utils.milliSecondsToTimer(mediaPlayer.getDuration()));
            updateProgressBar();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer player) {
                }
            });

            ib_play.setImageResource(R.drawable.pause);
        } catch (Exception e) {
            Log.d("mediaPlayer","recordingPlay");
        }
    }

    /**
     * Stores the pause position so recordingResume can seek back to it. The updater keeps running,
     * but the position stays the same while paused.
     */
    private void recordingPause() {
        try {
            mediaPlayer.pause();
            current_play_length = mediaPlayer.getCurrentPosition();
            ib_play.setImageResource(R.drawable.play);
        } catch (Exception ee) {
            Log.d("Error","pauseCampaign");
        }
    }

    private void recordingResume() {
        try {
            mediaPlayer.seekTo(current_play_length);
            mediaPlayer.start();
            ib_play.setImageResource(R.drawable.pause);
        } catch (Exception ee) {
            Log.d("Error","resumeCampaign");
        }
    }

    /**
     * Removing the updater in finally keeps it from running against a null mediaPlayer, because it
     * reads the player every 100 ms. The method also works with no player at all, which is the
     * usual case on a tab change.
     */
    private void recordingStop() {
        try {
            if(mediaPlayer != null)
            {
               mediaPlayer.release();
            }
        } catch (Exception ee) {
            Log.d("Error","stopLoading");
        } finally {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mediaPlayer = null;
            current_play_length = 0;
        }

        if(ib_play!=null) {
            ib_play.setImageResource(R.drawable.play);
        }
    }

    /**
     * Releases the player and stops the updater before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        recordingStop();
        super.onDestroy();
    }


    /**
     * The first tick comes after 100 ms; each tick posts itself again, so the updater runs until
     * recordingStop or a seek bar drag removes it.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Sets the seek bar to the played percentage and the timer to the time left: for a 30000 ms
     * recording at 12000 ms, the timer shows 30000 - 12000 = 18000 ms.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            sb_play.setProgress(progress);
            tv_recording_time.setText(utils.milliSecondsToTimer(totalDuration-currentDuration));

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };


    // get the location the call was sent to
    private void getSentTo(){
        // Posts only the token to the locations endpoint, turns the response into the shared
        // locations list and shows the name of the location whose id equals LocationID. When no
        // location matches, reading LocationName throws and the row keeps "...". Tapping the name
        // opens LocationActivity at that location's index.
        final String prefs_login = prefs.getString("prefs_login",null);
        try {
            JSONObject jsonObject = new JSONObject(prefs_login);
            if(jsonObject.has("Token")) {
                String Token = jsonObject.getString("Token");
                RequestParams rp = new RequestParams();
                rp.put("Token",Token);

                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.setTimeout(AppConstants.req_timeout);
                httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
                httpClient.post(AppConstants.locations, rp, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideLoading();
                        String response_text = new String(responseBody);
                        Log.d("onSuccess", LocationID + "=" + response_text);

                        try {
                            JSONObject sentToLocation = parseLocationsResponse(response_text);
                            tv_valueSentTo.setText(""+sentToLocation.getString("LocationName"));
                            tv_valueSentTo.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
                            tv_valueSentTo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        Intent intent = new Intent(CallsDetailActivity.this,LocationActivity.class);
                                        intent.putExtra("selected_index",sentToLocation.getInt("index"));
                                        startActivity(intent);
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        } catch (Exception e) {}

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds AppController's locations list from the response and returns an object with the
     * matching location's "index" and "LocationName". The index is the position in the response
     * array, and with several matches the last one wins. An empty or unparseable response returns
     * an empty object and leaves the list as it was.
     */
    private JSONObject parseLocationsResponse(String response) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray locationsJsonArray = new JSONArray(response);
            if (locationsJsonArray.length() > 0) {

                AppController.getInstance().departmentLocationArrayList.clear();

                for (int i = 0; i < locationsJsonArray.length(); i++)
                {
                    try
                    {
                        DepartmentLocation departmentLocation = new DepartmentLocation();
                        JSONObject locationsJsonObject = locationsJsonArray.getJSONObject(i);

                        // Each field is read in its own try, so a missing or mistyped key leaves
                        // only that property unset, and the location is still added.
                        try
                        {
                            departmentLocation.setLocationID(locationsJsonObject.getInt("LocationID"));
                            if(departmentLocation.getLocationID()==LocationID)
                            {
                                jsonObject.put("index", i);
                                jsonObject.put("LocationName", "" + locationsJsonObject.getString("LocationName"));
                            }
                        }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }

                        try {departmentLocation.setLocationName(locationsJsonObject.getString("LocationName")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{ departmentLocation.setEmail(locationsJsonObject.getString("Email")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setPhoneNumber(locationsJsonObject.getString("PhoneNumber")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setFaxNumber(locationsJsonObject.getString("FaxNumber")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setCellPhoneNumber(locationsJsonObject.getString("CellPhoneNumber")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setAddress(locationsJsonObject.getString("Address")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setCity(locationsJsonObject.getString("City")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setState(locationsJsonObject.getString("State")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setZipCode(locationsJsonObject.getString("ZipCode")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setEmailLeads(locationsJsonObject.getBoolean("EmailLeads")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setFaxLeads(locationsJsonObject.getBoolean("FaxLeads")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setSmsLeads(locationsJsonObject.getBoolean("SmsLeads")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }
                        try{departmentLocation.setSmsMessage(locationsJsonObject.getString("SmsMessage")); }catch (Exception ex){try {ex.printStackTrace();}catch (Exception eee){} }

                        // Without a BusinessHours object the location is added without hours.
                        // Inside it, each day flag, opening time and lunch time is read separately
                        // in the same way.
                        try {
                            DepartmentLocationBusinessHours departmentLocationBusinessHours = new DepartmentLocationBusinessHours();

                            JSONObject BusinessHoursJsonObject = locationsJsonObject.getJSONObject("BusinessHours");
                            try{departmentLocationBusinessHours.setTimeZone(BusinessHoursJsonObject.getString("TimeZone"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setAppointmentFrequency(BusinessHoursJsonObject.getInt("AppointmentFrequency"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setAppointmentLimitation(BusinessHoursJsonObject.getInt("AppointmentLimitation"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setAppointmentStartDate(BusinessHoursJsonObject.getInt("AppointmentStartDate"));}catch (Exception ex){ex.printStackTrace();}

                            try {departmentLocationBusinessHours.setMonday(BusinessHoursJsonObject.getBoolean("Monday"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setMondayFromTime(BusinessHoursJsonObject.getString("MondayFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setMondayToTime(BusinessHoursJsonObject.getString("MondayToTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setMondayLunch(BusinessHoursJsonObject.getBoolean("MondayLunch"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setMondayLunchFromTime(BusinessHoursJsonObject.getString("MondayLunchFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try{departmentLocationBusinessHours.setMondayLunchToTime(BusinessHoursJsonObject.getString("MondayLunchToTime"));}catch (Exception ex){ex.printStackTrace();}

                            try {departmentLocationBusinessHours.setTuesday(BusinessHoursJsonObject.getBoolean("Tuesday"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setTuesdayFromTime(BusinessHoursJsonObject.getString("TuesdayFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try{departmentLocationBusinessHours.setTuesdayToTime(BusinessHoursJsonObject.getString("TuesdayToTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setTuesdayLunch(BusinessHoursJsonObject.getBoolean("TuesdayLunch"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setTuesdayLunchFromTime(BusinessHoursJsonObject.getString("TuesdayLunchFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setTuesdayLunchToTime(BusinessHoursJsonObject.getString("TuesdayLunchToTime"));}catch (Exception ex){ex.printStackTrace();}

                            try{departmentLocationBusinessHours.setWednesday(BusinessHoursJsonObject.getBoolean("Wednesday"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setWednesdayFromTime(BusinessHoursJsonObject.getString("WednesdayFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try{ departmentLocationBusinessHours.setWednesdayToTime(BusinessHoursJsonObject.getString("WednesdayToTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setWednesdayLunch(BusinessHoursJsonObject.getBoolean("WednesdayLunch"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setWednesdayLunchFromTime(BusinessHoursJsonObject.getString("WednesdayLunchFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setWednesdayLunchToTime(BusinessHoursJsonObject.getString("WednesdayLunchToTime"));}catch (Exception ex){ex.printStackTrace();}

                            try {departmentLocationBusinessHours.setThursday(BusinessHoursJsonObject.getBoolean("Thursday"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setThursdayFromTime(BusinessHoursJsonObject.getString("ThursdayFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setThursdayToTime(BusinessHoursJsonObject.getString("ThursdayToTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setThursdayLunch(BusinessHoursJsonObject.getBoolean("ThursdayLunch"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setThursdayLunchFromTime(BusinessHoursJsonObject.getString("ThursdayLunchFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setThursdayLunchToTime(BusinessHoursJsonObject.getString("ThursdayLunchToTime"));}catch (Exception ex){ex.printStackTrace();}

                            try {departmentLocationBusinessHours.setFriday(BusinessHoursJsonObject.getBoolean("Friday"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setFridayFromTime(BusinessHoursJsonObject.getString("FridayFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setFridayToTime(BusinessHoursJsonObject.getString("FridayToTime"));}catch (Exception ex){ex.printStackTrace();}
                            try{ departmentLocationBusinessHours.setFridayLunch(BusinessHoursJsonObject.getBoolean("FridayLunch"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setFridayLunchFromTime(BusinessHoursJsonObject.getString("FridayLunchFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setFridayLunchToTime(BusinessHoursJsonObject.getString("FridayLunchToTime"));}catch (Exception ex){ex.printStackTrace();}

                            try {departmentLocationBusinessHours.setSaturday(BusinessHoursJsonObject.getBoolean("Saturday"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSaturdayFromTime(BusinessHoursJsonObject.getString("SaturdayFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSaturdayToTime(BusinessHoursJsonObject.getString("SaturdayToTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSaturdayLunch(BusinessHoursJsonObject.getBoolean("SaturdayLunch"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSaturdayLunchFromTime(BusinessHoursJsonObject.getString("SaturdayLunchFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSaturdayLunchToTime(BusinessHoursJsonObject.getString("SaturdayLunchToTime"));}catch (Exception ex){ex.printStackTrace();}

                            try {departmentLocationBusinessHours.setSunday(BusinessHoursJsonObject.getBoolean("Sunday"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSundayFromTime(BusinessHoursJsonObject.getString("SundayFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSundayToTime(BusinessHoursJsonObject.getString("SundayToTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSundayLunch(BusinessHoursJsonObject.getBoolean("SundayLunch"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSundayLunchFromTime(BusinessHoursJsonObject.getString("SundayLunchFromTime"));}catch (Exception ex){ex.printStackTrace();}
                            try {departmentLocationBusinessHours.setSundayLunchToTime(BusinessHoursJsonObject.getString("SundayLunchToTime"));}catch (Exception ex){ex.printStackTrace();}

                            departmentLocation.setDepartmentLocationBusinessHours(departmentLocationBusinessHours);
                        } catch (Exception ex){ex.printStackTrace();}

                        AppController.getInstance().departmentLocationArrayList.add(departmentLocation);
                    } catch (Exception ex) {ex.printStackTrace();}
                }

                Log.d("departmentLocationAL", "=" + AppController.getInstance().departmentLocationArrayList.size());
                return jsonObject;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new JSONObject();
    }

    RelativeLayout rl_play_call;
    Animation anim_zoom_out;
    /**
     * The action panel that a long press opened last. Opening another panel hides it, so at most
     * one is open, and hideAppointment closes it.
     */
    private LinearLayout pre_ll_appointment_long_press = null;
    /**
     * Adds the "add an appointment" row, then one row per appointment. A row's left action carries
     * the AppointmentID as its tag for the cancel prompt. Its right action carries JSON with
     * selected_index and the appointment text, which is passed as a string extra to the calendar
     * screen.
     */
    private void addAppointment()
    {
        // Loaded again on each redraw and shared by the panels of all rows.
        anim_zoom_out = AnimationUtils.loadAnimation(CallsDetailActivity.this, R.anim.zoom_out);

        RelativeLayout add_an_appointment = (RelativeLayout) layoutInflater.inflate(R.layout.row_add_an_appointment, null);
        RelativeLayout rl = add_an_appointment.findViewById(R.id.rl_main);
        rl.setOnTouchListener(onTouchListener);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_index != -1) {
                    Intent intent = new Intent(CallsDetailActivity.this, AddAppointmentActivity.class);
                    intent.putExtra("selected_index", selected_index);
                    startActivityForResult(intent, addAppointmentResult);
                }
            }
        });

        ll_bottom_section.addView(add_an_appointment);

        if (appointmentsJsonArray != null) {
            for (int i = 0; i < appointmentsJsonArray.length(); i++) {
                try {
                    JSONObject appointmentsJsonObject = appointmentsJsonArray.getJSONObject(i);
                    RelativeLayout rl_appointment_list = (RelativeLayout) layoutInflater.inflate(R.layout.row_appointment_listing2, null);

                    RelativeLayout day_of_appointment = rl_appointment_list.findViewById(R.id.rl_);
                    day_of_appointment.setTag(""+i);
                    final LinearLayout ll_appointment_long_press = rl_appointment_list.findViewById(R.id.ll_appointment_long_press);
                    ll_appointment_long_press.setVisibility(View.GONE);
                    TextView tv_date_time = rl_appointment_list.findViewById(R.id.tv_date_time);
                    tv_date_time.setText(appointmentsJsonObject.getString("Appointment"));
                    RelativeLayout view_left = rl_appointment_list.findViewById(R.id.view_left);
                    RelativeLayout view_right = rl_appointment_list.findViewById(R.id.view_right);

                    view_left.setTag(appointmentsJsonObject.getInt("AppointmentID")+"");
                    try {
                        if (selected_index != -1) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("selected_index",selected_index);
                            jsonObject.put("Appointment",""+appointmentsJsonObject.getString("Appointment"));

                            view_right.setTag(""+jsonObject.toString());
                        }
                    } catch (Exception ex2) {}

                    // Cancelled appointments, matched ignoring case, are shown in red and get no
                    // long-press panel.
                    if(appointmentsJsonObject.getString("Status").equalsIgnoreCase("Cancelled"))
                    {
                        tv_date_time.setTextColor(getColorWrapper(this, R.color.red));
                    } else {
                        day_of_appointment.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Hides a different panel that is still open before showing this
                                // one. Returning true consumes the long press, so no click follows
                                // it.
                                if(pre_ll_appointment_long_press!=null) {
                                    if (pre_ll_appointment_long_press != ll_appointment_long_press) {
                                        pre_ll_appointment_long_press.setVisibility(View.GONE);
                                    }
                                }
                                ll_appointment_long_press.setVisibility(View.VISIBLE);
                                ll_appointment_long_press.startAnimation(anim_zoom_out);
                                pre_ll_appointment_long_press = ll_appointment_long_press;
                                return true;
                            }
                        });
                    }

                    view_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The prompt is tagged with the AppointmentID, and confirming it
                            // reaches okMessage, which passes that tag to cancelAppointment.
                            showMessageWithSelection("Do you really want to cancel this appointment?").setTag(view.getTag().toString());
                        }
                    });

                    view_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selected_index != -1) {
                                Intent intent = new Intent(CallsDetailActivity.this,AddAppointmentCalendarActivity.class);
                                // The extra is named selected_index but carries the JSON string
                                // built above.
                                intent.putExtra("selected_index",view.getTag().toString());
                                startActivity(intent);
                                hideAppointment();
                            }
                        }
                    });

                    day_of_appointment.setOnTouchListener(onTouchListener);
                    day_of_appointment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on another row closes a panel left open elsewhere; the row's
                            // own open panel stays open.
                            if(pre_ll_appointment_long_press!=null) {
                                if (pre_ll_appointment_long_press != ll_appointment_long_press) {
                                    pre_ll_appointment_long_press.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    // Set again for every row, so the listener of the last row is the one that
                    // remains on the inner scroll view; with no appointments it is not set here.
                    sv_child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(pre_ll_appointment_long_press!=null) {
                                if (pre_ll_appointment_long_press != ll_appointment_long_press) {
                                    pre_ll_appointment_long_press.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    ll_bottom_section.addView(rl_appointment_list);
                } catch (Exception e){}
            }
        }
    }

    public void hideAppointment()
    {
        if(pre_ll_appointment_long_press!=null) {
            pre_ll_appointment_long_press.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the confirm button of the inherited message dialog. A null view passes straight to
     * super.okMessage. A tag of "0" clears canPlay so a running download is not played, and any
     * other tag is treated as an AppointmentID from the cancel prompt and cancelled before
     * super.okMessage runs.
     */
    @Override
    public void okMessage(View view)
    {
        if(view!=null) {
            if(view.getTag().toString().equalsIgnoreCase("0")
            ) {
                canPlay = false;
            } else {
                cancelAppointment(view.getTag().toString());
            }
        }

        super.okMessage(view);
    }


    // cancel appointment
    private void cancelAppointment(final String appointment_id)
    {
        // After token verification, posts the appointment id with Table "appointment" and Status
        // "Cancelled" to the update endpoint. Any success status reloads the lead, which redraws
        // the appointments tab; the response body is only logged.
        showLoading();
        new Request_Manager(CallsDetailActivity.this).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {

                String prefs_login = prefs.getString("prefs_login",null);
                try {
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if(jsonObject.has("Token")) {
                        String Token = jsonObject.getString("Token");
                        RequestParams rp = new RequestParams();
                        rp.put("Token",Token);
                        rp.put("Table","appointment");
                        rp.put("AppointmentID",""+appointment_id);
                        rp.put("Status","Cancelled");

                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(AppConstants.req_timeout);
                        httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        httpClient.post(AppConstants.update, rp, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String response = new String(responseBody);
                                hideLoading();
                                Log.d("onSuccess", "=" + response);

                                showLoading();
                                getCallDetails(selectedCallDetail.getLeadID());
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void processFail(Object response) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }


    /**
     * Used on rows inside the inner scroll view. On ACTION_DOWN while position_child is above 0,
     * the outer view may not intercept, so the inner view scrolls; ACTION_UP allows interception
     * again and turns a 1 into 0. A lock granted by a reset to 1 therefore lasts one gesture
     * unless the inner view reports a new offset. Returning false lets the row still receive its
     * clicks.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Let the parent scroll view intercept touch events again
                    customScrollView.requestDisallowInterceptTouchEvent(false);
                    if (position_child == 1) {
                        position_child = 0;
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    Log.d("onScroll","=="+ position_child);
                    // Disallow Custom SCrollView to intercept touch events.
                    if (position_child > 0) {
                        customScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }

            // Do not consume the event.
            return false;
        }
    };
    /**
     * Follows the same rule as onTouchListener but is attached to the inner scroll view itself,
     * and a press there also closes any open appointment panel.
     */
    View.OnTouchListener onTouchListenerChildScroll = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Let the parent scroll view intercept touch events again
                    customScrollView.requestDisallowInterceptTouchEvent(false);
                    if (position_child == 1) {
                        position_child = 0;
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    Log.d("onScroll","=="+ position_child);
                    // Disallow Custom SCrollView to intercept touch events.
                    if (position_child > 0) {
                        customScrollView.requestDisallowInterceptTouchEvent(true);
                    }

                    hideAppointment();
                    break;
            }

            // Do not consume the event.
            return false;
        }
    };

    /**
     * Check if the view can scroll.
     *
     * @param view the scrollview
     * @return {@code true} if the view can scroll
     */
    private boolean canScroll(ScrollView view)
    {
        View child = view.getChildAt(0);

        if (child != null) {
            int childHeight = (child.getHeight());
            Log.d("View_h",""+childHeight + " < " + view.getHeight());
            // The view can scroll when the child plus the vertical padding is taller than the
            // view, for example a 900 px child with 20 px of padding in an 800 px view; without a
            // child the result is false.
            return view.getHeight() < childHeight + view.getPaddingTop() + view.getPaddingBottom();
        }
        return false;
    }
}
