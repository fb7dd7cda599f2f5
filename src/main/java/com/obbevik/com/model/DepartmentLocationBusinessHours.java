/*
 * Holds a weekly schedule: three int appointment settings, a time zone string, and six fields for
 * each of the seven days. Each day has an open flag, opening and closing times, a lunch flag, and
 * lunch start and end times. Every value is a plain field with its own getter and setter, so
 * callers fill and read the schedule one field at a time in any order. No method checks that a
 * day's times are present, well formed or in order, or that lunch falls within opening hours.
 */
package com.obbevik.com.model;

public class DepartmentLocationBusinessHours {
    /**
     * The three appointment ints default to 0. Their setters do no range check, so they accept any
     * int, including negatives.
     */
    private int AppointmentStartDate;
    private int AppointmentFrequency;
    private int AppointmentLimitation;
    /**
     * Day and lunch flags are Boolean wrappers, each null until its setter runs, so null, true and
     * false are three distinct states a caller must handle.
     */
    private Boolean Monday;
    /**
     * Times are free-form Strings, null until set. For example, setMondayFromTime("9:00") and
     * setMondayToTime("8:00") are both accepted even though the end comes before the start.
     */
    private String MondayFromTime;
    private String MondayToTime;
    /**
     * MondayLunch is independent of Monday; lunch can be flagged true on a day whose open flag is
     * false or null.
     */
    private Boolean MondayLunch;
    private String MondayLunchFromTime;
    private String MondayLunchToTime;
    private Boolean Tuesday;
    private String TuesdayFromTime;
    private String TuesdayToTime;
    private Boolean TuesdayLunch;
    private String TuesdayLunchFromTime;
    private String TuesdayLunchToTime;
    private Boolean Wednesday;
    private String WednesdayFromTime;
    private String WednesdayToTime;
    private Boolean WednesdayLunch;
    private String WednesdayLunchFromTime;
    private String WednesdayLunchToTime;
    private Boolean Thursday;
    private String ThursdayFromTime;
    private String ThursdayToTime;
    private Boolean ThursdayLunch;
    private String ThursdayLunchFromTime;
    private String ThursdayLunchToTime;
    private Boolean Friday;
    private String FridayFromTime;
    private String FridayToTime;
    private Boolean FridayLunch;
    private String FridayLunchFromTime;
    private String FridayLunchToTime;
    private Boolean Saturday;
    private String SaturdayFromTime;
    private String SaturdayToTime;
    private Boolean SaturdayLunch;
    private String SaturdayLunchFromTime;
    private String SaturdayLunchToTime;
    private Boolean Sunday;
    private String SundayFromTime;
    private String SundayToTime;
    private Boolean SundayLunch;
    private String SundayLunchFromTime;
    private String SundayLunchToTime;
    /**
     * The time zone is stored as text; nothing in this class applies it to the day times.
     */
    private String TimeZone;

