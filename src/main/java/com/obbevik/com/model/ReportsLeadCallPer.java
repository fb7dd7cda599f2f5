/*
 * Groups per-result call counts under one campaign name, with a total that is set separately.
 */
package com.obbevik.com.model;

import java.util.ArrayList;

public class ReportsLeadCallPer {
    private String CampaignName;
    /**
     * Not computed from the list: with entries counting 3 and 4, the sum stays 0 until
     * setCallCountSum(7) is called.
     */
    private int CallCountSum;
    /**
     * Public and null until set, so callers must check for null before using it.
     */
    public ArrayList<ReportsLeadCall> reportsLeadCallArrayList = null;

    public String getCampaignName() {
        return CampaignName;
    }

    public void setCampaignName(String campaignName) {
        CampaignName = campaignName;
    }

    public int getCallCountSum() {
        return CallCountSum;
    }

    public void setCallCountSum(int callCountSum) {
        CallCountSum = callCountSum;
    }

    public ArrayList<ReportsLeadCall> getReportsLeadCallArrayList() {
        return reportsLeadCallArrayList;
    }

    public void setReportsLeadCallArrayList(ArrayList<ReportsLeadCall> reportsLeadCallArrayList) {
        this.reportsLeadCallArrayList = reportsLeadCallArrayList;
    }
}
