/*
 * Mutable holder of a broadcast id, weight and height as doubles, an age, a weekly step target and
 * a user number. There is no constructor, so every field starts at null or 0 until it is set.
 */
package com.calrovia.ble.bean;

/**
 * Body data a pedometer or WeChat-protocol device is told about its user.
 */
public class PedometerUserInfo {

	private String broadcastId;
	/**
	 * No unit is fixed here; weight and height are kept exactly as passed.
	 */
	private double weight;
	private double height;
	private int age;
	/**
	 * Plain ints with no range check; 0 is also the value of a field never set, so a reader cannot
	 * tell an explicit 0 from a missing one.
	 */
	private int weekTargetSteps;
	private int userNumber;

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getWeekTargetSteps() {
		return weekTargetSteps;
	}

	public void setWeekTargetSteps(int weekTargetSteps) {
		this.weekTargetSteps = weekTargetSteps;
	}

	public int getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	@Override
	public String toString() {
		return "PedometerUserInfo [" + "broadcastId=" + broadcastId + ", " + "weight=" + weight + ", " + "height=" + height + ", " + "age=" + age + ", " + "weekTargetSteps=" + weekTargetSteps + ", " + "userNumber=" + userNumber + "]";
	}
}
