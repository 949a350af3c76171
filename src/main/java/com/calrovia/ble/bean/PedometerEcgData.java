package com.calrovia.ble.bean;

/**
 * One chunk of ECG samples from the band, stored or real-time. dataSource holds the samples as 16-bit little-endian values.
 */
public class PedometerEcgData {

	private String deviceId;
	private String broadcastId;
	private long ID;
	private long utc;
	private int remainCount;
	private int heart;
	private int ecgRate;
	private byte[] dataSource;

	/**
	 * Time (ms) at which the given number of sample bytes after startTime ends, at ecgRate samples
	 * a second (250 when the band gave none).
	 */
	public long getPonitsEndTime(long startTime, long points) {
		int rate = ecgRate > 0 ? ecgRate : 250;
		return startTime + (points / 2) * 1000L / rate;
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

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}

	public int getEcgRate() {
		return ecgRate;
	}

	public void setEcgRate(int ecgRate) {
		this.ecgRate = ecgRate;
	}

	public byte[] getDataSource() {
		return dataSource;
	}

	public void setDataSource(byte[] dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public String toString() {
		return "PedometerEcgData [" + "deviceId=" + deviceId + ", " + "broadcastId=" + broadcastId + ", " + "ID=" + ID + ", " + "utc=" + utc + ", " + "remainCount=" + remainCount + ", " + "heart=" + heart + ", " + "ecgRate=" + ecgRate + ", " + "dataSource=" + dataSource + "]";
	}
}
