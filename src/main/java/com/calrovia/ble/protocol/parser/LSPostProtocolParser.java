/*
 * Handles the device's replies on the post channel for blobs sent through LSA6Command. An ack with
 * status 0 either releases the next window, rearming the 10 s timeout for that sid, or, when no
 * packets remain to hand out, ends the post: the timeout is cancelled, the pending blob dropped
 * and success reported.
 */
package com.calrovia.ble.protocol.parser;

import com.calrovia.ble.protocol.LSA6Command;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;
import com.calrovia.ble.tools.PLogUtil;

/**
 * Parser of the post channel: the device acks each window of a posted blob, or refuses it.
 */
public class LSPostProtocolParser extends LSA6ProtocolParser {

	private final OnLsPostParseListener listener;

	public LSPostProtocolParser(BaseDeviceWorker worker, String key, OnLsPostParseListener listener) {
		super(worker, key);
		this.listener = listener;
	}

	@Override
	protected void onAck(byte oid, byte sid, int received, int status) {
		// A nonzero ack status ends the post as an error frame with that code would.
		if (status != 0) {
			onError(oid, sid, (byte) status);
			return;
		}
		LSA6Command.Blob blob = LSA6Command.getPendingBlob(sid);
		if (blob != null && blob.hasNextWindow()) {
			startAckTimeoutEvent(oid, sid);
			listener.onBlobResponseAck(key, oid, sid, received, blob);
		} else {
			cancelAckTimeout(sid);
			LSA6Command.removePendingBlob(sid);
			// With no pending blob for the sid, success is still reported, with null content.
			listener.onBlobResponseSuccess(key, blob == null ? null : blob.getContent(), oid, sid, received);
		}
	}

	@Override
	protected void onError(byte oid, byte sid, byte errorcode) {
		cancelAckTimeout(sid);
		LSA6Command.removePendingBlob(sid);
		listener.onBlobResponseError(oid, sid, errorcode);
	}

	@Override
	protected void sendAck(byte oid, byte sid, byte[] ack) {
		// The post channel carries no blobs from the device.
	}

	@Override
	protected void onBlobReceived(DeviceDataPackage dp) {
		PLogUtil.e("unexpected blob on the post channel: " + dp);
	}
}
