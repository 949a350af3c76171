package com.calrovia.ble.protocol.parser;

import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;
import com.calrovia.ble.tools.PLogUtil;

/**
 * Parser of the push channel: what the band sends on its own (records, measurements, and the
 * notification control point, oid 0x49), each blob acked back.
 */
public class LSPushProtocolParser extends LSA6ProtocolParser {

	public static final byte OID_NOTIFICATION_CONTROL = 0x49;

	private final OnLsPushParseListener listener;

	public LSPushProtocolParser(BaseDeviceWorker worker, String key, OnLsPushParseListener listener) {
		super(worker, key);
		this.listener = listener;
	}

	@Override
	protected void sendAck(byte oid, byte sid, byte[] ack) {
		listener.onRquestneedSendAck(key, oid, sid, ack);
	}

	@Override
	protected void onBlobReceived(DeviceDataPackage dp) {
		dp.setDataType(0);
		if (dp.getOid() == OID_NOTIFICATION_CONTROL) {
			listener.onPushData(key, dp.getOid(), dp.getSid(), dp);
		} else {
			listener.onMeasuredData(key, dp.getOid(), dp.getSid(), dp);
		}
	}

	@Override
	protected void onError(byte oid, byte sid, byte errorcode) {
		PLogUtil.e("device reported error " + errorcode + " on the push channel, oid=" + oid);
	}
}
