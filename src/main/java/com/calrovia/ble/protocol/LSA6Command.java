package com.calrovia.ble.protocol;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Link frames of the A6 band. Every packet is at most 20 bytes; byte 0 is the frame type in the high
 * nibble and flags in the low one, byte 1 the session id (sid).
 * <ul>
 * <li>GET (0x10): a request on the request channel: sid, oid, content length, content (at most 16
 * bytes).</li>
 * <li>DATA (0x20): one packet of a blob. The first packet (flag 0x01) carries sid, oid, the content
 * length (2 bytes LE) and 15 content bytes; each further packet carries sid and 18 content bytes.
 * Flag 0x02 says more blobs of the same transfer follow.</li>
 * <li>ACK (0x30): sid, oid, packets received so far (2 bytes LE), status (0 = ok). The receiver of a
 * blob acks after every 16 packets and after the last one.</li>
 * <li>ERROR (0x40): sid, oid, error code.</li>
 * </ul>
 * A blob is sent in windows of 16 packets; the next window goes out when the previous one is
 * acked.
 */
public class LSA6Command {

	public static final int TYPE_GET = 0x10;
	public static final int TYPE_DATA = 0x20;
	public static final int TYPE_ACK = 0x30;
	public static final int TYPE_ERROR = 0x40;
	public static final int FLAG_FIRST = 0x01;
	public static final int FLAG_MORE_BLOBS = 0x02;
	public static final int PACKET_SIZE = 20;
	public static final int FIRST_PAYLOAD = 15;
	public static final int NEXT_PAYLOAD = 18;
	public static final int GET_PAYLOAD = 16;
	public static final int WINDOW = 16;

	private static int getSid = 0;
	private static int postSid = 0;
	// Blobs still being sent, by sid, so the post parser can hand on the next window when the
	// device acks one.
	private static final Map<Integer, Blob> pendingBlobs = new ConcurrentHashMap<Integer, Blob>();

	/**
	 * Get sids run 0x01..0x7F, post sids 0x80..0xFE, so a reply's sid tells its channel.
	 */
	public static synchronized byte generGetSid() {
		getSid = getSid % 0x7F + 1;
		return (byte) getSid;
	}

	public static synchronized byte generPostSid() {
		postSid = (postSid + 1) % 0x7F;
		return (byte) (0x80 + postSid);
	}

	/**
	 * The GET packet of a request. Content beyond 16 bytes does not fit and is cut.
	 */
	public static byte[] getStartACKArray(byte[] content, byte oid, byte sid) {
		int len = content == null ? 0 : Math.min(content.length, GET_PAYLOAD);
		byte[] out = new byte[4 + len];
		out[0] = (byte) TYPE_GET;
		out[1] = sid;
		out[2] = oid;
		out[3] = (byte) len;
		if (len > 0) {
			System.arraycopy(content, 0, out, 4, len);
		}
		return out;
	}

	public static byte[] getAckArray(byte oid, byte sid, int received, int status) {
		return new byte[]{(byte) TYPE_ACK, sid, oid, (byte) received, (byte) (received >> 8), (byte) status};
	}

	public static byte[] getErrorArray(byte oid, byte sid, int errorCode) {
		return new byte[]{(byte) TYPE_ERROR, sid, oid, (byte) errorCode};
	}

	/**
	 * Splits content into DATA packets and keeps the blob until the device has acked all of it.
	 */
	public static Blob createBlob(byte[] content, byte oid, byte sid, boolean hasMore) {
		Blob blob = new Blob(content == null ? new byte[0] : content, oid, sid, hasMore);
		pendingBlobs.put(sid & 0xFF, blob);
		return blob;
	}

	public static Blob getPendingBlob(byte sid) {
		return pendingBlobs.get(sid & 0xFF);
	}

	public static Blob removePendingBlob(byte sid) {
		return pendingBlobs.remove(sid & 0xFF);
	}

	/**
	 * DATA packets of content, as a device or the app sends a blob.
	 */
	public static ArrayList<byte[]> toPackets(byte[] content, byte oid, byte sid, boolean hasMore) {
		ArrayList<byte[]> packets = new ArrayList<byte[]>();
		int flags = hasMore ? FLAG_MORE_BLOBS : 0;
		int first = Math.min(content.length, FIRST_PAYLOAD);
		byte[] head = new byte[5 + first];
		head[0] = (byte) (TYPE_DATA | FLAG_FIRST | flags);
		head[1] = sid;
		head[2] = oid;
		head[3] = (byte) content.length;
		head[4] = (byte) (content.length >> 8);
		System.arraycopy(content, 0, head, 5, first);
		packets.add(head);
		for (int pos = first; pos < content.length; pos += NEXT_PAYLOAD) {
			int n = Math.min(NEXT_PAYLOAD, content.length - pos);
			byte[] p = new byte[2 + n];
			p[0] = (byte) (TYPE_DATA | flags);
			p[1] = sid;
			System.arraycopy(content, pos, p, 2, n);
			packets.add(p);
		}
		return packets;
	}

	public static String getErrorDesc(byte errorcode) {
		switch (errorcode) {
			case 1:
				return "(busy)";
			case 2:
				return "(unknown oid)";
			case 3:
				return "(bad content)";
			case 4:
				return "(bad frame)";
			case 5:
				return "(not allowed now)";
			default:
				return "(error " + (errorcode & 0xFF) + ")";
		}
	}

	/**
	 * A message being posted, sent one window at a time.
	 */
	public static class Blob {
		private final byte[] content;
		private final byte oid;
		private final byte sid;
		private final boolean hasMore;
		private final ArrayList<byte[]> packets;
		private int next;

		Blob(byte[] content, byte oid, byte sid, boolean hasMore) {
			this.content = content;
			this.oid = oid;
			this.sid = sid;
			this.hasMore = hasMore;
			this.packets = toPackets(content, oid, sid, hasMore);
		}

		/**
		 * The next window of packets (at most 16); empty once all were handed out.
		 */
		public synchronized ArrayList<byte[]> getBlobList() {
			ArrayList<byte[]> window = new ArrayList<byte[]>();
			while (next < packets.size() && window.size() < WINDOW) {
				window.add(packets.get(next++));
			}
			return window;
		}

		public synchronized boolean hasNextWindow() {
			return next < packets.size();
		}

		public synchronized int getSentCount() {
			return next;
		}

		public int getPacketCount() {
			return packets.size();
		}

		public byte[] getContent() {
			return content;
		}

		public byte getOid() {
			return oid;
		}

		public byte getSid() {
			return sid;
		}

		public boolean hasMore() {
			return hasMore;
		}
	}
}
