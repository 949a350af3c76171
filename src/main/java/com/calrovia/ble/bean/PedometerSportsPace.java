/*
 * Holds one batch of pace values for a sports session, with its start utc, the spacing deltaUtc,
 * counts of remaining and currently uploading items, and the device identifiers. Paces are
 * appended through addPace onto the list made in the constructor, or the whole list is replaced
 * with setPaces. Here utc is only a number, and no Date is kept in step with it.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerSportsType;

import java.util.ArrayList;
import java.util.List;

public class PedometerSportsPace {

	private long utc;
	private int deltaUtc;
	private int remainCount;
	private int currentUploadingCount;
	/**
	 * Not null after construction, but setPaces can replace it with null, and addPace then throws
	 * NullPointerException.
	 */
	private List<Integer> paces;
	private String deviceId;
	private String broadcastId;
	protected int dataType;
	/**
	 * Starts as RUNNING until setSportsMode is called.
	 */
	private PedometerSportsType sportsMode = PedometerSportsType.RUNNING;
	
	


	public PedometerSportsPace() {
		super();
		this.paces = new ArrayList<Integer>();
		
	}
	public long getUtc() {
		return utc;
	}
	public void setUtc(long utc) {
		this.utc = utc;
	}
	public int getDeltaUtc() {
		return deltaUtc;
	}
	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}
	public int getRemainCount() {
		return remainCount;
	}
	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}
	public int getCurrentUploadingCount() {
		return currentUploadingCount;
	}
	public void setCurrentUploadingCount(int currentUploadingCount) {
		this.currentUploadingCount = currentUploadingCount;
	}
	public List<Integer> getPaces() {
		return paces;
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later edits by either side affect both.
	 */
	public void setPaces(List<Integer> paces) {
		this.paces = paces;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getBroadcastId() {
		return broadcastId;
	}
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}
	
	public void addPace(int pace) {
		paces.add(pace);
	}
	
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public PedometerSportsType getSportsMode() {
		return sportsMode;
	}
	public void setSportsMode(PedometerSportsType sportsMode) {
		this.sportsMode = sportsMode;
	}

	@Override
	public String toString() {
		return "PedometerSportsPace [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc
				+ ", deltaUtc=" + deltaUtc + ", remainCount=" + remainCount + ", currentUploadingCount="
				+ currentUploadingCount + ", paces=" + paces + ", dataType=" + dataType + ", sportsMode=" + sportsMode
				+ "]";
	}
	
	
	
}
