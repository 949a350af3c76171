/*
 * Plain mutable holder of a device's identity, advertisement and device-information values. Every
 * field starts as null, 0 or false until a setter fills it, and no setter checks its input.
 * Because it is Serializable and its fields are only String, int and boolean, an instance can be
 * passed whole, for example as a Serializable extra of an Android Intent.
 */
package com.calrovia.ble.bean;

import java.io.Serializable;

/**
 * A device as the SDK knows it: what its advertisement and device-information service tell, and the ids the app gives it at pairing.
 */
public class LsDeviceInfo implements Serializable {

	private String deviceName;
	/**
	 * Passed to LSA6PairWorker as its first constructor argument when a pairing starts.
	 */
	private String broadcastID;
	/**
	 * Used as the connection address when pairing and to match a running pairing. Those matches
	 * ignore case, so upper- and lower-case forms name the same device.
	 */
	private String macAddress;
	private String deviceId;
	private String deviceSn;
	/**
	 * Text that DeviceType.getDeviceType maps to the enum value the search filter compares
	 * against.
	 */
	private String deviceType;
	/**
	 * Compared, ignoring case, with ProtocolType.LS_A6.toString() to choose between the A6 band's
	 * requests and the failing settings path.
	 */
	private String protocolType;
	private String modelNumber;
	private String softwareVersion;
	private String hardwareVersion;
	private String firmwareVersion;
	private String manufactureName;
	private String serviceUuid;
	private String password;
	private int rssi;
	private int deviceUserNumber;
	private int pairStatus;
	private boolean supportUserInfoSetting;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getBroadcastID() {
		return broadcastID;
	}

	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getManufactureName() {
		return manufactureName;
	}

	public void setManufactureName(String manufactureName) {
		this.manufactureName = manufactureName;
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getDeviceUserNumber() {
		return deviceUserNumber;
	}

	public void setDeviceUserNumber(int deviceUserNumber) {
		this.deviceUserNumber = deviceUserNumber;
	}

	public int getPairStatus() {
		return pairStatus;
	}

	public void setPairStatus(int pairStatus) {
		this.pairStatus = pairStatus;
	}

	public boolean isSupportUserInfoSetting() {
		return supportUserInfoSetting;
	}

	public void setSupportUserInfoSetting(boolean supportUserInfoSetting) {
		this.supportUserInfoSetting = supportUserInfoSetting;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order and prints null values as "null"; DelayedRequest
		// prints only the MAC address instead.
		return "LsDeviceInfo [" + "deviceName=" + deviceName + ", " + "broadcastID=" + broadcastID + ", " + "macAddress=" + macAddress + ", " + "deviceId=" + deviceId + ", " + "deviceSn=" + deviceSn + ", " + "deviceType=" + deviceType + ", " + "protocolType=" + protocolType + ", " + "modelNumber=" + modelNumber + ", " + "softwareVersion=" + softwareVersion + ", " + "hardwareVersion=" + hardwareVersion + ", " + "firmwareVersion=" + firmwareVersion + ", " + "manufactureName=" + manufactureName + ", " + "serviceUuid=" + serviceUuid + ", " + "password=" + password + ", " + "rssi=" + rssi + ", " + "deviceUserNumber=" + deviceUserNumber + ", " + "pairStatus=" + pairStatus + ", " + "supportUserInfoSetting=" + supportUserInfoSetting + "]";
	}
}
