/*
 * Holds whether night mode is on and its start and end as separate hour and minute integers.
 * Nothing here checks ranges or whether end comes after start, so a period over midnight such as
 * 22:00 to 06:00 is simply stored as startHour 22 and endHour 6.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Night mode period.
 */
public class NightModeCfg {

    private boolean open;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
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
}
