/*
 * Carries one scale reading on top of the common MeasureData ids and time: weight and body figures
 * as doubles, two resistance values, an int user number, a stored row id and a processed flag. All
 * of it is plain mutable state with no checks between fields.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * A weighing from a scale; dbId is its row id once stored.
 */
public class WeightData extends MeasureData {

    /**
     * A String, unlike the numeric inherited ids, and null on a new object because nothing here
     * assigns it.
     */
    private String dbId;
    /**
     * An int kept apart from the inherited long userId, and each one is set through its own
     * setter.
     */
    private int userNo;
    private double weight;
    private double bmi;
    /**
     * Stored as the double it is given, with no range check.
     */
    private double pbf;
    private double bone;
    private double water;
    private double muscle;
    private double weightLevel;
    /**
     * The two resistance readings are stored side by side as given, with no conversion here.
     */
    private double resistance50K;
    private double resistance5K;
    /**
     * Starts false on a new object and changes only through setProcessed.
     */
    private boolean processed;

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getPbf() {
        return pbf;
    }

    public void setPbf(double pbf) {
        this.pbf = pbf;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getWeightLevel() {
        return weightLevel;
    }

    public void setWeightLevel(double weightLevel) {
        this.weightLevel = weightLevel;
    }

    public double getResistance50K() {
        return resistance50K;
    }

    public void setResistance50K(double resistance50K) {
        this.resistance50K = resistance50K;
    }

    public double getResistance5K() {
        return resistance5K;
    }

    public void setResistance5K(double resistance5K) {
        this.resistance5K = resistance5K;
    }

    /** true once the weight component has taken the weighing over */
    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    @Override
    public String toString() {
        // Prints a subset of the fields, leaving out dbId, broadcastId, bmi, bone, water, muscle,
        // weightLevel, both resistances and processed.
        return "WeightData{deviceId=" + getDeviceId() + ", userId=" + getUserId() + ", userNo=" + userNo + ", time=" + getMeasurementTime() + ", weight=" + weight + ", pbf=" + pbf + "}";
    }
}
