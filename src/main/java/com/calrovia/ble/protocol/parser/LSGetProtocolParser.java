package com.calrovia.ble.protocol.parser;

import com.calrovia.ble.protocol.LSA6Command;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;

/**
 * Parser of the request channel: answers to the app's gets come back as blobs (data type 1), or as
 * an error frame.
 */
public class LSGetProtocolParser extends LSA6ProtocolParser {

	private final OnLsGetParseListener listener;

	public LSGetProtocolParser(BaseDeviceWorker worker, String key, OnLsGetParseListener listener) {
		super(worker, key);
		this.listener = listener;
	}

	@Override
	protected void sendAck(byte oid, byte sid, byte[] ack) {
		listener.onRquestneedSendAck(key, oid, sid, ack, 0);
	}

	@Override
	protected void onBlobReceived(DeviceDataPackage dp) {
		cancelAckTimeout(dp.getSid());
		dp.setDataType(1);
		listener.onMeasuredData(key, dp, dp.getOid(), dp.getSid());
	}

	@Override
	protected void onError(byte oid, byte sid, byte errorcode) {
		cancelAckTimeout(sid);
		int code = errorcode & 0xFF;
		listener.onRquestneedSendAck(key, oid, sid, LSA6Command.getAckArray(oid, sid, 0, code), code == 0 ? 4 : code);
	}
}
