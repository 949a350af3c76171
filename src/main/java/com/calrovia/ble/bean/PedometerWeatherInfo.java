/*
 * Mutable holder of a utc, an int weatherState, low and high temperatures and an aqi, all starting
 * at 0 and set only through the setters.
 */
package com.calrovia.ble.bean;

/**
 * Weather shown by a band: state code and temperatures (°C) for the day of utc.
 */
public class PedometerWeatherInfo {

	private long utc;
	private int weatherState;
	/**
	 * Nothing keeps lowTemperature <= highTemperature, and both are signed ints, so values below
	 * zero are kept.
	 */
	private int lowTemperature;
	private int highTemperature;
	private int aqi;

	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	public int getWeatherState() {
		return weatherState;
	}

	public void setWeatherState(int weatherState) {
		this.weatherState = weatherState;
	}

	public int getLowTemperature() {
		return lowTemperature;
	}

	public void setLowTemperature(int lowTemperature) {
		this.lowTemperature = lowTemperature;
	}

	public int getHighTemperature() {
		return highTemperature;
	}

	public void setHighTemperature(int highTemperature) {
		this.highTemperature = highTemperature;
	}

	public int getAqi() {
		return aqi;
	}

	public void setAqi(int aqi) {
		this.aqi = aqi;
	}

	@Override
	public String toString() {
		// Labels the temperatures low and high rather than using the field names.
		return "PedometerWeatherInfo [utc=" + utc + ", weatherState=" + weatherState + ", low=" + lowTemperature + ", high="
				+ highTemperature + ", aqi=" + aqi + "]";
	}
}
