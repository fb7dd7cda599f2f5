/*
 * Lets the user pick a campaign, a time window and, for the chart screen, a data source, then
 * saves the picks to shared preferences under keys chosen by the screen named in the
 * prefs_filter_from extra. On create it builds the fixed list of date presets, verifies the token
 * and fetches campaigns into the app-wide list held by AppController. Only after that response is
 * parsed does showResponse build the radio rows. checkCampaign, checkCampaignDate and
 * checkDataSource keep one checked button per group and copy its tag into campaign_index or
 * time_index, which applyFilter then uses to look up the chosen entries. The last date entry,
 * "Date range", is edited in place by the two date pickers before it is saved.
 */
package com.obbevik.com.section_calls;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.model.CampaignFilterDate;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiltersActivity extends MethodsActivity {

	LinearLayout ll_main;
	CustomScrollView customScrollView;
	RelativeLayout rl_header;
	ImageView iv_section;
	TextView variabl_text;
	Spinner spinner;

	/**
	 * Tracks whether the header is collapsed, so a scroll event starts an animation only when the
	 * state changes, not on every pixel of movement.
	 */
	boolean is_up = false;
	/**
	 * Height of the logo area in pixels. It is both the scroll distance that collapses the header
	 * and the negative top margin the header slides to.
	 */
	int note_logo_height_valueInPixels;

	/**
	 * Date presets in a fixed order. Row tags and time_index are positions in this list, and the
	 * last entry is the editable custom range.
	 */
	private ArrayList<CampaignFilterDate> campaignFilterDateArrayList = null;

	/**
	 * Name of the opening screen. It picks the preference key suffix, the section icon and which
	 * date rows are shown. It stays empty when the extra is missing, and then no branch matches
	 * it.
	 */
	String filter_from = "";
	DatePickerDialog dpd_start_date = null;
	DatePickerDialog dpd_end_date = null;

	/**
	 * campaign_index and time_index are set from the checked buttons' tags by checkCampaign and
	 * checkCampaignDate. They index the shared campaign list and the date list.
	 */
	int campaign_index, time_index, data_source_index;

	/**
	 * Zero until initialize_spiner has run once. The first run keeps the restored variable text,
	 * and later runs reset it.
	 */
	int first_lunch = 0;
	/**
	 * The checked button of each group. The check methods uncheck these by hand before checking
	 * the new one. pre_checked stays null until campaign rows exist.
	 */
	RadioButton pre_checked = null;
	RadioButton pre_checked_data_source = null;
	RadioButton pre_checked_date = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Call super of this function.
		super.onCreate(savedInstanceState);

		// Slides this screen up from the bottom. gotoFinish plays the matching slide-down on exit.
		overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

		// Set content view.
		setContentView(R.layout.activity_filters);

		// Created before setDate fills it. getTimeIndex and showResponse read it later, after the
		// campaign request returns.
		campaignFilterDateArrayList = new ArrayList<CampaignFilterDate>();

		initMessagesActivity();

		ll_main = (LinearLayout) findViewById(R.id.ll_main);

		iv_section = (ImageView) findViewById(R.id.iv_section);

		note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

		// Header.
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);

		customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
		// Collapses the header once the content scrolls past the logo height and restores it only
		// when scrolled back to the very top. Example with a 120 px logo: scrolling to 130
		// collapses it, and scrolling back to 50 leaves it collapsed until 0 is reached.
		customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {

			@Override
			public void onScroll(int scrollY) {

				if ((scrollY == 0) && (is_up == true)) {

					is_up = false;
					gotoDown();
				} else if ((scrollY > note_logo_height_valueInPixels) && (is_up == false)) {

					is_up = true;
					gotoUp();
				}
			}
		});

		// Get Date.
		setDate();
		// Loading stays up until the verification or the campaign request ends. Their failure
		// paths hide it and show a message.
		showLoading();

		// Token Verification.
		new Request_Manager(FiltersActivity.this).tokenVerification(new Request_Response() {

			@Override
			public void processSuccessful(Object object) {

				// Campaign rows are built only from inside this chain: getFilters, then
				// parseResponse, then showResponse.
				getFilters();
			}

			@Override
			public void processFail(Object object) {

				hideLoading();

				showMessage("Could not receive Response.");
			}
		});

		// Params.
		try {

			// A missing bundle or key leaves filter_from as the empty string it was declared with.
			Bundle bundle = getIntent().getExtras();

			if (bundle != null) {

				if (bundle.containsKey("prefs_filter_from")) {

					filter_from = bundle.getString("prefs_filter_from");
				}
			}
		} catch (Exception e) {

		}

		// Only the header icon is chosen here. An unmatched value keeps the icon from the layout.
		if (filter_from.equalsIgnoreCase("MinutesActivity")) {

			iv_section.setImageResource(R.drawable.side_menu_reports);
		} else if (filter_from.equalsIgnoreCase("CallsListingActivityR")) {

			iv_section.setImageResource(R.drawable.calls_icon);
		} else if (filter_from.equalsIgnoreCase("ANIActivity")) {

			iv_section.setImageResource(R.drawable.side_menu_reports);
		} else if (filter_from.equalsIgnoreCase("ChartActivity")) {

			iv_section.setImageResource(R.drawable.side_chart_icon);
		} else if (filter_from.equalsIgnoreCase("from_call_per_campaign")) {

			iv_section.setImageResource(R.drawable.side_menu_reports);
		} else if (filter_from.equalsIgnoreCase("from_call_per_location")) {

			iv_section.setImageResource(R.drawable.side_menu_reports);
		}
	}

	public void gotoUp() {

		// The animator finds setMarginTop on the helper from the property name marginTop and moves
		// the header up by the logo height over 100 ms.
		ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
		anim.setDuration(100).start();
	}

	public void gotoDown() {

		ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
		anim.setDuration(100).start();
	}

	/**
	 * Wraps the header so ObjectAnimator can drive its top margin. The setter must stay public and
	 * keep its name, because the animator looks it up by reflection.
	 */
	private class RelativeLayoutAnimatorHelper {

		RelativeLayout rl_header;

		public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {

			this.rl_header = rl_header;
		}

		/**
		 * setLayoutParams requests a new layout, so the changed margin takes effect on each
		 * animation frame.
		 */
		public void setMarginTop(int margin) {

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
			layoutParams.topMargin = margin;

			rl_header.setLayoutParams(layoutParams);

		}
	}

	/**
	 * Fills nine presets in a fixed order: 0 Today, 1 Yesterday, 2 to 5 the rolling spans, 6 This
	 * month, 7 Last month and 8 Date range. showResponse hides rows by these indices and treats
	 * the last entry as the custom range, so inserting or reordering entries changes which rows
	 * are hidden.
	 */
	private void setDate() {

		CampaignFilterDate campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("Today");
		campaignFilterDate.setStartDate(getTodayStartDate(0));
		campaignFilterDate.setEndDate(getTodayEndDate());
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("Yesterday");
		// Yesterday ends where today starts, so the window is the one full day before today.
		campaignFilterDate.setStartDate(getTodayStartDate(-1));
		campaignFilterDate.setEndDate(getTodayStartDate(0));
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("Last 7 days");
		// The offsets count today, so -6 gives seven days: six earlier days plus today. The 15, 30
		// and 45 day entries follow the same rule with -14, -29 and -44.
		campaignFilterDate.setStartDate(getTodayStartDate(-6));
		campaignFilterDate.setEndDate(getTodayEndDate());
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("Last 15 days");
		campaignFilterDate.setStartDate(getTodayStartDate(-14));
		campaignFilterDate.setEndDate(getTodayEndDate());
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("Last 30 days");
		campaignFilterDate.setStartDate(getTodayStartDate(-29));
		campaignFilterDate.setEndDate(getTodayEndDate());
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("Last 45 days");
		campaignFilterDate.setStartDate(getTodayStartDate(-44));
		campaignFilterDate.setEndDate(getTodayEndDate());
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("This month");
		// Runs from the first day of this month to the end of today.
		campaignFilterDate.setStartDate(getMonthStartDate(0));
		campaignFilterDate.setEndDate(getTodayEndDate());
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		campaignFilterDate.setName("Last month");
		// Covers the previous calendar month, from its first day to its last.
		campaignFilterDate.setStartDate(getMonthStartDate(-1));
		campaignFilterDate.setEndDate(getMonthEndDate(-1));
		campaignFilterDateArrayList.add(campaignFilterDate);

		campaignFilterDate = new CampaignFilterDate();
		// Starts as today until the stored custom range or a picker overwrites its start and end
		// in showResponse.
		campaignFilterDate.setName("Date range");
		campaignFilterDate.setStartDate(getTodayStartDate(0));
		campaignFilterDate.setEndDate(getTodayEndDate());
		campaignFilterDateArrayList.add(campaignFilterDate);
	}

	/**
	 * Closes with a slide-down animation. It is called by the close button and by applyFilter
	 * after saving.
	 */
	public void gotoFinish(View view) {

		finish();

		overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
	}

	/**
	 * Saves the campaign at campaign_index and the time entry at time_index under the key suffix
	 * of the opening screen, then returns RESULT_OK and closes. Each branch writes the campaign
	 * name, its ID as a string, a display label and the start and end stamps.
	 */
	public void applyFilter(View view) {

		// Without the rows, as after a failed campaign request, there is no choice to apply.
		if (pre_checked == null) {

			showMessage("Could not receive Response.");
			return;
		}

		// campaign_index refers to the shared list as it was when the rows were built from it.
		CampaignFilter campaignFilter = AppController.getInstance().campaignFilterArrayList.get(campaign_index);
		CampaignFilterDate campaignFilterDate = campaignFilterDateArrayList.get(time_index);

		if (filter_from.equalsIgnoreCase("MinutesActivity")) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefs_filter_campaign_name_minutes", campaignFilter.getCampaignName());
			editor.putString("prefs_filter_campaign_id_minutes", campaignFilter.getCampaignID() + "");

			if (campaignFilterDate.getName().equalsIgnoreCase("Date range")) {

				// A custom range is labelled with the date part of each stamp, the text before the
				// first space, giving "<start day> to <end day> PST". getTimeIndex relies on this
				// label matching no preset name.
				editor.putString("prefs_filter_time_name_minutes", campaignFilterDate.getStartDate().split(" ")[0] + " to " + campaignFilterDate.getEndDate().split(" ")[0] + " PST");
			} else {

				editor.putString("prefs_filter_time_name_minutes", campaignFilterDate.getName());
			}

			editor.putString("prefs_filter_time_start_minutes", campaignFilterDate.getStartDate());
			editor.putString("prefs_filter_time_end_minutes", campaignFilterDate.getEndDate());

			editor.apply();
		} else if (filter_from.equalsIgnoreCase("CallsListingActivityR")) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefs_filter_campaign_name", campaignFilter.getCampaignName());
			editor.putString("prefs_filter_campaign_id", campaignFilter.getCampaignID() + "");

			if (campaignFilterDate.getName().equalsIgnoreCase("Date range")) {

				editor.putString("prefs_filter_time_name", campaignFilterDate.getStartDate().split(" ")[0] + " to " + campaignFilterDate.getEndDate().split(" ")[0] + " PST");
			} else {

				editor.putString("prefs_filter_time_name", campaignFilterDate.getName());
			}

			editor.putString("prefs_filter_time_start", campaignFilterDate.getStartDate());
			editor.putString("prefs_filter_time_end", campaignFilterDate.getEndDate());

			editor.apply();
		} else if (filter_from.equalsIgnoreCase("ANIActivity")) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefs_filter_campaign_name_ani", campaignFilter.getCampaignName());
			editor.putString("prefs_filter_campaign_id_ani", campaignFilter.getCampaignID() + "");

			if (campaignFilterDate.getName().equalsIgnoreCase("Date range")) {

				editor.putString("prefs_filter_time_name_ani", campaignFilterDate.getStartDate().split(" ")[0] + " to " + campaignFilterDate.getEndDate().split(" ")[0] + " PST");
			} else {

				editor.putString("prefs_filter_time_name_ani", campaignFilterDate.getName());
			}

			editor.putString("prefs_filter_time_start_ani", campaignFilterDate.getStartDate());
			editor.putString("prefs_filter_time_end_ani", campaignFilterDate.getEndDate());

			editor.apply();
		} else if (filter_from.equalsIgnoreCase("ChartActivity")) {

			// Validate.
			if (pre_checked_data_source.getTag().toString().equalsIgnoreCase("Custom") && variabl_text.getText().toString().equalsIgnoreCase("Please choose")) {

				showMessage("Please choose collector.");
				return;
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefs_filter_campaign_name_chart", campaignFilter.getCampaignName());
			editor.putString("prefs_filter_campaign_id_chart", campaignFilter.getCampaignID() + "");

			if (campaignFilterDate.getName().equalsIgnoreCase("Date range")) {

				editor.putString("prefs_filter_time_name_chart", campaignFilterDate.getStartDate().split(" ")[0] + " to " + campaignFilterDate.getEndDate().split(" ")[0] + " PST");
			} else {

				editor.putString("prefs_filter_time_name_chart", campaignFilterDate.getName());
			}

			editor.putString("prefs_filter_time_start_chart", campaignFilterDate.getStartDate());
			editor.putString("prefs_filter_time_end_chart", campaignFilterDate.getEndDate());

			// The chart screen also stores the data source tag and the chosen variable text, and
			// showResponse reads both back to restore the choices.
			editor.putString("prefs_filter_data_source_chart", pre_checked_data_source.getTag().toString());
			editor.putString("prefs_filter_data_source_vari_chart", variabl_text.getText().toString());

			editor.apply();
		} else if (filter_from.equalsIgnoreCase("from_call_per_campaign")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefs_filter_campaign_name_call_per_campaign", campaignFilter.getCampaignName());
			editor.putString("prefs_filter_campaign_id_call_per_campaign", campaignFilter.getCampaignID() + "");

			if (campaignFilterDate.getName().equalsIgnoreCase("Date range")) {

				editor.putString("prefs_filter_time_name_call_per_campaign", campaignFilterDate.getStartDate().split(" ")[0] + " to " + campaignFilterDate.getEndDate().split(" ")[0] + " PST");
			} else {

				editor.putString("prefs_filter_time_name_call_per_campaign", campaignFilterDate.getName());
			}

			editor.putString("prefs_filter_time_start_call_per_campaign", campaignFilterDate.getStartDate());
			editor.putString("prefs_filter_time_end_call_per_campaign", campaignFilterDate.getEndDate());

			editor.apply();
		} else if (filter_from.equalsIgnoreCase("from_call_per_location")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefs_filter_campaign_name_call_per_location", campaignFilter.getCampaignName());
			editor.putString("prefs_filter_campaign_id_call_per_location", campaignFilter.getCampaignID() + "");

			if (campaignFilterDate.getName().equalsIgnoreCase("Date range")) {

				editor.putString("prefs_filter_time_name_call_per_location", campaignFilterDate.getStartDate().split(" ")[0] + " to " + campaignFilterDate.getEndDate().split(" ")[0] + " PST");
			} else {

				editor.putString("prefs_filter_time_name_call_per_location", campaignFilterDate.getName());
			}

			editor.putString("prefs_filter_time_start_call_per_location", campaignFilterDate.getStartDate());
			editor.putString("prefs_filter_time_end_call_per_location", campaignFilterDate.getEndDate());

			editor.apply();
		}

		// An unknown filter_from writes nothing but still reports RESULT_OK.
		setResult(RESULT_OK);

		gotoFinish(null);
	}

	/**
	 * Posts the session token, read from the login JSON kept in preferences, to the campaigns
	 * endpoint as a form field.
	 */
	private void getFilters() {

		String prefs_login = prefs.getString("prefs_login", null);

		try {

			JSONObject jsonObject = new JSONObject(prefs_login);

			if (jsonObject.has("Token")) {

				RequestParams requestParams = new RequestParams();
				requestParams.put("Token", jsonObject.getString("Token"));

				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(AppConstants.req_timeout);
				client.addHeader("Content-Type", "application/x-www-form-urlencoded");

				// The callbacks run when the response arrives. Only a success continues to
				// parseResponse, with the body decoded as text in the platform's default charset.
				client.post(AppConstants.campaigns, requestParams, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						hideLoading();

						parseResponse(new String(responseBody));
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

	/**
	 * Rebuilds the shared campaign list from the response, a JSON array of campaign objects. An
	 * empty array changes nothing and builds no rows, so pre_checked stays null and applyFilter
	 * refuses to save.
	 */
	private void parseResponse(String response) {

		try {

			JSONArray jsonArray = new JSONArray(response);

			if (jsonArray.length() > 0) {

				// The list is cleared only after the array is known to be non-empty, so its
				// earlier contents survive an empty response.
				AppController.getInstance().campaignFilterArrayList.clear();

				// A made-up "All scripts" entry with ID -1 goes first at index 0. getCampaignIndex
				// maps a stored ID of -1 back to it, and index 0 is where the Custom data source
				// is refused.
				CampaignFilter cf = new CampaignFilter();
				cf.setCampaignID(-1);
				cf.setCampaignName("All scripts");
				AppController.getInstance().campaignFilterArrayList.add(cf);

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject campaignObject = jsonArray.getJSONObject(i);

					CampaignFilter campaignFilter = new CampaignFilter();
					// Every listed field is required. If an object lacks one, getInt or getString
					// throws, the catch skips the rest, and showResponse is not reached, so the
					// list is left partly filled.
					campaignFilter.setCampaignID(campaignObject.getInt("CampaignID"));
					campaignFilter.setCampaignName(campaignObject.getString("CampaignName"));
					campaignFilter.setCampaignType(campaignObject.getString("CampaignType"));
					campaignFilter.setDescription(campaignObject.getString("Description"));
					campaignFilter.setDID(campaignObject.getString("DID"));
					campaignFilter.setTwilioNumber(campaignObject.getString("TwilioNumber"));

					AppController.getInstance().campaignFilterArrayList.add(campaignFilter);
				}

				// Rows are built only after every campaign object has parsed.
				showResponse();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Finds the row position of the campaign saved for the opening screen by matching its stored
	 * ID against the shared list. Example: a stored "-1" matches All scripts at 0, and an ID found
	 * at position 3 gives 3. A missing key, or an ID no longer listed, gives 0.
	 */
	private int getCampaignIndex() {

		// The "-1" default applies only when filter_from matches no screen, and it selects All
		// scripts.
		String saved_campaign_id = "-1";

		if (filter_from.equalsIgnoreCase("MinutesActivity")) {

			saved_campaign_id = prefs.getString("prefs_filter_campaign_id_minutes", null);
		} else if (filter_from.equalsIgnoreCase("CallsListingActivityR")) {

			saved_campaign_id = prefs.getString("prefs_filter_campaign_id", null);
		} else if (filter_from.equalsIgnoreCase("ANIActivity")) {

			saved_campaign_id = prefs.getString("prefs_filter_campaign_id_ani", null);
		} else if (filter_from.equalsIgnoreCase("ChartActivity")) {

			saved_campaign_id = prefs.getString("prefs_filter_campaign_id_chart", null);
		} else if (filter_from.equalsIgnoreCase("from_call_per_campaign")) {

			saved_campaign_id = prefs.getString("prefs_filter_campaign_id_call_per_campaign", null);
		} else if (filter_from.equalsIgnoreCase("from_call_per_location")) {

			saved_campaign_id = prefs.getString("prefs_filter_campaign_id_call_per_location", null);
		}

		if (saved_campaign_id != null) {

			int campaign_id = Integer.parseInt(saved_campaign_id);

			for (int k = 0; k < AppController.getInstance().campaignFilterArrayList.size(); k++) {

				if (campaign_id == AppController.getInstance().campaignFilterArrayList.get(k).getCampaignID()) {

					return k;
				}
			}
		}

		return 0;
	}

	private int getTimeIndex() {

		// The stored label for a custom range is "<start> to <end> PST", which never equals an
		// entry name, so the result stays -1. No preset row is then checked, and the "Date range"
		// row is selected and refilled from the saved start and end. A missing preference gives 0,
		// the "Today" entry; Minutes reads its own with the "Yesterday" default of MinutesActivity.
		int time_name_index = -1;

		// If filter_from matches no screen, time_name stays empty rather than null, so it matches
		// no entry and the result is -1.
		String time_name = "";

		if (filter_from.equalsIgnoreCase("MinutesActivity")) {

			time_name = prefs.getString("prefs_filter_time_name_minutes", "Yesterday");
		} else if (filter_from.equalsIgnoreCase("CallsListingActivityR")) {

			time_name = prefs.getString("prefs_filter_time_name", null);
		} else if (filter_from.equalsIgnoreCase("ANIActivity")) {

			time_name = prefs.getString("prefs_filter_time_name_ani", null);
		} else if (filter_from.equalsIgnoreCase("ChartActivity")) {

			time_name = prefs.getString("prefs_filter_time_name_chart", null);
		} else if (filter_from.equalsIgnoreCase("from_call_per_campaign")) {

			time_name = prefs.getString("prefs_filter_time_name_call_per_campaign", null);
		} else if (filter_from.equalsIgnoreCase("from_call_per_location")) {

			time_name = prefs.getString("prefs_filter_time_name_call_per_location", null);
		}

		if (time_name != null) {

			for (int i = 0; i < campaignFilterDateArrayList.size(); i++) {

				if (time_name.equalsIgnoreCase(campaignFilterDateArrayList.get(i).getName())) {

					time_name_index = i;

					break;
				}
			}
		} else {

			time_name_index = 0;
		}

		return time_name_index;
	}

	/**
	 * Builds the whole form into ll_main in this order: the campaign header and rows, the data
	 * source block for the chart screen, the date header and preset rows, and then the custom
	 * range row with its two pickers. It runs once per successful campaign response and only adds
	 * views.
	 */
	private void showResponse() {

		if (AppController.getInstance().campaignFilterArrayList.size() > 0) {

			LinearLayout campaignFilterItem_header = (LinearLayout) layoutInflater.inflate(R.layout.item_campaign_header_1, null);
			TextView tv_campaign_title = (TextView) campaignFilterItem_header.findViewById(R.id.tv_campaign_title);
			ll_main.addView(campaignFilterItem_header);

			// This local hides the field of the same name. The field is set by checkCampaign when
			// the saved row is checked below.
			int campaign_index = getCampaignIndex();

			for (int i = 0; i < AppController.getInstance().campaignFilterArrayList.size(); i++) {

				LinearLayout campaignFilterItem = (LinearLayout) layoutInflater.inflate(R.layout.item_campaign_filter, null);
				final RadioButton rb_campaign = (RadioButton) campaignFilterItem.findViewById(R.id.rb_campaign);
				// The tag is the row's position in the shared list, and checkCampaign parses it
				// back into campaign_index.
				rb_campaign.setTag(i + "");
				rb_campaign.setText(AppController.getInstance().campaignFilterArrayList.get(i).getCampaignName());

				// The saved row is checked while it is built, so campaign_index is set before the
				// chart block below reads it through checkDataSource.
				if (i == campaign_index) {

					checkCampaign(rb_campaign);
					pre_checked = rb_campaign;
				}

				rb_campaign.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						checkCampaign(v);
					}
				});

				// The divider is hidden only under the last campaign row.
				if (i == AppController.getInstance().campaignFilterArrayList.size() - 1) {

					campaignFilterItem.findViewById(R.id.v_line).setVisibility(View.GONE);
				}

				ll_main.addView(campaignFilterItem);

			}

			if (filter_from.equalsIgnoreCase("ChartActivity")) {

				LinearLayout dataSourceItem = (LinearLayout) layoutInflater.inflate(R.layout.item_data_source, null);
				ll_main.addView(dataSourceItem);

				// The default "Outcome" matches none of the three branches below, so with no saved
				// source the call result button is checked.
				final String pre_data_source = prefs.getString("prefs_filter_data_source_chart", "Outcome");

				View pre_data_source_view = dataSourceItem.findViewById(R.id.rd_call_result);
				spinner = (Spinner) dataSourceItem.findViewById(R.id.spinner);

				String script_variable = prefs.getString("prefs_filter_data_source_vari_chart", "Variable");
				variabl_text = (TextView) dataSourceItem.findViewById(R.id.choose_button);
				variabl_text.setText(script_variable);

				if (pre_data_source.equalsIgnoreCase("Call Result")) {

					pre_data_source_view = dataSourceItem.findViewById(R.id.rd_call_result);
				} else if (pre_data_source.equalsIgnoreCase("Call Status")) {

					pre_data_source_view = dataSourceItem.findViewById(R.id.rd_call_stauts);
				} else if (pre_data_source.equalsIgnoreCase("Custom")) {

					pre_data_source_view = dataSourceItem.findViewById(R.id.rd_custom);
				}

				// With a saved Custom source and a campaign other than All scripts, this also
				// starts the script variable request, because no source was checked before.
				checkDataSource(pre_data_source_view);
			}

			LinearLayout campaignFilterItem_header_2 = (LinearLayout) layoutInflater.inflate(R.layout.item_campaign_header_2, null);
			TextView tv_choose_date = (TextView) campaignFilterItem_header_2.findViewById(R.id.tv_choose_date);
			ll_main.addView(campaignFilterItem_header_2);

			int time_index = getTimeIndex();

			// Stops one short of the end, because the last entry, Date range, gets its own row
			// with pickers further down. Each preset row is inflated, and checked if it matches,
			// even when it is not added to the layout.
			for (int i = 0; i < campaignFilterDateArrayList.size() - 1; i++) {

				LinearLayout campaignFilterItem = (LinearLayout) layoutInflater.inflate(R.layout.item_campaign_filter_date, null);
				RadioButton rb_campaign = (RadioButton) campaignFilterItem.findViewById(R.id.rb_campaign);
				rb_campaign.setTag(i + "");
				rb_campaign.setText(campaignFilterDateArrayList.get(i).getName());

				// A match makes pre_checked_date non-null, which decides below whether the custom
				// range is loaded from preferences.
				if (i == time_index) {

					checkCampaignDate(rb_campaign);
					pre_checked_date = rb_campaign;
				}

				// Picking a preset first dismisses any open picker, then checks the row.
				rb_campaign.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						closeDate(v);

						checkCampaignDate(v);
					}
				});

				// The minutes screen hides Today (index 0), and the five other screens hide This
				// month and Last month (6 and 7). An unknown filter_from adds no preset rows.
				if (filter_from.equalsIgnoreCase("MinutesActivity")) {

					if (i != 0) {

						ll_main.addView(campaignFilterItem);
					}
				} else if (filter_from.equalsIgnoreCase("CallsListingActivityR")) {

					if ((i != 6) && (i != 7)) {

						ll_main.addView(campaignFilterItem);
					}
				} else if (filter_from.equalsIgnoreCase("ANIActivity")) {

					if ((i != 6) && (i != 7)) {

						ll_main.addView(campaignFilterItem);
					}
				} else if (filter_from.equalsIgnoreCase("ChartActivity")) {

					if ((i != 6) && (i != 7)) {

						ll_main.addView(campaignFilterItem);
					}
				} else if (filter_from.equalsIgnoreCase("from_call_per_campaign")) {
					if ((i != 6) && (i != 7)) {

						ll_main.addView(campaignFilterItem);
					}
				} else if (filter_from.equalsIgnoreCase("from_call_per_location")) {
					if ((i != 6) && (i != 7)) {

						ll_main.addView(campaignFilterItem);
					}
				}
			}

			// The custom range row. Its radio button selects the last date entry, and its start
			// and end boxes open the two pickers.
			LinearLayout campaignFilterItem = (LinearLayout) layoutInflater.inflate(R.layout.item_campaign_filter_date_picker, null);
			RadioButton rb_campaign_date_picker = (RadioButton) campaignFilterItem.findViewById(R.id.rb_campaign_date_picker);
			RelativeLayout rl_start_date = (RelativeLayout) campaignFilterItem.findViewById(R.id.rl_start_date);
			RelativeLayout rl_end_date = (RelativeLayout) campaignFilterItem.findViewById(R.id.rl_end_date);

			final TextView tv_start_date = (TextView) campaignFilterItem.findViewById(R.id.tv_start_date);
			final TextView tv_end_date = (TextView) campaignFilterItem.findViewById(R.id.tv_end_date);

			// Initialize date picker.
			final Calendar myCalendar_start = Calendar.getInstance();
			myCalendar_start.setTimeInMillis(System.currentTimeMillis());

			// The stored custom range is restored only when no preset matched. The stored start is
			// parsed, written back into the Date range entry, shown by its date part and used as
			// the picker's opening day.
			if (pre_checked_date == null) {

				try {

					String saved_start_date = getTodayStartDate(0);

					if (filter_from.equalsIgnoreCase("MinutesActivity")) {

						saved_start_date = prefs.getString("prefs_filter_time_start_minutes", getTodayStartDate(0));
					} else if (filter_from.equalsIgnoreCase("CallsListingActivityR")) {

						saved_start_date = prefs.getString("prefs_filter_time_start", getTodayStartDate(0));
					} else if (filter_from.equalsIgnoreCase("ANIActivity")) {

						saved_start_date = prefs.getString("prefs_filter_time_start_ani", getTodayStartDate(0));
					} else if (filter_from.equalsIgnoreCase("ChartActivity")) {

						saved_start_date = prefs.getString("prefs_filter_time_start_chart", getTodayStartDate(0));
					} else if (filter_from.equalsIgnoreCase("from_call_per_campaign")) {

						saved_start_date = prefs.getString("prefs_filter_time_start_call_per_campaign", getTodayStartDate(0));
					} else if (filter_from.equalsIgnoreCase("from_call_per_location")) {

						saved_start_date = prefs.getString("prefs_filter_time_start_call_per_location", getTodayStartDate(0));
					}

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

					// Stored stamps are "MM/dd/yyyy hh:mm:ss aa" in Los Angeles time. They are
					// rewritten in that zone for the "Date range" entry, and formatted in that zone
					// again for display and for the picker's start day, so the shown date is the
					// stored one in any device zone.
					Date date = simpleDateFormat.parse(saved_start_date);

					String start_date_stamp = simpleDateFormat.format(date);

					// The last list entry is the Date range entry, and its index matches the tag
					// given to the custom range button.
					CampaignFilterDate campaignFilterDate = campaignFilterDateArrayList.get(campaignFilterDateArrayList.size() - 1);
					campaignFilterDate.setStartDate(start_date_stamp);

					simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

					String start_date_text = simpleDateFormat.format(date);

					String start_date_date = start_date_text.split(" ")[0];

					String[] start_date_date_part = start_date_date.split("/");

					// The date part splits on "/" into month, day and year. Calendar months count
					// from 0, so a stored month of 3 becomes 2. A parse failure is swallowed, and
					// the picker then opens on today.
					myCalendar_start.set(Calendar.YEAR, Integer.parseInt(start_date_date_part[2]));
					myCalendar_start.set(Calendar.MONTH, Integer.parseInt(start_date_date_part[0]) - 1);
					myCalendar_start.set(Calendar.DAY_OF_MONTH, Integer.parseInt(start_date_date_part[1]));

					tv_start_date.setText("" + start_date_text.split(" ")[0]);
				} catch (Exception e) {

				}
			}

			// The start picker rewrites only the Date range entry. The other presets keep their
			// computed stamps.
			dpd_start_date = new DatePickerDialog(FiltersActivity.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// Built in Los Angeles time so the chosen year, month and day form that zone's
					// calendar day, the same zone used to format the stamp.
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat.setTimeZone(calendar.getTimeZone());
					String start_date_text = simpleDateFormat.format(calendar.getTime());
					tv_start_date.setText("" + start_date_text.split(" ")[0]);

					// The label above is taken before the time is cleared. The saved start is
					// midnight of the chosen day in Los Angeles time, the zone of the presets.
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					TimeZone losAngelesTz = TimeZone.getTimeZone("America/Los_Angeles");
					SimpleDateFormat simpleDateFormat_pst = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat_pst.setTimeZone(losAngelesTz);
					String start_date_stamp = simpleDateFormat_pst.format(calendar.getTime());

					CampaignFilterDate campaignFilterDate = campaignFilterDateArrayList.get(campaignFilterDateArrayList.size() - 1);
					campaignFilterDate.setStartDate(start_date_stamp);
				}
			}, myCalendar_start.get(Calendar.YEAR), myCalendar_start.get(Calendar.MONTH), myCalendar_start.get(Calendar.DAY_OF_MONTH));

			// Initialize date picker.
			final Calendar myCalendar_end = Calendar.getInstance();
			myCalendar_end.setTimeInMillis(System.currentTimeMillis());

			// Same restoration as for the start, using the stored end stamp with today's end as
			// the default.
			if (pre_checked_date == null) {

				try {

					String saved_end_date = getTodayEndDate();

					if (filter_from.equalsIgnoreCase("MinutesActivity")) {

						saved_end_date = prefs.getString("prefs_filter_time_end_minutes", getTodayEndDate());
					} else if (filter_from.equalsIgnoreCase("CallsListingActivityR")) {

						saved_end_date = prefs.getString("prefs_filter_time_end", getTodayEndDate());
					} else if (filter_from.equalsIgnoreCase("ANIActivity")) {

						saved_end_date = prefs.getString("prefs_filter_time_end_ani", getTodayEndDate());
					} else if (filter_from.equalsIgnoreCase("ChartActivity")) {

						saved_end_date = prefs.getString("prefs_filter_time_end_chart", getTodayEndDate());
					} else if (filter_from.equalsIgnoreCase("from_call_per_campaign")) {

						saved_end_date = prefs.getString("prefs_filter_time_end_call_per_campaign", getTodayEndDate());
					} else if (filter_from.equalsIgnoreCase("from_call_per_location")) {

						saved_end_date = prefs.getString("prefs_filter_time_end_call_per_location", getTodayEndDate());
					}

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

					Date date = simpleDateFormat.parse(saved_end_date);

					String end_date_stamp = simpleDateFormat.format(date);

					CampaignFilterDate campaignFilterDate = campaignFilterDateArrayList.get(campaignFilterDateArrayList.size() - 1);
					campaignFilterDate.setEndDate(end_date_stamp);

					simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

					String end_date_text = simpleDateFormat.format(date);

					String end_date_date = end_date_text.split(" ")[0];

					String[] end_date_date_part = end_date_date.split("/");

					// Same split as for the start: month, day and year, with the month lowered by
					// one for Calendar.
					myCalendar_end.set(Calendar.YEAR, Integer.parseInt(end_date_date_part[2]));
					myCalendar_end.set(Calendar.MONTH, Integer.parseInt(end_date_date_part[0]) - 1);
					myCalendar_end.set(Calendar.DAY_OF_MONTH, Integer.parseInt(end_date_date_part[1]));

					tv_end_date.setText("" + end_date_text.split(" ")[0]);
				} catch (Exception e) {

				}
			}

			// The end picker sets the label, then stamps the last moment of the chosen day into
			// the Date range entry.
			dpd_end_date = new DatePickerDialog(FiltersActivity.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat.setTimeZone(calendar.getTimeZone());
					String end_date_text = simpleDateFormat.format(calendar.getTime());
					tv_end_date.setText("" + end_date_text.split(" ")[0]);

					// The saved end is 11:59:59 PM of the chosen day in Los Angeles time. The
					// format has no milliseconds.
					calendar.set(Calendar.HOUR_OF_DAY, 23);
					calendar.set(Calendar.MINUTE, 59);
					calendar.set(Calendar.SECOND, 59);
					calendar.set(Calendar.MILLISECOND, 999);

					TimeZone losAngelesTz = TimeZone.getTimeZone("America/Los_Angeles");
					SimpleDateFormat simpleDateFormat_pst = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
					simpleDateFormat_pst.setTimeZone(losAngelesTz);
					String end_date_stamp = simpleDateFormat_pst.format(calendar.getTime());

					CampaignFilterDate campaignFilterDate = campaignFilterDateArrayList.get(campaignFilterDateArrayList.size() - 1);
					campaignFilterDate.setEndDate(end_date_stamp);
				}
			}, myCalendar_end.get(Calendar.YEAR), myCalendar_end.get(Calendar.MONTH), myCalendar_end.get(Calendar.DAY_OF_MONTH));

			// Both pickers allow days from two months before now up to now. For the minutes screen
			// the latest day is yesterday, matching its hidden Today row. The limits come from the
			// device clock.
			Date currentDate = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);

			if (filter_from.equalsIgnoreCase("MinutesActivity")) {

				cal.add(Calendar.DATE, -1);
			}

			Date endDate = cal.getTime();
			long end_date_long = endDate.getTime();

			dpd_start_date.getDatePicker().setMaxDate(end_date_long);

			cal = Calendar.getInstance();
			cal.setTime(currentDate);
			// Calendar.add handles month lengths and year changes, so going two months back from
			// an early month lands in the previous year.
			cal.add(Calendar.MONTH, -2);

			Date min_date = cal.getTime();
			long min_date_long = min_date.getTime();

			dpd_start_date.getDatePicker().setMinDate(min_date_long);

			currentDate = new Date();
			cal = Calendar.getInstance();
			cal.setTime(currentDate);

			if (filter_from.equalsIgnoreCase("MinutesActivity")) {

				cal.add(Calendar.DATE, -1);
			}

			endDate = cal.getTime();
			end_date_long = endDate.getTime();

			// The end picker gets the same limits, computed again from a fresh current time.
			dpd_end_date.getDatePicker().setMaxDate(end_date_long);

			cal = Calendar.getInstance();
			cal.setTime(currentDate);
			cal.add(Calendar.MONTH, -2);

			min_date = cal.getTime();
			min_date_long = min_date.getTime();

			dpd_end_date.getDatePicker().setMinDate(min_date_long);

			CampaignFilterDate campaignFilterDate = campaignFilterDateArrayList.get(campaignFilterDateArrayList.size() - 1);

			// When a preset matched, the range boxes still show the Date range entry's stamps,
			// which are today's start and end from setDate.
			if (pre_checked_date != null) {

				tv_start_date.setText("" + campaignFilterDate.getStartDate().split(" ")[0]);
				tv_end_date.setText("" + campaignFilterDate.getEndDate().split(" ")[0]);
			}

			rb_campaign_date_picker.setText(campaignFilterDate.getName());
			// Its tag is the last index, 8 for nine entries, so checkCampaignDate points
			// time_index at the Date range entry.
			rb_campaign_date_picker.setTag(campaignFilterDateArrayList.size() - 1 + "");

			// Selecting the custom range checks it and opens the start picker at once.
			rb_campaign_date_picker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					checkCampaignDate(v);

					dpd_start_date.show();

					// Posted so the scroll runs after the current click handling, which brings the
					// range row at the bottom into view.
					customScrollView.post(new Runnable() {

						@Override
						public void run() {
							customScrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
			});

			// Tapping either box also selects the custom range, so the edited dates are what
			// applyFilter saves.
			rl_start_date.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (dpd_start_date != null) {

						dpd_start_date.show();
					}

					checkCampaignDate(rb_campaign_date_picker);
				}
			});

			rl_end_date.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (dpd_end_date != null) {

						dpd_end_date.show();
					}

					checkCampaignDate(rb_campaign_date_picker);
				}
			});
			ll_main.addView(campaignFilterItem);

			// No preset matched, because of a saved custom label or an unknown screen, so the
			// custom range row is checked.
			if (pre_checked_date == null) {

				checkCampaignDate(rb_campaign_date_picker);
				pre_checked_date = rb_campaign_date_picker;
			}
		}
	}

	/**
	 * Checks one campaign button and unchecks the previous one. Each row is inflated on its own,
	 * so the buttons share no group that would do this.
	 */
	public void checkCampaign(View view) {

		RadioButton rb_campaign = (RadioButton) view;

		if (pre_checked != null) {

			pre_checked.setChecked(false);

			pre_checked.setTextColor(getColorWrapper(getApplicationContext(), R.color.black));
		}

		rb_campaign.setChecked(true);
		rb_campaign.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
		pre_checked = rb_campaign;

		// The tag set in showResponse is parsed back into the index that applyFilter uses.
		campaign_index = Integer.parseInt(pre_checked.getTag().toString());

		try {

			if (filter_from.equalsIgnoreCase("ChartActivity")) {

				// The data source block is looked up through the radio button's grandparent. When
				// that layout does not hold it, the exception is swallowed and the data source
				// stays as it was.
				LinearLayout ll_item_data_source = (LinearLayout) ((LinearLayout) view.getParent()).getParent();
				RadioButton rd_custom = (RadioButton) ll_item_data_source.findViewById(R.id.rd_custom);

				// For All scripts, index 0, Custom is shown in a faded color, because
				// checkDataSource refuses Custom for it.
				if (campaign_index == 0) {
					rd_custom.setTextColor(Color.parseColor("#80000000"));
				} else {
					rd_custom.setTextColor(Color.parseColor("#000000"));
				}

				// Switching to All scripts while Custom is chosen falls back to the call result
				// source. pre_checked_data_source is cleared first, so checkDataSource does not
				// replace the faded color just set on Custom with black.
				if (pre_checked_data_source.getTag().toString().equalsIgnoreCase("Custom")) {

					View rd_call_result = ll_item_data_source.findViewById(R.id.rd_call_result);

					pre_checked_data_source.setChecked(false);
					pre_checked_data_source = null;

					checkDataSource(rd_call_result);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Checks a data source button, unless it is Custom while All scripts is chosen; then the click
	 * is undone and nothing else changes. The choose button's tag records whether a variable can
	 * be picked: "2" for Custom, "1" otherwise.
	 */
	public void checkDataSource(View view) {

		RadioButton rb_data_source = (RadioButton) view;

		String data_source_temp = rb_data_source.getTag().toString();

		if (campaign_index == 0 && data_source_temp.equalsIgnoreCase("Custom")) {

			rb_data_source.setChecked(false);
			return;
		}

		// Empty when no source was checked before, so a first choice of Custom counts as a change.
		String old_data_source = "";
		if (pre_checked_data_source != null) {

			pre_checked_data_source.setChecked(false);
			pre_checked_data_source.setTextColor(getColorWrapper(getApplicationContext(), R.color.black));

			old_data_source = pre_checked_data_source.getTag().toString();
		}

		rb_data_source.setChecked(true);
		rb_data_source.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
		pre_checked_data_source = rb_data_source;

		String data_source = pre_checked_data_source.getTag().toString();

		LinearLayout ll_item_data_source = (LinearLayout) view.getParent();
		TextView choose_button = (TextView) ll_item_data_source.findViewById(R.id.choose_button);

		if (data_source.equalsIgnoreCase("Custom")) {

			choose_button.setTextColor(Color.parseColor("#3681ce"));
			choose_button.setTag("2");

			// Script variables are fetched only when switching to Custom from another source.
			// Tapping Custom again does not fetch them again.
			if (!old_data_source.equalsIgnoreCase(data_source_temp)) {

				getScriptVariable();
			}
		} else {

			// Leaving Custom clears the variable choice, so applyFilter saves the placeholder
			// text.
			variabl_text.setText("Please choose");
			choose_button.setTextColor(Color.parseColor("#803681ce"));
			choose_button.setTag("1");
		}
	}

	/**
	 * Dismisses both pickers, and does nothing until showResponse has created them.
	 */
	public void closeDate(View view) {

		if (dpd_start_date != null && dpd_end_date != null) {

			dpd_start_date.dismiss();
			dpd_end_date.dismiss();
		}
	}

	/**
	 * Same single-choice handling as checkCampaign, for the date rows.
	 */
	public void checkCampaignDate(View view) {

		RadioButton rb_campaign = (RadioButton) view;

		if (pre_checked_date != null) {

			pre_checked_date.setChecked(false);
			pre_checked_date.setTextColor(getColorWrapper(getApplicationContext(), R.color.black));
		}

		rb_campaign.setChecked(true);
		rb_campaign.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
		pre_checked_date = rb_campaign;

		// The tag is an index into campaignFilterDateArrayList, and applyFilter reads it to pick
		// the entry.
		time_index = Integer.parseInt(pre_checked_date.getTag().toString());
	}

	/**
	 * Fetches the script steps of the selected campaign after token verification, then hands the
	 * stored response to initialize_spiner.
	 */
	public void getScriptVariable() {

		showLoading();

		// Read before the asynchronous verification, so the request uses the campaign chosen when
		// Custom was picked, even if the selection changes meanwhile.
		final int campaign_id = AppController.getInstance().campaignFilterArrayList.get(campaign_index).getCampaignID();

		// Token Verification.
		new Request_Manager(FiltersActivity.this).tokenVerification(new Request_Response() {

			@Override
			public void processSuccessful(Object object) {

				String prefs_login = prefs.getString("prefs_login", null);

				try {

					JSONObject jsonObject = new JSONObject(prefs_login);

					if (jsonObject.has("Token")) {

						RequestParams requestParams = new RequestParams();
						requestParams.put("Token", jsonObject.getString("Token"));
						requestParams.put("CampaignID", campaign_id);

						AsyncHttpClient client = new AsyncHttpClient();
						client.setTimeout(AppConstants.req_timeout);
						client.addHeader("Content-Type", "application/x-www-form-urlencoded");

						client.post(AppConstants.scriptsteps, requestParams, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

								hideLoading();

								String response = new String(responseBody);

								SharedPreferences.Editor editor = prefs.edit();
								// The raw response is kept in preferences, and initialize_spiner
								// reads it back from there rather than from this variable.
								editor.putString("prefs_filter_script_vari_chart", response);
								editor.apply();

								initialize_spiner();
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
			public void processFail(Object object) {

				hideLoading();

				showMessage("Could not receive Response.");
			}
		});
	}

	/**
	 * Fills the spinner with the distinct non-empty FieldName values from the stored script steps,
	 * sorted and placed after a leading "Please choose". Example: names B, A, B give Please
	 * choose, A, B. A missing or unreadable response leaves only the placeholder.
	 */
	public void initialize_spiner() {

		final List<String> list = new ArrayList<String>();

		String prefs_script_vari = prefs.getString("prefs_filter_script_vari_chart", null);
		try {

			JSONArray jsonArray = new JSONArray(prefs_script_vari);

			for (int k = 0; k < jsonArray.length(); k++) {

				JSONObject object = jsonArray.getJSONObject(k);

				if (!object.getString("FieldName").equalsIgnoreCase("") && object.getString("FieldName") != null) {

					if (!list.contains(object.getString("FieldName"))) {
						list.add(object.getString("FieldName"));
					}
				}
			}
		} catch (Exception e) {

		}

		// Sorting happens before the placeholder is inserted, so "Please choose" stays first.
		Collections.sort(list);
		list.add(0, "Please choose");

		// Position of the text shown on entry, looked up before any reset below. Text that is not
		// in the list gives -1.
		int choose_selection_index = list.indexOf(variabl_text.getText().toString());

		// The first call keeps the text restored from preferences. Later calls, after a change of
		// campaign, reset it to the placeholder.
		if (first_lunch == 0) {

			first_lunch = 1;
		} else {

			variabl_text.setText("" + list.get(0));
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setSelection(choose_selection_index);
		// Each selection copies the item into the text field that applyFilter saves.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				variabl_text.setText("" + list.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Opens the variable spinner from the choose button. The tag "1", set when the source is not
	 * Custom, makes the tap do nothing.
	 */
	public void showScriptVaribale(View view) {

		if (view.getTag().toString().equalsIgnoreCase("1")) {

			return;
		}

		spinner.performClick();
	}

	/**
	 * Back opens the home screen instead of closing this screen, so the filter is neither saved
	 * nor dismissed. Only gotoFinish closes it.
	 */
	@Override
	public void onBackPressed() {

		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startActivity(startMain);
	}
}
