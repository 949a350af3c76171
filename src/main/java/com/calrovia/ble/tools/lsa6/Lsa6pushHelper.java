package com.calrovia.ble.tools.lsa6;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.business.push.msg.BasePushMessage;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Notifications for the A6 band. The band first gets a short notice (oid 70: category, uid,
 * time); when its wearer opens it, the band asks for the details by uid (control point command 0)
 * and gets title and text (oid 0x48).
 */
public class Lsa6pushHelper {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int MAX_KEPT = 32;
	private static final int MAX_TEXT = 120;
	private static int nextUid = 1;
	private static final Map<Integer, BasePushMessage> sent = new LinkedHashMap<Integer, BasePushMessage>();

	/**
	 * Notice bytes: category, uid (4 bytes LE), utc (4 bytes LE). The message is kept for its
	 * detail request; only the latest 32 are kept. Null gives null.
	 */
	public static synchronized byte[] getCommand(BasePushMessage msg) {
		if (msg == null) {
			return null;
		}
		int uid = nextUid++;
		sent.put(uid, msg);
		if (sent.size() > MAX_KEPT) {
			sent.remove(sent.keySet().iterator().next());
		}
		byte[] out = new byte[9];
		out[0] = (byte) category(msg.getMessageType());
		putInt(out, 1, uid);
		putInt(out, 5, (int) msg.getUtc());
		return out;
	}

	/**
	 * Detail bytes of a kept notice: uid (4 bytes LE), title length, title, text (UTF-8, each cut
	 * to 120 bytes). An unknown uid gives the uid with empty title and text.
	 */
	public static synchronized byte[] getCommandDetail(int uid) {
		BasePushMessage msg = sent.get(uid);
		byte[] title = cut(msg == null ? null : msg.getTitle());
		byte[] text = cut(msg == null ? null : msg.getContent());
		byte[] out = new byte[5 + title.length + text.length];
		putInt(out, 0, uid);
		out[4] = (byte) title.length;
		System.arraycopy(title, 0, out, 5, title.length);
		System.arraycopy(text, 0, out, 5 + title.length, text.length);
		return out;
	}

	public static synchronized void clear() {
		sent.clear();
	}

	private static int category(MessageType type) {
		if (type == null) {
			return 0;
		}
		switch (type) {
			case INCOMING_CALL:
				return 1;
			case SMS:
				return 2;
			case EMAIL:
				return 3;
			case WECHAT:
			case QQ:
				return 4;
			default:
				return 0;
		}
	}

	private static byte[] cut(String s) {
		if (s == null) {
			return new byte[0];
		}
		byte[] b = s.getBytes(UTF8);
		if (b.length <= MAX_TEXT) {
			return b;
		}
		byte[] out = new byte[MAX_TEXT];
		System.arraycopy(b, 0, out, 0, MAX_TEXT);
		return out;
	}

	private static void putInt(byte[] out, int off, int v) {
		out[off] = (byte) v;
		out[off + 1] = (byte) (v >> 8);
		out[off + 2] = (byte) (v >> 16);
		out[off + 3] = (byte) (v >> 24);
	}
}
