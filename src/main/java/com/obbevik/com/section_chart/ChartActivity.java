/*
 * Shows a pie chart of call records grouped by one field, filtered by a campaign and date range
 * kept in shared preferences. get_Chartdata reads the filters and verifies the login token. It
 * then posts either to the search endpoint, grouping by call result or status, or through
 * getCustomChart to the leads endpoint, grouping by the value of a named field. The matching
 * parser tallies counts into chartDataMap and labels, addData turns them into slices, and
 * draw_label builds a legend list from the chart's legend. The req_status flag allows one request
 * at a time and also blocks the filters screen, while pull-to-refresh and a returned filter result
 * both restart the fetch.
 */
package com.obbevik.com.section_chart;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.section_calls.FiltersActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartActivity extends SideMenu {

    LayoutInflater inflater;
    View line_view;

    /**
     * One PieEntry per label in sorted label order, so an entry's index here matches its highlight
     * x value and its legend row tag.
     */
    ArrayList<PieEntry> chart_data;
    /**
     * Distinct grouping values in the order first seen while parsing; recreated on every fetch and
     * sorted by addData.
     */
    List<String> labels;
    /**
     * Count of records per grouping value, rebuilt by whichever parser runs.
     */
    HashMap<String, Integer> chartDataMap;

    private PieChart mChart;
    TextView tooltip, filter_button, no_data_view;
    RelativeLayout rl_main;

    CustomScrollView item_scroll_view;
    TextView tv_sub_title, tv_section_title;
    RelativeLayout rl_header;
    /**
     * How far the header slides, in pixels; it is also the scroll offset past which the header
     * collapses.
     */
    int note_logo_height_valueInPixels;
    PtrClassicFrameLayout ptrFrame;

    /**
     * True while the header is collapsed; keeps each scroll event from restarting the same
     * animation.
     */
    boolean isUp = false;
    /**
     * Set once a filter change has been applied here, so gotoBack can report it to the caller.
     */
    boolean is_updated = false;

    /**
     * Data source read from preferences on each fetch; parseChartResponse uses it to pick the JSON
     * field.
     */
    String chart_type = "";

    /**
     * True when no request is in flight. get_Chartdata clears it, and every success and failure
     * callback of both request paths sets it back.
     */
    boolean req_status = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_charts);

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rl_selected = (RelativeLayout) findViewById(R.id.rl_charts);

        initDrawerLayout();

        line_view = (View) findViewById(R.id.line_view);
        tooltip = (TextView) findViewById(R.id.tooltip);

        filter_button = (TextView) findViewById(R.id.filter_button);
        no_data_view = (TextView) findViewById(R.id.no_data_view);

        mChart = (PieChart) findViewById(R.id.disp_chart);

        // With percent values on, the value handed to the formatter in addData is each slice's
        // share of the whole, not its raw count.
        mChart.setUsePercentValues(true);

        mChart.getDescription().setEnabled(false);

        // Slice labels and the built-in legend are hidden; draw_label renders its own legend rows
        // from the legend's colors and labels instead.
        mChart.setDrawEntryLabels(false);
        mChart.getLegend().setEnabled(false);

        mChart.setRotationEnabled(false);
        mChart.setNoDataText("");
        // Tapping a slice highlights it, which calls onValueSelected below.
        mChart.setHighlightPerTapEnabled(true);

        rl_main = (RelativeLayout) findViewById(R.id.rl_main);

        // Every touch hides the tooltip, and only ACTION_DOWN moves it. Returning false leaves the
        // touch to the chart so it can still select a slice and show the tooltip again.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                tooltip.setVisibility(View.GONE);

                int[] location = new int[2];
                v.getLocationInWindow(location);

                int x = (int) event.getX();
                int y = (int) event.getY();

                int tooltipHeight = tooltip.getHeight();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tooltip.setX(x-100);
                    // The bottom edge goes to the touch point, offset by the chart's window y;
                    // e.g. chart at 300, touch at 50 and tooltip height 80 gives 270.
                    tooltip.setY(y + location[1] - tooltipHeight);
                }

                return false;
            }
        });

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e == null)
                    return;

                // x is the entry's index in chart_data and y its raw count; e.g. 3 calls of
                // total_array 8 gives 37.5%.
                int yValue = (int) h.getY();
                int xValue = (int) h.getX();

                float res = ((float) yValue / total_array) * 100;

                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setMaximumFractionDigits(1);
                String percent = decimalFormat.format(res) + "%";
                String label = chart_data.get(xValue).getLabel();
                // Labels over 19 characters keep their first 16 plus "...", so the shortened text
                // is 19 characters long.
                if(label.length() > 19){
                    label = label.substring(0, 16) + "...";
                }

                String tooltip_text = label + "\n# of calls: " + String.valueOf(yValue) + " (" + percent + ")";
                tooltip.setText(tooltip_text);

                tooltip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected() {
                tooltip.setVisibility(View.GONE);
            }
        });

        tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_section_title = (TextView) findViewById(R.id.tv_section_title);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        note_logo_height_valueInPixels = (int) this.getResources().getDimension(R.dimen.note_logo_height);
        item_scroll_view = (CustomScrollView) findViewById(R.id.top_scroll_view);
        // The header collapses once the offset passes its height and expands only at offset 0;
        // between the two the current state is kept.
        item_scroll_view.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int y) {
                if(y == 0 && isUp){
                    isUp = false;
                    gotoDown();
                }
                else if(y > note_logo_height_valueInPixels && !isUp){
                    isUp = true;
                    gotoUp();
                }
            }
        });


        showLoading();
        get_Chartdata();

        // ptrFrame is assigned after the first fetch starts. This works because addData and the
        // failure paths, which call refreshComplete, run only from callbacks delivered later on
        // the main thread.
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);

    }

    /**
     * Pull-to-refresh restarts the fetch with the current filters. checkCanDoRefresh uses the
     * library default, which allows pulling only when the content is at its top.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            get_Chartdata();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * ObjectAnimator finds setMarginTop on the helper through the property name "marginTop" and
     * calls it each frame, moving the header's top margin from 0 to minus its height over 100 ms.
     */
    public void gotoUp(){
        RelativeLayoutAnimatorHelper wrapper = new RelativeLayoutAnimatorHelper(rl_header);
        ObjectAnimator anim = ObjectAnimator.ofInt(wrapper, "marginTop", new int[] { 0, -note_logo_height_valueInPixels });
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Same animation reversed: the margin goes from minus the header height back to 0.
     */
    public void gotoDown(){
        RelativeLayoutAnimatorHelper wrapper = new RelativeLayoutAnimatorHelper(rl_header);
        ObjectAnimator anim = ObjectAnimator.ofInt(wrapper, "marginTop", new int[] { -note_logo_height_valueInPixels, 0 });
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Exposes the header's top margin as an int property for ObjectAnimator. The header's layout
     * params must be MarginLayoutParams for the cast in setMarginTop to succeed.
     */
    private class RelativeLayoutAnimatorHelper {

        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int margin) {
            RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) rl_header.getLayoutParams();
            params.topMargin = margin;
            // Setting the params again requests a new layout, so the changed margin is actually
            // applied.
            rl_header.setLayoutParams(params);
        }

    }

    private void get_Chartdata() {

        // The button is greyed before the guard, so a call made while a request is pending still
        // greys it; that request's callback turns it black again.
        filter_button.setTextColor(getResources().getColor(R.color.sub_heading));

        // Only one request at a time: a call made while one is pending does nothing beyond the
        // grey button above.
        if(!req_status) return;

        req_status = false;

        // Reset here so both the standard and the Custom path start from an empty list; each
        // parser resets chartDataMap itself.
        labels = new ArrayList<String>();

        final String campaignName = this.prefs.getString("prefs_filter_campaign_name_chart", "All scripts");
        chart_type = this.prefs.getString("prefs_filter_data_source_chart", "Outcome");
        final String comp_id = this.prefs.getString("prefs_filter_campaign_id_chart", "0");
        final String filter_time_name = this.prefs.getString("prefs_filter_time_name_chart", "Today");

        tv_sub_title.setText(filter_time_name);

        // For the Custom source the title shows the chosen field name, and getCustomChart's
        // callbacks set req_status back.
        if(chart_type.equalsIgnoreCase("Custom")){
            String vari = this.prefs.getString("prefs_filter_data_source_vari_chart", "");
            tv_section_title.setText(campaignName + " - " + vari);
            getCustomChart();
            return;
        }
        else{
            tv_section_title.setText(campaignName + " - " + chart_type);
        }

        // The token is verified first; processSuccessful then reads it from the login JSON stored
        // in preferences.
        Request_Manager request_manager = new Request_Manager(ChartActivity.this);
        request_manager.tokenVerification(new Request_Response(){
            @Override
            public void processSuccessful(Object success_object){
                String loginResponse = prefs.getString("prefs_login", null);

                try{
                    JSONObject loginOBJ = new JSONObject(loginResponse);

                    if(loginOBJ.has("Token")){

                        String from_date = getFilterStartDate(filter_time_name);
                        String to_date = getFilterEndDate(filter_time_name);

                        // When the helper returns an empty string for the selected range name, the
                        // stored custom start and end are used, falling back to
                        // getTodayStartDate(-1) and getTodayStartDate(0).
                        if(from_date.equalsIgnoreCase("")){
                            from_date = prefs.getString("prefs_filter_time_start_chart", getTodayStartDate(-1));
                        }
                        if(to_date.equalsIgnoreCase("")){
                            to_date = prefs.getString("prefs_filter_time_end_chart", getTodayStartDate(0));
                        }

                        String token = loginOBJ.getString("Token");

                        RequestParams params = new RequestParams();
                        params.put("Token", token);
                        params.put("FromDate", from_date);
                        params.put("ToDate", to_date);

                        // "0", the default id that goes with "All scripts", sends no campaign
                        // filter at all.
                        if(!comp_id.equalsIgnoreCase("0")){
                            params.put("CampaignID", comp_id);
                        }

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type","application/x-www-form-urlencoded");
                        client.post(AppConstants.search, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The guard and button are reset before parsing, so a response
                                // that fails to parse still leaves the screen usable.
                                req_status = true;
                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                hideLoading();

                                String response = new String(responseBody);
                                parseChartResponse(response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                req_status = true;
                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                hideLoading();
                                showMessage("Could not receive Response.");
                                // The failure paths stop the pull-to-refresh spinner themselves,
                                // because addData, which normally does it, is not reached.
                                ptrFrame.refreshComplete();
                            }
                        });
                    }
                    else{
                        // A login response without a Token counts as a failure; the catch below
                        // also sends any exception while reading the login response here.
                        processFail(null);
                    }

                }catch (Exception e){
                    processFail(null);
                }
            }

            @Override
            public void processFail(Object fail_object){
                req_status = true;
                filter_button.setTextColor(getResources().getColor(R.color.black));
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });

    }

    private void parseChartResponse(String response){

        chartDataMap = new HashMap<String, Integer>();

        // Groups by CallResult unless the data source is "Call Status", which groups by Status.
        String param = "CallResult";
        if(chart_type.equalsIgnoreCase("Call Status")){
            param = "Status";
        }

        try {

            JSONArray jsonMainArr = new JSONArray(response);

            // An empty array still goes through addData(0), which shows the no-data view.
            if(jsonMainArr.length() > 0){

                int total_arr = 0;

                for (int i = 0; i < jsonMainArr.length(); i++) {

                    JSONObject childJSONObject = jsonMainArr.getJSONObject(i);
                    // Empty values are skipped and not counted; e.g. values A, B, A and "" give
                    // A:2 and B:1, labels [A, B] and a total of 3.
                    if(childJSONObject.getString(param) == null || childJSONObject.getString(param).equals("")){
                        continue;
                    }

                    // total_arr counts only the kept records, so it equals the sum of all counts
                    // in chartDataMap.
                    total_arr++;

                    String data_text = childJSONObject.getString(param);
                    if (chartDataMap.containsKey(data_text)) {
                        int occurance = chartDataMap.get(data_text);
                        chartDataMap.put(data_text, occurance + 1);
                    }
                    else {
                        chartDataMap.put(data_text, 1);
                        labels.add(data_text);
                    }

                }

                addData(total_arr);

            }
            else{
                addData(0);
            }

        } catch (Exception e) {
            // Any JSON error, such as a non-array body or a record without the field, ends parsing
            // here; only the spinner is stopped and addData is not called, so the chart keeps its
            // earlier slices.
            e.printStackTrace();
            ptrFrame.refreshComplete();
        }
    }

    /**
     * Follows the same token and date steps as get_Chartdata but posts to the leads endpoint with
     * no CampaignID; the campaign is matched on the client in parseCustomCharResponse.
     */
    private void getCustomChart(){

        final String filter_time_name = this.prefs.getString("prefs_filter_time_name_chart", "Today");

        Request_Manager request_manager = new Request_Manager(ChartActivity.this);
        request_manager.tokenVerification(new Request_Response(){
            @Override
            public void processSuccessful(Object success_object){
                String loginResponse = prefs.getString("prefs_login", null);

                try{
                    JSONObject loginOBJ = new JSONObject(loginResponse);

                    if(loginOBJ.has("Token")){

                        String from_date = getFilterStartDate(filter_time_name);
                        String to_date = getFilterEndDate(filter_time_name);

                        if(from_date.equalsIgnoreCase("")){
                            from_date = prefs.getString("prefs_filter_time_start_chart", getTodayStartDate(-1));
                        }
                        if(to_date.equalsIgnoreCase("")){
                            to_date = prefs.getString("prefs_filter_time_end_chart", getTodayStartDate(0));
                        }

                        String token = loginOBJ.getString("Token");

                        RequestParams params = new RequestParams();
                        params.put("Token", token);
                        params.put("FromDate", from_date);
                        params.put("ToDate", to_date);

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type","application/x-www-form-urlencoded");
                        client.post(AppConstants.leads, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                req_status = true;
                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                hideLoading();

                                String response = new String(responseBody);
                                parseCustomCharResponse(response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                req_status = true;
                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                hideLoading();
                                showMessage("Could not receive Response.");
                                ptrFrame.refreshComplete();
                            }
                        });
                    }
                    else{
                        processFail(null);
                    }

                }catch (Exception e){
                    processFail(null);
                }
            }

            @Override
            public void processFail(Object fail_object){
                req_status = true;
                filter_button.setTextColor(getResources().getColor(R.color.black));
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });

    }

    private void parseCustomCharResponse(String response){

        chartDataMap = new HashMap<String, Integer>();

        String vari = this.prefs.getString("prefs_filter_data_source_vari_chart", "");

        String camp_id = this.prefs.getString("prefs_filter_campaign_id_chart", "0");

        try {

            JSONArray jsonMainArr = new JSONArray(response);

            if(jsonMainArr.length() > 0){

                int total_arr = 0;

                for (int i = 0; i < jsonMainArr.length(); i++) {

                    JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                    // Only records whose CampaignID equals the selected id, compared ignoring
                    // case, are counted.
                    if(camp_id.equalsIgnoreCase(childJSONObject.getString("CampaignID"))){

                        // A record without a Fields array is skipped alone. An error inside its
                        // field loop stops that record's remaining fields but keeps the counts
                        // already made.
                        try{

                            JSONArray attacherArr = childJSONObject.getJSONArray("Fields");

                            try {

                                for (int j = 0; j < attacherArr.length(); j++) {

                                    JSONObject attacherObj = attacherArr.getJSONObject(j);
                                    // Field names match ignoring case, and every matching field
                                    // with a non-empty value is counted, so one record can add
                                    // more than one.
                                    if (attacherObj.getString("Name").equalsIgnoreCase(vari)) {

                                        String data_text = attacherObj.getString("Value");
                                        if (!data_text.equalsIgnoreCase("")) {

                                            total_arr++;

                                            if (chartDataMap.containsKey(data_text)) {
                                                int occurance = chartDataMap.get(data_text);
                                                chartDataMap.put(data_text, occurance + 1);
                                            } else {
                                                chartDataMap.put(data_text, 1);
                                                labels.add(data_text);
                                            }
                                        }
                                    }
                                }

                            }catch (Exception e){}

                        }catch (Exception e){}
                    }

                }

                addData(total_arr);

            }
            else{
                addData(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // As in parseChartResponse, a parse error only stops the spinner and leaves the
            // previous chart in place.
            ptrFrame.refreshComplete();
        }
    }

    /**
     * Number of counted values in the current data set; it is the denominator for the tooltip and
     * legend percentages.
     */
    int total_array = 0;
    private void addData(int total) {
        // Both parsers end here, so this is where a successful fetch stops the refresh spinner and
        // the loader.
        ptrFrame.refreshComplete();
        hideLoading();

        // Sorting gives slices, legend rows and highlight indices the same order, which is String
        // natural order and so case-sensitive ("B" sorts before "a").
        Collections.sort(labels);

        total_array = total;

        chart_data = new ArrayList<>();
        // Center text is cleared first so the no-data state does not keep the old total.
        mChart.setCenterText(new SpannableString(""));
        if(total > 0){

            mChart.setVisibility(View.VISIBLE);
            line_view.setVisibility(View.VISIBLE);
            no_data_view.setVisibility(View.GONE);

            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                // Every label has a count because the parsers add to labels and chartDataMap
                // together.
                int yValue = chartDataMap.get(label);
                chart_data.add(new PieEntry(yValue, label));
            }

            mChart.setCenterText(generateCenterSpannableText(String.valueOf(total)));

        }
        else{
            // The data set below is still built and set, though empty, so the chart's old slices
            // are replaced.
            mChart.setVisibility(View.GONE);
            line_view.setVisibility(View.GONE);
            no_data_view.setVisibility(View.VISIBLE);
        }

        PieDataSet dataSet = new PieDataSet(chart_data, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(8f);

        // Thirty colors; PieDataSet takes them by slice index modulo the list size, so a 31st
        // slice reuses the first color.
        dataSet.setColors(rgb("#62bcaa"), rgb("#004a69"), rgb("#cbdf9f"),
                rgb("#ffa76f"), rgb("#e85d61"), rgb("#67bb8d"),
                rgb("#007cb3"), rgb("#c386e6"), rgb("#ffd589"),
                rgb("#6ad1dd"), rgb("#818dbd"), rgb("#535c5e"),
                rgb("#e6aa85"), rgb("#00a6d8"), rgb("#bacf66"),
                rgb("#515772"), rgb("#00c3b1"), rgb("#d63b55"),
                rgb("#69738a"), rgb("#ffbf56"), rgb("#4a8a7c"),
                rgb("#ff8f4f"), rgb("#accad4"), rgb("#a36968"),
                rgb("#66d0a3"), rgb("#007f8e"), rgb("#ff7c93"),
                rgb("#adf6fe"), rgb("#2e3bad"), rgb("#d2b5e2"));

        // Percentage values are drawn outside the slices on two-part connector lines.
        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        // The value is already a percentage here; it is shown with at most one decimal, e.g. 37.5
        // as "37.5%" and 40.0 as "40%".
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setMaximumFractionDigits(1);
                return decimalFormat.format(value) + "%";
            }
        });

        mChart.setData(data);

        // Clears any earlier selection so it does not carry over to an index in the new data.
        mChart.highlightValues(null);

        mChart.invalidate();

        // Must come after setData, since draw_label reads the colors and labels the legend derived
        // from this data.
        draw_label(); // draw label with color
    }

    /**
     * Rebuilds the legend list from scratch: it clears the container, then inflates one row per
     * counted color with a color swatch, the label and its percentage. Each row's tag is its
     * index, which highlight_chart reads back.
     */
    private void draw_label(){

        Legend legend_instance = mChart.getLegend();
        int[] colors = legend_instance.getColors();
        // This local array holds the legend's labels and shadows the labels field; it follows the
        // data set order, so index counter lines up with chart_data.
        String[] labels = legend_instance.getLabels();

        LinearLayout ll_parent = (LinearLayout) findViewById(R.id.list_legent);
        ll_parent.removeAllViews();

        for (int counter = 0; counter < colors.length - 1; counter++) {

            View li = inflater.inflate(R.layout.row_legend, null);

            LinearLayout row_agend = (LinearLayout) li.findViewById(R.id.row_agend);
            row_agend.setTag(String.valueOf(counter));

            TextView check_color = (TextView) li.findViewById(R.id.check_color);
            check_color.setBackgroundColor(colors[counter]);

            int yValue = (int) chart_data.get(counter).getValue();

            // Same formula as the tooltip: raw count over total_array times 100, shown with at
            // most one decimal.
            float res = ((float) yValue / total_array) * 100;
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(1);
            String percent = decimalFormat.format(res) + "%";

            TextView label_view = (TextView) li.findViewById(R.id.label_view);
            String label = labels[counter] + " (" + percent + ")";
            label_view.setText(label);

            ll_parent.addView(li);
        }
    }

    /**
     * Expects a view whose tag is an index string, as draw_label sets on each row, and highlights
     * that entry in data set 0, the only one. The tooltip is hidden because no touch has
     * positioned it.
     */
    public void highlight_chart(View v){

        tooltip.setVisibility(View.GONE);

        String tag = v.getTag().toString();
        Highlight h = new Highlight(Integer.valueOf(tag), 0, 0);
        mChart.highlightValues(new Highlight[]{ h });
    }

    /**
     * Parses the hex digits after "#" and splits them into channels; e.g. "#ff8000" gives r 255, g
     * 128 and b 0.
     */
    public int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    public void gotoBack(View v) {
        // RESULT_OK is set only when filters were applied on this screen; otherwise the caller
        // gets the default result.
        if(is_updated){
            Intent output = new Intent();
            setResult(RESULT_OK, output);
        }

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 45 is the request code gotoFilters uses.
        if (requestCode == 45) {
            if (resultCode == RESULT_OK) {

                tooltip.setVisibility(View.GONE);

                // addData(0) empties the chart at once; the no-data view it shows is hidden again
                // so only the loader is visible during the refetch.
                addData(0);
                no_data_view.setVisibility(View.GONE);
                showLoading();
                get_Chartdata();

                is_updated = true;
            }
        }
    }

    public void gotoFilters(View v) {

        // Blocked while a request is pending, since the refetch started on return would otherwise
        // be dropped by the guard in get_Chartdata.
        if(!req_status) return;

        Intent filters = new Intent(ChartActivity.this, FiltersActivity.class);
        filters.putExtra("prefs_filter_from", "ChartActivity");

        startActivityForResult(filters, 45);

    }

    /**
     * The spans assume "Total" is 5 characters and "\n" sits at index 5; e.g. value "42" gives
     * "Total\n42", scaled 1.3 over 0 to 5 and 1.8 over 6 to 8.
     */
    private  SpannableString generateCenterSpannableText(String value) {

        String append_text = "Total\n" + value;
        int l = value.length();

        SpannableString s = new SpannableString(append_text);
        s.setSpan(new RelativeSizeSpan(1.3f), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.8f), 5 + 1, l + 5 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

}
