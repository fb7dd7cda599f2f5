/*
 * Holds the shared string keys, filter labels, user messages, request codes and server endpoint
 * addresses that the rest of the app reads as static fields. Most fields are static final
 * compile-time constants, so their values are copied into every class that uses them, and changing
 * one means rebuilding those classes. The endpoint fields are different: they are mutable and
 * built by joining base_server_url with a page name. They start out as bare page names because
 * base_server_url is empty when the class initializes, and they stay that way until code assigns
 * base_server_url and then calls setURLS. The login address is fixed and never depends on
 * base_server_url.
 */
package com.obbevik.com.app;

public class AppConstants {

    /**
     * Each key's value is its own name, so no two keys clash. selected_index and _selected_index
     * differ only by the leading underscore and name separate entries.
     */
    public static final String selected_index = "selected_index";
    public static final String _selected_index = "_selected_index";
    /**
     * Integration keys; each service-specific key is a separate string, so each service gets its
     * own entry rather than sharing integration_key.
     */
    public static final String integration = "integration";
    public static final String integration_name = "integration_name";
    public static final String integration_key = "integration_key";
    public static final String integration_zendesk = "integration_zendesk";
    public static final String integration_view_id = "integration_view_id";
    public static final String integration_email = "integration_email";
    public static final String integration_desk = "integration_desk";
    public static final String integration_helpscout = "integration_helpscout";
    public static final String integration_sales_force = "integration_sales_force";

    public static final String call_status = "call_status";
    public static final String position = "position";
    public static final String from_call_per = "from_call_per";

    /**
     * Default and preset filter labels. Because they are plain strings, anything compared against
     * them must match in exact spelling and case, for example "Last 7 days".
     */
    public static final String filter_campaign_name_default = "All scripts";
    public static final String filter_time_name_default = "Today";
    public static final String filter_time_date_range_default = "Date range";
    public static final String filter_time_name_pre = "Yesterday";
    public static final String filter_time_name_7 = "Last 7 days";
    public static final String filter_time_name_15 = "Last 15 days";
    public static final String filter_time_name_30 = "Last 30 days";
    public static final String filter_time_name_45 = "Last 45 days";
    public static final String filter_time_name_this_month = "This month";
    public static final String filter_time_name_last_month = "Last month";
    public static final String chart_disp_default = "Outcome";

    /**
     * The casing is part of each value, so "Open_Hours" and "open_hours" would be different keys.
     */
    public static final String SET_TIME_ZONE = "SET_TIME_ZONE";
    public static final String Open_Hours = "Open_Hours";
    public static final String Close_Hours = "Close_Hours";
    public static final String Update_Hours = "Update_Hours";

    //Saved Filters
    public static final String prefs_is_login = "prefs_is_login";
    public static final String prefs_login = "prefs_login";
    public static final String prefs_account = "prefs_account";
    public static final String prefs_user_name = "prefs_user_name";
    public static final String prefs_user_password = "prefs_user_password";
    public static final String prefs_layout_height = "prefs_layout_height";
    public static final String prefs_minutes = "prefs_minutes";
    public static final String prefs_keyboard_height = "prefs_keyboard_height";
    public static final String prefs_visible_height = "prefs_visible_height";
    /**
     * Base filter set. The groups below repeat the same fields with a suffix (_ani, _chart,
     * _call_per_campaign, _call_per_location, _minutes), so each group keeps its own filter values
     * instead of overwriting these.
     */
    public static final String prefs_filter_from = "prefs_filter_from";
    public static final String prefs_filter_campaign_id = "prefs_filter_campaign_id";
    public static final String prefs_filter_campaign_name = "prefs_filter_campaign_name";
    public static final String prefs_filter_time_name = "prefs_filter_time_name";
    public static final String prefs_filter_time_start = "prefs_filter_time_start";
    public static final String prefs_filter_time_end = "prefs_filter_time_end";

    public static final String prefs_filter_campaign_id_ani = "prefs_filter_campaign_id_ani";
    public static final String prefs_filter_campaign_name_ani = "prefs_filter_campaign_name_ani";
    public static final String prefs_filter_time_name_ani = "prefs_filter_time_name_ani";
    public static final String prefs_filter_time_start_ani = "prefs_filter_time_start_ani";
    public static final String prefs_filter_time_end_ani = "prefs_filter_time_end_ani";

    public static final String prefs_filter_time_name_chart = "prefs_filter_time_name_chart";
    public static final String prefs_filter_time_start_chart = "prefs_filter_time_start_chart";
    public static final String prefs_filter_time_end_chart = "prefs_filter_time_end_chart";
    /**
     * The chart group adds data-source, variable and script entries that the other filter groups
     * do not have.
     */
    public static final String prefs_filter_data_source_chart = "prefs_filter_data_source_chart";
    public static final String prefs_filter_data_source_vari_chart = "prefs_filter_data_source_vari_chart";
    public static final String prefs_filter_script_vari_chart = "prefs_filter_script_vari_chart";
    public static final String prefs_filter_campaign_name_chart = "prefs_filter_campaign_name_chart";
    public static final String prefs_filter_campaign_id_chart = "prefs_filter_campaign_id_chart";

