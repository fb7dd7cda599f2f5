/*
 * An Application subclass that installs multidex before startup, records itself as a static
 * singleton and holds shared lists of call, field, campaign, status, FAQ and location data. Other
 * classes reach these lists through getInstance(). Each list is null until onCreate replaces it
 * with an empty list, and getInstance returns null until onCreate has run.
 */
package com.obbevik.com.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.obbevik.com.model.CallDetail;
import com.obbevik.com.model.CallField;
import com.obbevik.com.model.CallStatus;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.model.FAQ;

import java.util.ArrayList;

public class AppController extends Application {

    public static final String TAG = "AppController";

    /**
     * Set in onCreate; being static, it lets any class reach the running Application.
     */
    private static AppController mInstance;

    /**
     * Public and shared by all callers. ArrayList is not synchronized, so using one from more than
     * one thread needs outside coordination.
     */
    public ArrayList<CallDetail> callDetailArrayList = null;
    public ArrayList<CallField> callFieldArrayList = null;
    public ArrayList<CampaignFilter> campaignFilterArrayList = null;
    public ArrayList<CallStatus> callStatusArrayList = null;
    public ArrayList<FAQ> faqArrayList = null;
    public ArrayList<DepartmentLocation> departmentLocationArrayList = null;

    public String campaign_section = "status";


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex here, before onCreate, lets classes in secondary dex files load on
        // platforms without native multidex support.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        mInstance = this;

        callDetailArrayList = new ArrayList<CallDetail>();
        callFieldArrayList = new ArrayList<CallField>();
        campaignFilterArrayList = new ArrayList<CampaignFilter>();
        callStatusArrayList = new ArrayList<CallStatus>();
        faqArrayList = new ArrayList<FAQ>();
        departmentLocationArrayList = new ArrayList<DepartmentLocation>();

    }

    /**
     * Only reads the field, so callers get null if onCreate has not yet assigned it.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

}
