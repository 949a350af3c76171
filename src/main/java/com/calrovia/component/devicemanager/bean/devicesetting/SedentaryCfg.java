/*
 * Groups the sedentary reminder settings: an on/off flag, an idle time, a daily window as hour and
 * minute pairs and a day-of-week mask. All are stored as given, with no conversion or validation.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Sedentary reminder; sedentaryTime in seconds, weeks as seven 0/1 flags, Monday first.
 */
public class SedentaryCfg {

    private boolean enable;
    /**
     * Seconds, not minutes: a one hour idle limit is 3600.
     */
    private int sedentaryTime;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    /**
     * Seven characters read Monday first, e.g. "1111100" for Monday to Friday; its length and
     * characters are not checked here.
     */
    private String weeks;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getSedentaryTime() {
        return sedentaryTime;
    }

    public void setSedentaryTime(int sedentaryTime) {
        this.sedentaryTime = sedentaryTime;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }
}