    public static final String prefs_filter_campaign_id_call_per_campaign = "prefs_filter_campaign_id_call_per_campaign";
    public static final String prefs_filter_campaign_name_call_per_campaign = "prefs_filter_campaign_name_call_per_campaign";
    public static final String prefs_filter_time_name_call_per_campaign = "prefs_filter_time_name_call_per_campaign";
    public static final String prefs_filter_time_start_call_per_campaign = "prefs_filter_time_start_call_per_campaign";
    public static final String prefs_filter_time_end_call_per_campaign = "prefs_filter_time_end_call_per_campaign";
    /**
     * Unlike its neighbours, this key has no prefs_ prefix, like from_call_per above.
     */
    public static final String from_call_per_campaign = "from_call_per_campaign";

    public static final String prefs_filter_campaign_id_call_per_location = "prefs_filter_campaign_id_call_per_location";
    public static final String prefs_filter_campaign_name_call_per_location = "prefs_filter_campaign_name_call_per_location";
    public static final String prefs_filter_time_name_call_per_location = "prefs_filter_time_name_call_per_location";
    public static final String prefs_filter_time_start_call_per_location = "prefs_filter_time_start_call_per_location";
    public static final String prefs_filter_time_end_call_per_location = "prefs_filter_time_end_call_per_location";
    public static final String from_call_per_location = "from_call_per_location";

    public static final String prefs_filter_campaign_id_minutes = "prefs_filter_campaign_id_minutes";
    public static final String prefs_filter_campaign_name_minutes = "prefs_filter_campaign_name_minutes";
    public static final String prefs_filter_time_name_minutes = "prefs_filter_time_name_minutes";
    public static final String prefs_filter_time_start_minutes = "prefs_filter_time_start_minutes";
    public static final String prefs_filter_time_end_minutes = "prefs_filter_time_end_minutes";

    /**
     * Starts empty, so every endpoint below first holds only its page name. Plain concatenation
     * adds no separator, so the root must carry any trailing slash itself; for example, a root R
     * gives account = R + "account.aspx".
     */
    public static String base_server_url = "";
    /**
     * These initializers run once, in declaration order, when the class loads. Reassigning
     * base_server_url later does not change them until setURLS runs.
     */
    public static String account = base_server_url + "account.aspx";
    public static String search = base_server_url + "search.aspx";
    public static String recording = base_server_url + "recording.aspx";
    public static String insert = base_server_url + "insert.aspx";
    public static String campaigns = base_server_url + "campaigns.aspx";
    public static String leads = base_server_url + "leads.aspx";
    /**
     * insert_status resolves to the same page as insert.
     */
    public static String insert_status = base_server_url + "insert.aspx";
    public static String locations = base_server_url + "locations.aspx";
    public static String update = base_server_url + "update.aspx";
    public static String specials = base_server_url + "specials.aspx";
    public static String faqs = base_server_url + "faqs.aspx";
    public static String delete = base_server_url + "delete.aspx";
    public static String scriptsteps = base_server_url + "scriptsteps.aspx";
    public static String closedhours = base_server_url + "closedhours.aspx";
    public static String usage = base_server_url + "usage.aspx";

    /**
     * Absolute address: it ignores base_server_url and setURLS does not rebuild it.
     */
    public static final String login = "https://api2.callhub.example/permissions/login.aspx";

    // Rebuilds the endpoint URLs after base_server_url has changed
    public static void setURLS() {
        // This must list every endpoint field above. A field left out here keeps the address built
        // from the previous root.
        account = base_server_url + "account.aspx";
        search = base_server_url + "search.aspx";
        recording = base_server_url + "recording.aspx";
        insert = base_server_url + "insert.aspx";
        campaigns = base_server_url + "campaigns.aspx";
        leads = base_server_url + "leads.aspx";
        insert_status = base_server_url + "insert.aspx";
        locations = base_server_url + "locations.aspx";
        update = base_server_url + "update.aspx";
        specials = base_server_url + "specials.aspx";
        faqs = base_server_url + "faqs.aspx";
        delete = base_server_url + "delete.aspx";
        scriptsteps = base_server_url + "scriptsteps.aspx";
        closedhours = base_server_url + "closedhours.aspx";
        usage = base_server_url + "usage.aspx";
    }
    /**
     * setURLS does not read this field; endpoints change only through base_server_url.
     */
    public static final String base_server_url_new = "https://client.callportal.example/api/";

    public static final String section_OnCall = "OnCall";
    public static final String section_Status = "Status";
    public static final String section_FAQ = "FAQ";
    public static final String section_Location_Email = "Location_Email";


    /**
     * Fixed English message texts, compiled into each class that uses them.
     */
    public static final String please_add_a_note = "Please add a note.";
    public static final String please_choose_variable = "Please choose collector.";
    public static final String note_added_successfully = "Note added successfully.";
    public static final String internet_connection = "Please check your internet connection";
    public static final String user_name_required = "Username is required.";
    public static final String user_password_required = "Password is required.";
    public static final String no_response = "Could not receive Response.";
    public static final String user_profile = "User profile could not be obtained";
    public static final String abc = "";
    /**
     * 30 * 1000 evaluates to 30000.
     */
    public static final int req_timeout = 30 * 1000;
    /**
     * As a final false constant, code guarded by it can be left out at compile time. Turning it on
     * means rebuilding every class that reads it.
     */
    public static final boolean applyFonts = false;




    /**
     * The values are distinct, so a result callback can tell which launch returned; a new code
     * must not reuse 45, 49 or 50.
     */
    public static final int REQUEST_CODE_SaveNoteActivity = 45;
    public static final int REQUEST_CODE_CallsDetailActivity = 49;
    public static final int REQUEST_CODE_AddAppointmentActivity = 50;


}
