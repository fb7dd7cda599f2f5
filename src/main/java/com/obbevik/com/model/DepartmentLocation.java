/*
 * Describes one location's contact details, address and lead-delivery settings, and inherits every
 * business-hours field and accessor from DepartmentLocationBusinessHours. It also holds a separate
 * DepartmentLocationBusinessHours reference, so an instance carries two independent sets of hours.
 * The inherited fields are read through calls such as getMondayFromTime on the location itself,
 * and the held object is reached through getDepartmentLocationBusinessHours. Nothing copies values
 * between the two.
 */
package com.obbevik.com.model;

public class DepartmentLocation extends DepartmentLocationBusinessHours {
    private int LocationID;
    private String LocationName;
    private String Email;
    /**
     * EmailLeads, FaxLeads and SmsLeads use the Boolean wrapper, so they stay null until set.
     * Unboxing an unset one, as in if (getSmsLeads()), throws NullPointerException.
     */
    private Boolean EmailLeads;
    private String PhoneNumber;
    private String FaxNumber;
    private String CellPhoneNumber;
    private Boolean FaxLeads;
    private Boolean SmsLeads;
    /**
     * Stored as given; nothing here ties it to SmsLeads or checks its length.
     */
    private String SmsMessage;
    private String Address;
    private String City;
    private String State;
    private String ZipCode;
    /**
     * Null until set. Setting hours on this object leaves the inherited fields untouched, and
     * setting the inherited fields leaves this object untouched.
     */
    private DepartmentLocationBusinessHours departmentLocationBusinessHours;

    public int getLocationID() {
        return LocationID;
    }

    public void setLocationID(int locationID) {
        LocationID = locationID;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getFaxNumber() {
        return FaxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        FaxNumber = faxNumber;
    }

    public String getCellPhoneNumber() {
        return CellPhoneNumber;
    }

    public void setCellPhoneNumber(String cellPhoneNumber) {
        CellPhoneNumber = cellPhoneNumber;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public Boolean getEmailLeads() {
        return EmailLeads;
    }

    public void setEmailLeads(Boolean emailLeads) {
        EmailLeads = emailLeads;
    }

    public Boolean getFaxLeads() {
        return FaxLeads;
    }

    public void setFaxLeads(Boolean faxLeads) {
        FaxLeads = faxLeads;
    }

    public Boolean getSmsLeads() {
        return SmsLeads;
    }

    public void setSmsLeads(Boolean smsLeads) {
        SmsLeads = smsLeads;
    }

    public String getSmsMessage() {
        return SmsMessage;
    }

    public void setSmsMessage(String smsMessage) {
        SmsMessage = smsMessage;
    }

    public DepartmentLocationBusinessHours getDepartmentLocationBusinessHours() {
        return departmentLocationBusinessHours;
    }

    /**
     * Stores the reference itself, so later changes made through the caller's object show up here
     * too.
     */
    public void setDepartmentLocationBusinessHours(DepartmentLocationBusinessHours departmentLocationBusinessHours) {
        this.departmentLocationBusinessHours = departmentLocationBusinessHours;
    }
}
