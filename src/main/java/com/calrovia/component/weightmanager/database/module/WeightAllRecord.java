/*
 * Plain holder with no logic: type tells a reader which record fields to use, and the unused ones
 * may stay null. Nothing here keeps type and the set fields in step, so whoever fills it must do
 * that. The Date is held apart from WeightRecord's text date.
 */
package com.calrovia.component.weightmanager.database.module;

import java.util.Date;

/**
 * One line of the weight history list: type 1 a weight (with its mood, if any), type 2 a target.
 */
public class WeightAllRecord {
    /**
     * A primitive int, so an entry never given a type reads 0, which is neither 1 nor 2.
     */
    private int type;
    private WeightRecord weightRecord;
    private WeightMoodRecord weightMoodRecord;
    private WeightTargetRecord weightTargetRecord;
    private Date measurementDate_Date;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public WeightRecord getWeightRecord() { return weightRecord; }
    public void setWeightRecord(WeightRecord weightRecord) { this.weightRecord = weightRecord; }
    public WeightMoodRecord getWeightMoodRecord() { return weightMoodRecord; }
    public void setWeightMoodRecord(WeightMoodRecord weightMoodRecord) { this.weightMoodRecord = weightMoodRecord; }
    public WeightTargetRecord getWeightTargetRecord() { return weightTargetRecord; }
    public void setWeightTargetRecord(WeightTargetRecord weightTargetRecord) { this.weightTargetRecord = weightTargetRecord; }
    public Date getMeasurementDate_Date() { return measurementDate_Date; }
    public void setMeasurementDate_Date(Date measurementDate_Date) { this.measurementDate_Date = measurementDate_Date; }
}
