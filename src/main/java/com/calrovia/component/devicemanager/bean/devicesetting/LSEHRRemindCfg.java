/*
 * Keeps the reminder's on/off flag and its lower and upper heart rate bounds as plain fields,
 * stored exactly as set.
 */
package com.calrovia.component.devicemanager.bean.devicesetting;

/**
 * Heart rate range reminder.
 */
public class LSEHRRemindCfg {

    private boolean open;
    /**
     * Nothing here ties minHeartRate to maxHeartRate, so the pair is kept in whatever order it is
     * set.
     */
    private int minHeartRate;
    private int maxHeartRate;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }
}
