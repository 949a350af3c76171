/*
 * Describes one alarm as plain mutable fields: an id, a label, a type code, a start hour and
 * minute, a shock time, a seven-character weekday mask, an enable flag and a ring time for one-off
 * alarms. The mask and ringTime are set independently, and nothing here checks them against each
 * other.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Alarm clock kept for a band. weeks holds seven 0/1 flags, Monday first ("0000000" = once).
 */
public class AlarmClockCfg {

    /**
     * A String id that nothing here generates or checks.
     */
    private String uuid;
    private String label;
    /**
     * Kept as a raw int code and not decoded here.
     */
    private int clockType;
    /**
     * No range check, so hour and minute are stored as given.
     */
    private int startHour;
    private int startMin;
    private int shockTime;
    /**
     * Index 0 is Monday, so 1000001 rings on Monday and Sunday.
     */
    private String weeks;
    /**
     * Independent of weeks, so turning the alarm off leaves its mask as it was.
     */
    private boolean enable;
    /** For a once alarm: when it rings (ms since epoch). */
    private long ringTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getClockType() {
        return clockType;
    }

    public void setClockType(int clockType) {
        this.clockType = clockType;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getShockTime() {
        return shockTime;
    }

    public void setShockTime(int shockTime) {
        this.shockTime = shockTime;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getRingTime() {
        return ringTime;
    }

    public void setRingTime(long ringTime) {
        this.ringTime = ringTime;
    }
}
