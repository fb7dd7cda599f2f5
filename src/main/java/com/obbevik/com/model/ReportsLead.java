/*
 * Links a location ID and a campaign ID to one ReportsANI row; the IDs default to 0 and the row to
 * null.
 */
package com.obbevik.com.model;

public class ReportsLead {
    private int LocationID;
    private int CampaignID;
    private ReportsANI reportsANI;

    public int getLocationID() {
        return LocationID;
    }

    public void setLocationID(int locationID) {
        LocationID = locationID;
    }

    public int getCampaignID() {
        return CampaignID;
    }

    public void setCampaignID(int campaignID) {
        CampaignID = campaignID;
    }

    public ReportsANI getReportsANI() {
        return reportsANI;
    }

    /**
     * Keeps the ReportsANI reference it is passed, so later edits to that object are visible here.
     */
    public void setReportsANI(ReportsANI reportsANI) {
        this.reportsANI = reportsANI;
    }
}
