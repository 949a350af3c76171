/*
 * Holds the do-not-disturb switch, the raise flag and the start and end times split into hour and
 * minute fields. Each setter stores its value as given, with no range check and no link between
 * open and raise, so raise can be true while open is false.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Do-not-disturb period; raise tells whether raising the wrist still lights the screen.
 */
public class NoDisturbModeCfg {

    private boolean open;
    private boolean raise;
    /**
     * Times are plain hour and minute pairs: 23:30 is startHour 23 with startMinute 30.
     */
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

    public boolean isRaise() {
        return raise;
    }

    public void setRaise(boolean raise) {
        this.raise = raise;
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
