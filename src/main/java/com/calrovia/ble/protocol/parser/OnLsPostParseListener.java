package com.calrovia.ble.protocol.parser;

import com.calrovia.ble.protocol.LSA6Command;

/**
 * Results of the post channel: the device refused the blob, wants its next window, or has all of
 * it.
 */
public interface OnLsPostParseListener {
	void onBlobResponseError(byte oid, byte sid, byte errorcode);

	void onBlobResponseAck(String key, byte oId, byte sId, int errorcode, LSA6Command.Blob blobObject);

	void onBlobResponseSuccess(String key, byte[] content, byte oId, byte sId, int sequence);
}
