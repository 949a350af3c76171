package com.calrovia.component.weightmanager.database.module;

/**
 * One weight record in the form the QQ health data upload takes: time in seconds.
 */
public class QQWeightRecords {
    private int time;
    private float weight;
    private float fat_per;
    private float bmi;

    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public float getWeight() { return weight; }
    public void setWeight(float weight) { this.weight = weight; }
    public float getFat_per() { return fat_per; }
    public void setFat_per(float fat_per) { this.fat_per = fat_per; }
    public float getBmi() { return bmi; }
    public void setBmi(float bmi) { this.bmi = bmi; }
}
