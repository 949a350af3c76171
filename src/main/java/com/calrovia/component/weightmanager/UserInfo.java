/*
 * Plain holder of one user's body data, read by the weight record factory and the database access
 * classes. It keeps each value exactly as given and derives nothing itself, so after construction
 * the setters are the only way to change a field.
 */
package com.calrovia.component.weightmanager;

import java.util.Date;

/**
 * The user whose weight data the weight manager handles. gender: 1 male, 2 female.
 */
public class UserInfo {
    private long userId;
    private String clientId;
    private int gender;
    /**
     * Centimetres as WeightRecordFactory reads it: its BMI divides by 100 before squaring, so 170
     * gives 1.7 m.
     */
    private double height;
    private double weight;
    private Date birthday;
    private double waist;
    /**
     * Stored apart from birthday; neither field is computed from the other.
     */
    private int age;
    private double targetWeight;
    private Date measurementDate;

    public UserInfo() {
    }

    /**
     * Leaves targetWeight at 0 and measurementDate null until their setters are called.
     */
    public UserInfo(long userId, String clientId, int gender, double height, double weight, Date birthday,
                    double waist, int age) {
        this.userId = userId;
        this.clientId = clientId;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.birthday = birthday;
        this.waist = waist;
        this.age = age;
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public Date getBirthday() { return birthday; }
    public void setBirthday(Date birthday) { this.birthday = birthday; }
    public double getWaist() { return waist; }
    public void setWaist(double waist) { this.waist = waist; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public double getTargetWeight() { return targetWeight; }
    public void setTargetWeight(double targetWeight) { this.targetWeight = targetWeight; }
    public Date getMeasurementDate() { return measurementDate; }
    public void setMeasurementDate(Date measurementDate) { this.measurementDate = measurementDate; }
}
