package com.obbevik.com.model;

/**
 * A named filter period. StartDate and EndDate are "MM/dd/yyyy hh:mm:ss aa" texts in Los Angeles
 * time; all three fields stay null until set.
 */
public class CampaignFilterDate {
    private String Name;
    private String StartDate;
    private String EndDate;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }
}
