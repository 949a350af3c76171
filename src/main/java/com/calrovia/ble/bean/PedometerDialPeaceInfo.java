/*
 * Mutable holder of one int dial style code, set by the constructor and changeable through its
 * setter; any int is kept as given.
 */
package com.calrovia.ble.bean;

/**
 * Watch face style of a band.
 */
public class PedometerDialPeaceInfo {

	private int dialPeaceType;

	public PedometerDialPeaceInfo(int dialPeaceType) {
		this.dialPeaceType = dialPeaceType;
	}

	public int getDialPeaceType() {
		return dialPeaceType;
	}

	public void setDialPeaceType(int dialPeaceType) {
		this.dialPeaceType = dialPeaceType;
	}

	@Override
	public String toString() {
		return "PedometerDialPeaceInfo [" + "dialPeaceType=" + dialPeaceType + "]";
	}
}
