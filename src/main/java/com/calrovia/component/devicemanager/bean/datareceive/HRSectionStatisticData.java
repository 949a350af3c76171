/*
 * Splits one sport's time over five heart rate zones, with one int minute count per zone, on top
 * of the common MeasureData fields.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * Minutes spent in each heart rate zone during a sport.
 */
public class HRSectionStatisticData extends MeasureData {

    /**
     * The five counts are independent, and their sum is the zoned time, so 5, 20, 15, 3 and 1 give
     * 44 minutes.
     */
    private int warmUpMinutes;
    private int fatBurnMinutes;
    private int aerobicMinutes;
    private int anaerobicMinutes;
    /**
     * No total is stored, so callers add the five fields themselves. Nothing rejects negative
     * values.
     */
    private int limitMinutes;

    public int getWarmUpMinutes() {
        return warmUpMinutes;
    }

    public void setWarmUpMinutes(int warmUpMinutes) {
        this.warmUpMinutes = warmUpMinutes;
    }

    public int getFatBurnMinutes() {
        return fatBurnMinutes;
    }

    public void setFatBurnMinutes(int fatBurnMinutes) {
        this.fatBurnMinutes = fatBurnMinutes;
    }

    public int getAerobicMinutes() {
        return aerobicMinutes;
    }

    public void setAerobicMinutes(int aerobicMinutes) {
        this.aerobicMinutes = aerobicMinutes;
    }

    public int getAnaerobicMinutes() {
        return anaerobicMinutes;
    }

    public void setAnaerobicMinutes(int anaerobicMinutes) {
        this.anaerobicMinutes = anaerobicMinutes;
    }

    public int getLimitMinutes() {
        return limitMinutes;
    }

    public void setLimitMinutes(int limitMinutes) {
        this.limitMinutes = limitMinutes;
    }
}
