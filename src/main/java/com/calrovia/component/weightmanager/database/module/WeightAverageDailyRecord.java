/*
 * Getter-and-setter bean with no logic; SyncDailyWeightResponse builds its list of these from the
 * averages array. Every field except measurementDate is boxed and reads null until set, so
 * unboxing an unset value, as in double w = getWeight(), throws NullPointerException.
 */
package com.calrovia.component.weightmanager.database.module;

/**
 * The server's daily average of a user's weight; measurementDate is the start of the period in
 * milliseconds.
 */
public class WeightAverageDailyRecord {
    private String id;
    private Long userId;
    private Double weight;
    private Double bmi;
    private Double pbf;
    /**
     * A primitive long, so it reads 0 until set and is never null.
     */
    private long measurementDate;
    private Long updated;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public Double getWeight() { return weight; }
    public void setWeight(Double weight) { this.weight = weight; }
    public Double getBmi() { return bmi; }
    public void setBmi(Double bmi) { this.bmi = bmi; }
    public Double getPbf() { return pbf; }
    public void setPbf(Double pbf) { this.pbf = pbf; }
    public long getMeasurementDate() { return measurementDate; }
    public void setMeasurementDate(long measurementDate) { this.measurementDate = measurementDate; }
    public Long getUpdated() { return updated; }
    public void setUpdated(Long updated) { this.updated = updated; }
}
