/*
 * Mutable holder of a goal type, an on/off flag and a double target, all set together by the only
 * constructor and each changeable later through its setter.
 */
package com.calrovia.ble.bean;

/**
 * A daily goal a band cheers its wearer on to.
 */
public class PedometerEncourage {

	private com.calrovia.ble.bean.constant.PedometerEncourageType encourageType;
	private boolean enable;
	/**
	 * One double serves every goal type, whether steps, calories or distance; no unit or range is
	 * checked, and setEnable(false) leaves the value as it was.
	 */
	private double value;

	public PedometerEncourage(com.calrovia.ble.bean.constant.PedometerEncourageType encourageType, boolean enable, double value) {
		this.encourageType = encourageType;
		this.enable = enable;
		this.value = value;
	}

	public com.calrovia.ble.bean.constant.PedometerEncourageType getEncourageType() {
		return encourageType;
	}

	public void setEncourageType(com.calrovia.ble.bean.constant.PedometerEncourageType encourageType) {
		this.encourageType = encourageType;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "PedometerEncourage [" + "encourageType=" + encourageType + ", " + "enable=" + enable + ", " + "value=" + value + "]";
	}
}
