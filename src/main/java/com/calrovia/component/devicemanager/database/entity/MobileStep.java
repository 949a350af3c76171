/*
 * Holds one row of the MOBILE_STEP table as plain fields with getters and setters and no logic;
 * MobileStepDao reads and writes it column by column.
 */
package com.calrovia.component.devicemanager.database.entity;

/**
 * Baseline of the phone's step counter: the last sensor total and the steps, distance (m) and calories not yet stored as StepData.
 */
public class MobileStep {

    /**
     * Stays null on a new object until MobileStepDao.updateKeyAfterInsert sets it to the rowid
     * SQLite assigned.
     */
    private Long id;
    private int totalStep;
    private int cacheStep;
    private int lastCacheStep;
    private int cacheDistance;
    private double cacheCalories;
    private long calTime;
    private long updateTime;
    /**
     * Stored as INTEGER 1/0 in FIRST_DATA.
     */
    private boolean firstData;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getCacheStep() {
        return cacheStep;
    }

    public void setCacheStep(int cacheStep) {
        this.cacheStep = cacheStep;
    }

    public int getLastCacheStep() {
        return lastCacheStep;
    }

    public void setLastCacheStep(int lastCacheStep) {
        this.lastCacheStep = lastCacheStep;
    }

    public int getCacheDistance() {
        return cacheDistance;
    }

    public void setCacheDistance(int cacheDistance) {
        this.cacheDistance = cacheDistance;
    }

    public double getCacheCalories() {
        return cacheCalories;
    }

    public void setCacheCalories(double cacheCalories) {
        this.cacheCalories = cacheCalories;
    }

    public long getCalTime() {
        return calTime;
    }

    public void setCalTime(long calTime) {
        this.calTime = calTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isFirstData() {
        return firstData;
    }

    public void setFirstData(boolean firstData) {
        this.firstData = firstData;
    }

    /**
     * Returns the same field as isFirstData; MobileStepDao uses isFirstData.
     */
    public boolean getFirstData() {
        return firstData;
    }
}
