package com.calrovia.ble.protocol.frame;

import com.calrovia.ble.tools.HexUtil;

/**
 * One whole message of the A6 band after reassembly: the object id (oid) and session id (sid) it
 * came under, its content, and whether it answers a request of ours (dataType 1 for a get, 2 for
 * a post) or came from the device on its own (0).
 */
public class DeviceDataPackage {

	private String packetCommand;
	private byte oid;
	private byte sid;
	private int dataType;
	private boolean verified;
	private byte[] contentData;

	public String getPacketCommand() {
		return packetCommand;
	}

	public void setPacketCommand(String packetCommand) {
		this.packetCommand = packetCommand;
	}

	public byte getOid() {
		return oid;
	}

	public void setOid(byte oid) {
		this.oid = oid;
	}

	public byte getSid() {
		return sid;
	}

	public void setSid(byte sid) {
		this.sid = sid;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public byte[] getContentData() {
		return contentData;
	}

	public void setContentData(byte[] contentData) {
		this.contentData = contentData;
	}

	@Override
	public String toString() {
		return "DeviceDataPackage [packetCommand=" + packetCommand + ", oid=" + oid + ", sid=" + sid + ", dataType=" + dataType
				+ ", verified=" + verified + ", content=" + HexUtil.encodeHexStr(contentData) + "]";
	}
}
