/*
 * Bean for a single weighing. Its measures sit in boxed fields, so a value never set reads null.
 * The date is kept only as text; the Date accessors convert it on each call through
 * AppInfoProvider and keep no second copy, and their fastjson annotations keep them out of the
 * JSON form. Identity rests on the id alone, and both equals and hashCode follow it.
 */
package com.calrovia.component.weightmanager.database.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.calrovia.utils.AppInfoProvider;

import java.util.Date;

/**
 * One weight measurement (a scale reading or an entry by hand). Dates are kept as
 * "yyyy-MM-dd HH:mm:ss" text, the form the weight service exchanges. isUpdated marks a record
 * that still has to be uploaded; a non-zero deleted marks one deleted locally. Two records are
 * equal when their ids are.
 */
public class WeightRecord {
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private String id;
    private Long userId;
    private Double weight;
    private Double bmi;
    private Double pbf;
    private Double bone;
    private Double water;
    private Double muscle;
    private Integer level;
    private Double resistance50k;
    private Double resistance5k;
    private String measurementDate;
    private String created;
    private Long updated;
    private String deviceId;
    private Integer deviceType;
    private Integer deviceUserNo;
    private String clientId;
    private Integer appType;
    private String ip;
    private Boolean isUpdated;
    private Integer deleted;

    /**
     * Getters return the boxed fields and give null for anything never set. Setters take
     * primitives, so no field can be reset to null through them, and unboxing a null result, as in
     * double w = getWeight(), throws NullPointerException.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public Double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public Double getBmi() { return bmi; }
    public void setBmi(double bmi) { this.bmi = bmi; }
    public Double getPbf() { return pbf; }
    public void setPbf(double pbf) { this.pbf = pbf; }
    public Double getBone() { return bone; }
    public void setBone(double bone) { this.bone = bone; }
    public Double getWater() { return water; }
    public void setWater(double water) { this.water = water; }
    public Double getMuscle() { return muscle; }
    public void setMuscle(double muscle) { this.muscle = muscle; }
    public Integer getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public Double getResistance50k() { return resistance50k; }
    public void setResistance50k(double resistance50k) { this.resistance50k = resistance50k; }
    public Double getResistance5k() { return resistance5k; }
    public void setResistance5k(double resistance5k) { this.resistance5k = resistance5k; }
    public String getMeasurementDate() { return measurementDate; }
    public void setMeasurementDate(String measurementDate) { this.measurementDate = measurementDate; }
    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = created; }
    public Long getUpdated() { return updated; }
    public void setUpdated(long updated) { this.updated = updated; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public Integer getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public Integer getDeviceUserNo() { return deviceUserNo; }
    public void setDeviceUserNo(int deviceUserNo) { this.deviceUserNo = deviceUserNo; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public Integer getAppType() { return appType; }
    public void setAppType(int appType) { this.appType = appType; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public Boolean getIsUpdated() { return isUpdated; }
    public void setIsUpdated(boolean isUpdated) { this.isUpdated = isUpdated; }
    public Integer getDeleted() { return deleted; }
    public void setDeleted(int deleted) { this.deleted = deleted; }

    /** The measurement date parsed, or null when it is missing or malformed. */
    @JSONField(serialize = false)
    public Date getMeasurementDate_Date() {
        // Parsed again from the text on every call, so a change made through setMeasurementDate
        // shows at once. serialize = false stops fastjson from writing this Date beside the text.
        return AppInfoProvider.parseDate(AppInfoProvider.getDateFormat(DATE_PATTERN), measurementDate);
    }

    /**
     * deserialize = false stops fastjson from calling this setter while it reads JSON, so incoming
     * data sets the date only through the text field.
     */
    @JSONField(deserialize = false)
    public void setMeasurementDate_Date(Date date) {
        // A null Date clears the text to null. Otherwise formatDate writes the text, and
        // getMeasurementDate_Date gives the same Date back only if that output matches
        // DATE_PATTERN.
        this.measurementDate = date == null ? null : AppInfoProvider.formatDate(date);
    }

    /**
     * Compares ids only. Two records with the same id but different weights are equal, and so are
     * two records that both lack an id, so a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeightRecord)) return false;
        String otherId = ((WeightRecord) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals, and a null id hashes to 0. If id changes after a record is put in a hash
        // set or map, the record sits in the wrong bucket.
        return id == null ? 0 : id.hashCode();
    }
}