    /**
     * Returns the stored text as is, or null if setTimeZone was never called.
     */
    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }

    /**
     * Returns the last value set, or 0 if none was.
     */
    public int getAppointmentFrequency() {
        return AppointmentFrequency;
    }

    /**
     * Overwrites any previous value without comparing it to AppointmentLimitation or
     * AppointmentStartDate.
     */
    public void setAppointmentFrequency(int appointmentFrequency) {
        AppointmentFrequency = appointmentFrequency;
    }

    public int getAppointmentLimitation() {
        return AppointmentLimitation;
    }

    /**
     * No bound against AppointmentFrequency is enforced; a limitation smaller than the frequency
     * is stored unchanged.
     */
    public void setAppointmentLimitation(int appointmentLimitation) {
        AppointmentLimitation = appointmentLimitation;
    }

    public int getAppointmentStartDate() {
        return AppointmentStartDate;
    }

    /**
     * Stored as an int, not a date object; nothing here interprets its units.
     */
    public void setAppointmentStartDate(int appointmentStartDate) {
        AppointmentStartDate = appointmentStartDate;
    }

    /**
     * Returns null, not false, when the flag was never set. A check like
     * Boolean.TRUE.equals(getMonday()) avoids the NullPointerException that auto-unboxing null
     * would throw.
     */
    public Boolean getMonday() {
        return Monday;
    }

    public void setMonday(Boolean monday) {
        Monday = monday;
    }

    public String getMondayFromTime() {
        return MondayFromTime;
    }

    /**
     * Stores the text unchanged with no parsing, so a malformed value is kept as is.
     */
    public void setMondayFromTime(String mondayFromTime) {
        MondayFromTime = mondayFromTime;
    }

    public String getMondayToTime() {
        return MondayToTime;
    }

    public void setMondayToTime(String mondayToTime) {
        MondayToTime = mondayToTime;
    }

    public Boolean getMondayLunch() {
        return MondayLunch;
    }

    /**
     * Setting this does not touch MondayLunchFromTime or MondayLunchToTime, so earlier lunch times
     * remain after the flag is turned off.
     */
    public void setMondayLunch(Boolean mondayLunch) {
        MondayLunch = mondayLunch;
    }

    public String getMondayLunchFromTime() {
        return MondayLunchFromTime;
    }

    public void setMondayLunchFromTime(String mondayLunchFromTime) {
        MondayLunchFromTime = mondayLunchFromTime;
    }

    /**
     * Returns the lunch end exactly as set, with no check against MondayLunchFromTime.
     */
    public String getMondayLunchToTime() {
        return MondayLunchToTime;
    }

    public void setMondayLunchToTime(String mondayLunchToTime) {
        MondayLunchToTime = mondayLunchToTime;
    }

    /**
     * Tuesday through Sunday repeat Monday's six-field pattern: each getter returns its own field
     * and each setter replaces only that field.
     */
    public Boolean getTuesday() {
        return Tuesday;
    }

    /**
     * Passing null here returns the flag to its initial unset state.
     */
    public void setTuesday(Boolean tuesday) {
        Tuesday = tuesday;
    }

    public String getTuesdayFromTime() {
        return TuesdayFromTime;
    }

    public void setTuesdayFromTime(String tuesdayFromTime) {
        TuesdayFromTime = tuesdayFromTime;
    }

    public String getTuesdayToTime() {
        return TuesdayToTime;
    }

    public void setTuesdayToTime(String tuesdayToTime) {
        TuesdayToTime = tuesdayToTime;
    }

    /**
     * Like every lunch flag, this is read independently of the day flag beside it.
     */
    public Boolean getTuesdayLunch() {
        return TuesdayLunch;
    }

    public void setTuesdayLunch(Boolean tuesdayLunch) {
        TuesdayLunch = tuesdayLunch;
    }

    public String getTuesdayLunchFromTime() {
        return TuesdayLunchFromTime;
    }

    public void setTuesdayLunchFromTime(String tuesdayLunchFromTime) {
        TuesdayLunchFromTime = tuesdayLunchFromTime;
    }

    public String getTuesdayLunchToTime() {
        return TuesdayLunchToTime;
    }

    public void setTuesdayLunchToTime(String tuesdayLunchToTime) {
        TuesdayLunchToTime = tuesdayLunchToTime;
    }

    /**
     * Null until set; unboxing it directly into a boolean throws NullPointerException in that
     * case.
     */
    public Boolean getWednesday() {
        return Wednesday;
    }

    public void setWednesday(Boolean wednesday) {
        Wednesday = wednesday;
    }

    public String getWednesdayFromTime() {
        return WednesdayFromTime;
    }

    public void setWednesdayFromTime(String wednesdayFromTime) {
        WednesdayFromTime = wednesdayFromTime;
    }

    public String getWednesdayToTime() {
        return WednesdayToTime;
    }

    /**
     * Accepts any String, including an empty one, with no comparison to WednesdayFromTime.
     */
    public void setWednesdayToTime(String wednesdayToTime) {
        WednesdayToTime = wednesdayToTime;
    }

    public Boolean getWednesdayLunch() {
        return WednesdayLunch;
    }

    public void setWednesdayLunch(Boolean wednesdayLunch) {
        WednesdayLunch = wednesdayLunch;
    }

    public String getWednesdayLunchFromTime() {
        return WednesdayLunchFromTime;
    }

    public void setWednesdayLunchFromTime(String wednesdayLunchFromTime) {
        WednesdayLunchFromTime = wednesdayLunchFromTime;
    }

    public String getWednesdayLunchToTime() {
        return WednesdayLunchToTime;
    }

    public void setWednesdayLunchToTime(String wednesdayLunchToTime) {
        WednesdayLunchToTime = wednesdayLunchToTime;
    }

    /**
     * Returns the wrapper as stored, so a caller sees null for a day whose flag was never set.
     */
    public Boolean getThursday() {
        return Thursday;
    }

    public void setThursday(Boolean thursday) {
        Thursday = thursday;
    }

    public String getThursdayFromTime() {
        return ThursdayFromTime;
    }

    public void setThursdayFromTime(String thursdayFromTime) {
        ThursdayFromTime = thursdayFromTime;
    }

    public String getThursdayToTime() {
        return ThursdayToTime;
    }

    public void setThursdayToTime(String thursdayToTime) {
        ThursdayToTime = thursdayToTime;
    }

    /**
     * Independent of getThursday; this flag can be true while Thursday is false.
     */
    public Boolean getThursdayLunch() {
        return ThursdayLunch;
    }

    public void setThursdayLunch(Boolean thursdayLunch) {
        ThursdayLunch = thursdayLunch;
    }

    public String getThursdayLunchFromTime() {
        return ThursdayLunchFromTime;
    }

    public void setThursdayLunchFromTime(String thursdayLunchFromTime) {
        ThursdayLunchFromTime = thursdayLunchFromTime;
    }

    public String getThursdayLunchToTime() {
        return ThursdayLunchToTime;
    }

    public void setThursdayLunchToTime(String thursdayLunchToTime) {
        ThursdayLunchToTime = thursdayLunchToTime;
    }

    public Boolean getFriday() {
        return Friday;
    }

    public void setFriday(Boolean friday) {
        Friday = friday;
    }

    public String getFridayFromTime() {
        return FridayFromTime;
    }

    public void setFridayFromTime(String fridayFromTime) {
        FridayFromTime = fridayFromTime;
    }

    public String getFridayToTime() {
        return FridayToTime;
    }

    public void setFridayToTime(String fridayToTime) {
        FridayToTime = fridayToTime;
    }

    public Boolean getFridayLunch() {
        return FridayLunch;
    }

    public void setFridayLunch(Boolean fridayLunch) {
        FridayLunch = fridayLunch;
    }

    public String getFridayLunchFromTime() {
        return FridayLunchFromTime;
    }

    public void setFridayLunchFromTime(String fridayLunchFromTime) {
        FridayLunchFromTime = fridayLunchFromTime;
    }

    public String getFridayLunchToTime() {
        return FridayLunchToTime;
    }

    public void setFridayLunchToTime(String fridayLunchToTime) {
        FridayLunchToTime = fridayLunchToTime;
    }

    /**
     * Weekend days use the same fields and rules as weekdays. Their flags start as null like every
     * other day's, and nothing here marks them closed by default.
     */
    public Boolean getSaturday() {
        return Saturday;
    }

    public void setSaturday(Boolean saturday) {
        Saturday = saturday;
    }

    public String getSaturdayFromTime() {
        return SaturdayFromTime;
    }

    public void setSaturdayFromTime(String saturdayFromTime) {
        SaturdayFromTime = saturdayFromTime;
    }

    public String getSaturdayToTime() {
        return SaturdayToTime;
    }

    public void setSaturdayToTime(String saturdayToTime) {
        SaturdayToTime = saturdayToTime;
    }

    public Boolean getSaturdayLunch() {
        return SaturdayLunch;
    }

    public void setSaturdayLunch(Boolean saturdayLunch) {
        SaturdayLunch = saturdayLunch;
    }

    public String getSaturdayLunchFromTime() {
        return SaturdayLunchFromTime;
    }

    public void setSaturdayLunchFromTime(String saturdayLunchFromTime) {
        SaturdayLunchFromTime = saturdayLunchFromTime;
    }

    /**
     * Returns the stored lunch end, or null if it was never set.
     */
    public String getSaturdayLunchToTime() {
        return SaturdayLunchToTime;
    }

    public void setSaturdayLunchToTime(String saturdayLunchToTime) {
        SaturdayLunchToTime = saturdayLunchToTime;
    }

    public Boolean getSunday() {
        return Sunday;
    }

    public void setSunday(Boolean sunday) {
        Sunday = sunday;
    }

    public String getSundayFromTime() {
        return SundayFromTime;
    }

    public void setSundayFromTime(String sundayFromTime) {
        SundayFromTime = sundayFromTime;
    }

    public String getSundayToTime() {
        return SundayToTime;
    }

    public void setSundayToTime(String sundayToTime) {
        SundayToTime = sundayToTime;
    }

    public Boolean getSundayLunch() {
        return SundayLunch;
    }

    public void setSundayLunch(Boolean sundayLunch) {
        SundayLunch = sundayLunch;
    }

    public String getSundayLunchFromTime() {
        return SundayLunchFromTime;
    }

    /**
     * Replaces only the Sunday lunch start; the Sunday flags and other Sunday times keep their
     * values.
     */
    public void setSundayLunchFromTime(String sundayLunchFromTime) {
        SundayLunchFromTime = sundayLunchFromTime;
    }

    public String getSundayLunchToTime() {
        return SundayLunchToTime;
    }

    /**
     * The last setter in the class; like the others, it stores the reference it receives.
     */
    public void setSundayLunchToTime(String sundayLunchToTime) {
        SundayLunchToTime = sundayLunchToTime;
    }
}
