/*
 * Holds one call record as plain fields with a getter and setter for each, plus an Android Uri for
 * a user image. No method here validates, converts or links values, so each field holds what was
 * last set or its Java default.
 */
package com.obbevik.com.model;

import android.net.Uri;

public class CallDetail {
    //Call Filed Information
    private int CampaignID;
    private int LocationID;
    private int LeadID;
    /**
     * All String fields start as null and keep whatever text is passed in; phone numbers, Created
     * and TimeZone are not parsed or checked here.
     */
    private String UCN;
    private String FirstName;
    private String LastName;
    private String PhoneNumber;
    private String Email;
    private String ANI;
    private String CallResult;
    private String Status;
    /**
     * Primitive boolean, so an unset value reads as false rather than null.
     */
    private boolean Lead;
    private String Created;
    private String TimeZone;

    //User Image Uri
    private Uri user_image_uri;

    public Uri getUser_image_uri() {
        return user_image_uri;
    }

    public void setUser_image_uri(Uri user_image_uri) {
        this.user_image_uri = user_image_uri;
    }

    public int getCampaignID() {
        return CampaignID;
    }

    public void setCampaignID(int campaignID) {
        CampaignID = campaignID;
    }

    public int getLocationID() {
        return LocationID;
    }

    public void setLocationID(int locationID) {
        LocationID = locationID;
    }

    public int getLeadID() {
        return LeadID;
    }

    public void setLeadID(int leadID) {
        LeadID = leadID;
    }

    public String getUCN() {
        return UCN;
    }

    public void setUCN(String UCN) {
        this.UCN = UCN;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getANI() {
        return ANI;
    }

    public void setANI(String ANI) {
        this.ANI = ANI;
    }

    public String getCallResult() {
        return CallResult;
    }

    /**
     * The parameter has the same name as the field, so this. is what makes the assignment reach
     * the field.
     */
    public void setCallResult(String CallResult) {
        this.CallResult = CallResult;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public boolean isLead() {
        return Lead;
    }

    public void setLead(boolean lead) {
        Lead = lead;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }


}
