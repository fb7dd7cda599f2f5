/*
 * Carries one campaign's ID, name, type, description and two number strings through plain getters
 * and setters, with no validation.
 */
package com.obbevik.com.model;

public class CampaignFilter {
    /**
     * Defaults to 0 when never set, which cannot be told apart from an ID of 0.
     */
    private int CampaignID;
    private String CampaignName;
    private String CampaignType;
    private String Description;
    /**
     * DID and TwilioNumber are stored as free text; nothing here checks their format or compares
     * them.
     */
    private String DID;
    private String TwilioNumber;

    public int getCampaignID() {
        return CampaignID;
    }

    public void setCampaignID(int campaignID) {
        CampaignID = campaignID;
    }

    public String getCampaignName() {
        return CampaignName;
    }

    public void setCampaignName(String campaignName) {
        CampaignName = campaignName;
    }

    public String getCampaignType() {
        return CampaignType;
    }

    public void setCampaignType(String campaignType) {
        CampaignType = campaignType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDID() {
        return DID;
    }

    /**
     * The parameter has the same name as the field, so this.DID is what makes the assignment reach
     * it.
     */
    public void setDID(String DID) {
        this.DID = DID;
    }

    public String getTwilioNumber() {
        return TwilioNumber;
    }

    public void setTwilioNumber(String twilioNumber) {
        TwilioNumber = twilioNumber;
    }
}
