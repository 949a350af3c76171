/*
 * Holds the current user's body data for bands and scales as plain fields with getters and
 * setters. Nothing is checked, so any field that is never set stays 0.
 */
package com.calrovia.component.devicemanager.bean;

/**
 * Body data of the current user that bands and scales need. height in cm, weight in kg, sex 1 male.
 */
public class DeviceUserInfo {

    private long userId;
    private int age;
    /**
     * Whole centimetres only, so a caller with a fractional height must round it before setting
     * it.
     */
    private int height;
    private int sex;
    /**
     * Weight is a double while waistline and goalWeight are floats, so copying weight into
     * goalWeight needs a narrowing cast.
     */
    private double weight;
    private float waistline;
    /**
     * A float, like waistline, so it can lose precision compared with the double weight.
     */
    private float goalWeight;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public float getWaistline() {
        return waistline;
    }

    public void setWaistline(float waistline) {
        this.waistline = waistline;
    }

    public float getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }
}
