/*
 * An immutable description of one write: the bytes, the service and characteristic they go to, the
 * write type, the oid and sid of the request they belong to, a packet profile and a response type.
 * Every field is final and set once by the constructor, and the data array is kept as passed in,
 * so a caller that changes it afterwards changes what getData returns.
 */
package com.calrovia.ble.protocol.frame;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.tools.HexUtil;

import java.util.UUID;

/**
 * One packet queued for writing to a characteristic, with the request (oid, sid) it belongs to.
 */
public class ResponsePacket {

	private final byte[] data;
	private final UUID serviceUUID;
	private final UUID characteristicUUID;
	private final int writeType;
	private final int oid;
	private final int sid;
	private final PacketProfile packetProfile;
	private final ResponseType responseType;

	public ResponsePacket(byte[] data, UUID serviceUUID, UUID characteristicUUID, int writeType, int oid, int sid,
			PacketProfile packetProfile, ResponseType responseType) {
		this.data = data;
		this.serviceUUID = serviceUUID;
		this.characteristicUUID = characteristicUUID;
		this.writeType = writeType;
		this.oid = oid;
		this.sid = sid;
		this.packetProfile = packetProfile;
		this.responseType = responseType;
	}

	public byte[] getData() {
		return data;
	}

	public UUID getServiceUUID() {
		return serviceUUID;
	}

	public UUID getCharacteristicUUID() {
		return characteristicUUID;
	}

	public int getWriteType() {
		return writeType;
	}

	public int getOid() {
		return oid;
	}

	public int getSid() {
		return sid;
	}

	public PacketProfile getPacketProfile() {
		return packetProfile;
	}

	public ResponseType getResponseType() {
		return responseType;
	}

	@Override
	public String toString() {
		// The text shows only oid, sid, characteristic and data; service, write type, profile and
		// response type are left out.
		return "ResponsePacket [oid=" + oid + ", sid=" + sid + ", char=" + characteristicUUID + ", data="
				+ HexUtil.encodeHexStr(data) + "]";
	}
}
