/*
 * Base of the three A6 channel parsers. It sorts each packet by frame type, joins DATA packets
 * into blobs keyed by sid, acks them through the subclass, and keeps one ack timeout per sid on
 * the worker's handler. Subclasses decide how an ack is written, where a whole blob goes, and how
 * ack and error frames are handled.
 */
package com.calrovia.ble.protocol.parser;

import android.os.Handler;
import android.os.Message;

import com.calrovia.ble.protocol.LSA6Command;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;
import com.calrovia.ble.tools.HexUtil;
import com.calrovia.ble.tools.PLogUtil;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the three A6 channel parsers share: reassembling DATA blobs (see LSA6Command) and the ack
 * timeout of a request. A timeout is reported to the worker's handler as a message with arg1 5,
 * what = oid and arg2 = sid.
 */
public abstract class LSA6ProtocolParser {

	public static final int MSG_ACK_TIMEOUT = 5;
	public static final long ACK_TIMEOUT = 10000L;

	protected final BaseDeviceWorker worker;
	protected final String key;
	/**
	 * Blobs still arriving, keyed by the sid as 0..255 so that post sids 0x80 and up do not turn
	 * negative.
	 */
	private final Map<Integer, Incoming> incoming = new ConcurrentHashMap<Integer, Incoming>();
	/**
	 * At most one timeout runnable per sid; removeCallbacks needs that same object to cancel it.
	 */
	private final Map<Integer, Runnable> timeouts = new ConcurrentHashMap<Integer, Runnable>();

	protected LSA6ProtocolParser(BaseDeviceWorker worker, String key) {
		this.worker = worker;
		this.key = key;
	}

	/**
	 * Takes one notified packet. Packets too short for their frame type are dropped.
	 */
	public void parsingDataPackage(UUID characteristicUUID, byte[] data) {
		if (data == null || data.length < 2) {
			PLogUtil.e("drop short A6 packet: " + HexUtil.encodeHexStr(data));
			return;
		}
		int type = data[0] & 0xF0;
		byte sid = data[1];
		switch (type) {
			case LSA6Command.TYPE_DATA:
				onDataPacket(data, sid);
				break;
			case LSA6Command.TYPE_ACK:
				if (data.length < 6) {
					PLogUtil.e("drop short A6 ack: " + HexUtil.encodeHexStr(data));
					return;
				}
				// The received count is little-endian: bytes 0x10 0x00 give 16, bytes 0x00 0x01
				// give 256.
				onAck(data[2], sid, (data[3] & 0xFF) | ((data[4] & 0xFF) << 8), data[5] & 0xFF);
				break;
			case LSA6Command.TYPE_ERROR:
				if (data.length < 4) {
					PLogUtil.e("drop short A6 error: " + HexUtil.encodeHexStr(data));
					return;
				}
				onError(data[2], sid, data[3]);
				break;
			default:
				PLogUtil.e("drop A6 packet of unknown type: " + HexUtil.encodeHexStr(data));
				break;
		}
	}

	private void onDataPacket(byte[] data, byte sid) {
		boolean first = (data[0] & LSA6Command.FLAG_FIRST) != 0;
		Incoming in;
		if (first) {
			if (data.length < 5) {
				PLogUtil.e("drop short A6 head: " + HexUtil.encodeHexStr(data));
				return;
			}
			in = new Incoming(data[2], (data[3] & 0xFF) | ((data[4] & 0xFF) << 8));
			incoming.put(sid & 0xFF, in);
			in.add(data, 5);
		} else {
			in = incoming.get(sid & 0xFF);
			if (in == null) {
				// A packet of a blob whose head was lost cannot be placed.
				PLogUtil.e("drop A6 packet without head: " + HexUtil.encodeHexStr(data));
				return;
			}
			in.add(data, 2);
		}
		boolean complete = in.buffer.size() >= in.length;
		// Acks go out on every 16th packet and on the last, carrying the packets counted so far; a
		// 40-packet blob is acked at 16, 32 and 40, and one ending on packet 32 is acked once.
		if (complete || in.count % LSA6Command.WINDOW == 0) {
			sendAck(in.oid, sid, LSA6Command.getAckArray(in.oid, sid, in.count, 0));
		}
		if (complete) {
			incoming.remove(sid & 0xFF);
			byte[] content = in.buffer.toByteArray();
			// A last packet longer than needed leaves surplus bytes, cut here to the announced
			// length.
			if (content.length > in.length) {
				byte[] cut = new byte[in.length];
				System.arraycopy(content, 0, cut, 0, in.length);
				content = cut;
			}
			DeviceDataPackage dp = new DeviceDataPackage();
			dp.setPacketCommand(String.valueOf(in.oid));
			dp.setOid(in.oid);
			dp.setSid(sid);
			dp.setContentData(content);
			dp.setVerified(true);
			onBlobReceived(dp);
		}
	}

	/** Writes an ack for packets received from the device. */
	protected abstract void sendAck(byte oid, byte sid, byte[] ack);

	/** A whole blob from the device. */
	protected abstract void onBlobReceived(DeviceDataPackage dp);

	protected void onAck(byte oid, byte sid, int received, int status) {
		PLogUtil.e("unexpected A6 ack on " + getClass().getSimpleName() + " oid=" + oid + " sid=" + sid);
	}

	protected abstract void onError(byte oid, byte sid, byte errorcode);

	/**
	 * Fails the request (oid, sid) with code 11 unless an answer comes within 10 s.
	 */
	public void startAckTimeoutEvent(final byte oid, final byte sid) {
		final Handler handler = worker.getWorkerHandler();
		// Without a handler no timeout is armed for this request.
		if (handler == null) {
			return;
		}
		Runnable timeout = new Runnable() {
			@Override
			public void run() {
				timeouts.remove(sid & 0xFF);
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_ACK_TIMEOUT;
				// what and arg2 get the signed byte values, so post sid 0x85 arrives as arg2 -123.
				msg.what = oid;
				msg.arg2 = sid;
				handler.sendMessage(msg);
			}
		};
		// Re-arming for the same sid cancels the earlier runnable, so only the latest 10 s window
		// counts.
		Runnable old = timeouts.put(sid & 0xFF, timeout);
		if (old != null) {
			handler.removeCallbacks(old);
		}
		handler.postDelayed(timeout, ACK_TIMEOUT);
	}

	protected void cancelAckTimeout(byte sid) {
		Runnable old = timeouts.remove(sid & 0xFF);
		Handler handler = worker.getWorkerHandler();
		if (old != null && handler != null) {
			handler.removeCallbacks(old);
		}
	}

	/**
	 * Cancels every pending timeout and drops every unfinished blob, so later packets need a fresh
	 * head to be accepted.
	 */
	public void removeAckTimeoutEvent() {
		Handler handler = worker.getWorkerHandler();
		Iterator<Runnable> it = timeouts.values().iterator();
		while (it.hasNext()) {
			Runnable r = it.next();
			if (handler != null) {
				handler.removeCallbacks(r);
			}
			it.remove();
		}
		incoming.clear();
	}

	private static class Incoming {
		final byte oid;
		final int length;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int count;

		Incoming(byte oid, int length) {
			this.oid = oid;
			this.length = length;
		}

		void add(byte[] data, int offset) {
			if (data.length > offset) {
				buffer.write(data, offset, data.length - offset);
			}
			count++;
		}
	}
}
