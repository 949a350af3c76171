package com.calrovia.ble.bean;

/**
 * Pool length a band counts swimming laps with.
 */
public class PedometerSwimmingInfo {

	private int poolLength;

	public int getPoolLength() {
		return poolLength;
	}

	public void setPoolLength(int poolLength) {
		this.poolLength = poolLength;
	}

	@Override
	public String toString() {
		return "PedometerSwimmingInfo [" + "poolLength=" + poolLength + "]";
	}
}
