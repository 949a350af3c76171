/*
 * Holds the settings for a sedentary reminder as plain mutable values: whether it is on, its start
 * and end time strings, the enable time, the repeat days and how the vibration behaves. Every
 * setter stores its argument as given with no check, so ranges and time formats are whatever the
 * caller supplies.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;

import java.util.List;

public class PedometerSedentaryInfo{
	

	private int vibrationDuration; //震动时长
	/**
	 * Holds the caller's own list rather than a copy, so later changes to that list show through
	 * here; null until set.
	 */
	private List<WeekDay> repeatDay;
	private boolean enableSedentaryReminder;//是否开启久坐提醒
	/**
	 * Kept as a free-form string; nothing here parses it or checks it against the end time.
	 */
	private String reminderStartTime;//久坐提醒开始时间
	private String reminderEndTime;//久坐提醒结束时间
	private int enableSedentaryTime;//启用久坐提醒时间
	/**
	 * Null until set, because no default mode is chosen here.
	 */
	private VibrationMode vibrationMode;
	/**
	 * Two separate intensity values kept side by side; both stay 0 until set.
	 */
	private int vibrationIntensity1;
	private int vibrationIntensity2;
	
	
	public int getVibrationDuration() {
		return vibrationDuration;
	}
	public void setVibrationDuration(int vibrationDuration) {
		this.vibrationDuration = vibrationDuration;
	}
	public List<WeekDay> getRepeatDay() {
		return repeatDay;
	}
	public void setRepeatDay(List<WeekDay> repeatDay) {
		this.repeatDay = repeatDay;
	}
	public boolean isEnableSedentaryReminder() {
		return enableSedentaryReminder;
	}
	public void setEnableSedentaryReminder(boolean enableSedentaryReminder) {
		this.enableSedentaryReminder = enableSedentaryReminder;
	}
	public String getReminderStartTime() {
		return reminderStartTime;
	}
	public void setReminderStartTime(String reminderStartTime) {
		this.reminderStartTime = reminderStartTime;
	}
	public String getReminderEndTime() {
		return reminderEndTime;
	}
	public void setReminderEndTime(String reminderEndTime) {
		this.reminderEndTime = reminderEndTime;
	}
	public VibrationMode getVibrationMode() {
		return vibrationMode;
	}
	public void setVibrationMode(VibrationMode vibrationMode) {
		this.vibrationMode = vibrationMode;
	}
	public int getVibrationIntensity1() {
		return vibrationIntensity1;
	}
	public void setVibrationIntensity1(int vibrationIntensity1) {
		this.vibrationIntensity1 = vibrationIntensity1;
	}
	public int getVibrationIntensity2() {
		return vibrationIntensity2;
	}
	public void setVibrationIntensity2(int vibrationIntensity2) {
		this.vibrationIntensity2 = vibrationIntensity2;
	}
	public int getEnableSedentaryTime() {
		return enableSedentaryTime;
	}
	public void setEnableSedentaryTime(int enableSedentaryTime) {
		this.enableSedentaryTime = enableSedentaryTime;
	}
	@Override
	public String toString() {
		// Prints the fields in a different order from their declaration; a null list or mode
		// prints as "null".
		return "PedometerSedentaryInfo [enableSedentaryReminder=" + enableSedentaryReminder + ", reminderStartTime="
				+ reminderStartTime + ", reminderEndTime=" + reminderEndTime + ", enableSedentaryTime="
				+ enableSedentaryTime + ", vibrationDuration=" + vibrationDuration + ", repeatDay=" + repeatDay
				+ ", vibrationMode=" + vibrationMode + ", vibrationIntensity1=" + vibrationIntensity1
				+ ", vibrationIntensity2=" + vibrationIntensity2 + "]";
	}
	
	
}
