package com.calrovia.ble.protocol.protobuf;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.tools.HexUtil;
import com.calrovia.ble.tools.PLogUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat device protocol: frames of an 8-byte head (0xFE, 0x01, length, command, sequence; all
 * big-endian) and a protobuf body.
 * <ul>
 * <li>device: 0x2711 auth request, 0x2712 send-data request (field 2: manufacturer data), 0x2713
 * init request</li>
 * <li>app: 0x4E21 auth response, 0x4E22 send-data response (field 2: manufacturer data), 0x4E23
 * init response (fields 2, 3: user id; 4: time)</li>
 * </ul>
 * Each response's field 1 is a base response whose field 1 is the error code (0 = ok). The first
 * byte of manufacturer data is its command id (C7, C9, CA, CE). Frames are written 20 bytes at a
 * time; the methods here give those packets as hex text.
 */
public class ProtobufManager {

	public static final int CMD_AUTH_REQ = 0x2711;
	public static final int CMD_SEND_DATA_REQ = 0x2712;
	public static final int CMD_INIT_REQ = 0x2713;
	public static final int CMD_AUTH_RESP = 0x4E21;
	public static final int CMD_SEND_DATA_RESP = 0x4E22;
	public static final int CMD_INIT_RESP = 0x4E23;
	private static final int PACKET_SIZE = 20;

	public static List<String> getAuthResp(String seq) {
		return frame(CMD_AUTH_RESP, seq, baseResponse(0), null);
	}

	public static List<String> getInitResp(String seq) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			CodedOutputStream cos = CodedOutputStream.newInstance(out);
			cos.writeByteArray(1, baseResponse(0));
			cos.writeUInt32(2, 0);
			cos.writeUInt32(3, 0);
			cos.writeUInt32(4, (int) (System.currentTimeMillis() / 1000L));
			cos.flush();
			return packets(CMD_INIT_RESP, seq, out.toByteArray());
		} catch (IOException e) {
			PLogUtil.e("failed to build init response: " + e.getMessage());
			return null;
		}
	}

	/**
	 * A send-data response carrying content (hex text) as manufacturer data; success false sets
	 * error code -1.
	 */
	public static List<String> getManufactureResp(String seq, boolean success, String content) {
		byte[] data = HexUtil.decodeHex(content == null ? "" : content);
		return frame(CMD_SEND_DATA_RESP, seq, baseResponse(success ? 0 : -1), data);
	}

	/**
	 * Manufacturer data (field 2) of a send-data request body, as hex text; null when the body is
	 * not a valid message or has none.
	 */
	public static String getData(byte[] body) {
		try {
			CodedInputStream in = CodedInputStream.newInstance(body);
			while (true) {
				int tag = in.readTag();
				if (tag == 0) {
					return null;
				}
				if (WireFormat.getTagFieldNumber(tag) == 2 && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
					return HexUtil.encodeHexStr(in.readBytes().toByteArray());
				}
				if (!in.skipField(tag)) {
					return null;
				}
			}
		} catch (IOException e) {
			PLogUtil.e("bad wechat data body: " + e.getMessage());
			return null;
		}
	}

	public static PacketProfile getProtobufCommandID(String cmdId) {
		if (cmdId == null) {
			return PacketProfile.UNKNOWN;
		}
		String id = cmdId.toUpperCase();
		if ("C7".equals(id)) {
			return PacketProfile.PEDOMETER_DATA_C7;
		} else if ("C9".equals(id)) {
			return PacketProfile.PEDOMETER_DATA_C9;
		} else if ("CA".equals(id)) {
			return PacketProfile.PEDOMETER_DATA_CA;
		} else if ("CE".equals(id)) {
			return PacketProfile.WEIGHT_SCALE_DATA_CE;
		}
		return PacketProfile.UNKNOWN;
	}

	/**
	 * Measurement packets that are confirmed without further content.
	 */
	public static boolean isWechatProtocolDataPacket(PacketProfile type) {
		return type == PacketProfile.PEDOMETER_DATA_C9 || type == PacketProfile.PEDOMETER_DATA_CA
				|| type == PacketProfile.WEIGHT_SCALE_DATA_CE;
	}

	/**
	 * User-info reply content: command id, weight (kg x 100, 2 bytes), height (cm, 2 bytes), weekly
	 * step target (4 bytes), reserved byte; big-endian hex text.
	 */
	public static String getDetailContent(String cmdId, double weight, double height, int weekTargetSteps, int reserved) {
		int w = (int) Math.round(weight * 100);
		int h = (int) Math.round(height);
		byte[] b = new byte[10];
		b[0] = (byte) Integer.parseInt(cmdId, 16);
		b[1] = (byte) (w >> 8);
		b[2] = (byte) w;
		b[3] = (byte) (h >> 8);
		b[4] = (byte) h;
		b[5] = (byte) (weekTargetSteps >> 24);
		b[6] = (byte) (weekTargetSteps >> 16);
		b[7] = (byte) (weekTargetSteps >> 8);
		b[8] = (byte) weekTargetSteps;
		b[9] = (byte) reserved;
		return HexUtil.encodeHexStr(b);
	}

	private static byte[] baseResponse(int errCode) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			CodedOutputStream cos = CodedOutputStream.newInstance(out);
			cos.writeInt32(1, errCode);
			cos.flush();
			return out.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	private static List<String> frame(int cmd, String seq, byte[] baseResponse, byte[] data) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			CodedOutputStream cos = CodedOutputStream.newInstance(out);
			cos.writeByteArray(1, baseResponse);
			if (data != null) {
				cos.writeBytes(2, ByteString.copyFrom(data));
			}
			cos.flush();
			return packets(cmd, seq, out.toByteArray());
		} catch (IOException e) {
			PLogUtil.e("failed to build wechat frame: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Head and body cut into packets of 20 bytes; a sequence that is not 4 hex digits gives null.
	 */
	private static List<String> packets(int cmd, String seq, byte[] body) {
		byte[] seqBytes = HexUtil.decodeHex(seq);
		if (seqBytes == null || seqBytes.length != 2) {
			return null;
		}
		int len = 8 + body.length;
		byte[] frame = new byte[len];
		frame[0] = (byte) 0xFE;
		frame[1] = 0x01;
		frame[2] = (byte) (len >> 8);
		frame[3] = (byte) len;
		frame[4] = (byte) (cmd >> 8);
		frame[5] = (byte) cmd;
		frame[6] = seqBytes[0];
		frame[7] = seqBytes[1];
		System.arraycopy(body, 0, frame, 8, body.length);
		List<String> list = new ArrayList<String>();
		for (int pos = 0; pos < len; pos += PACKET_SIZE) {
			int n = Math.min(PACKET_SIZE, len - pos);
			byte[] p = new byte[n];
			System.arraycopy(frame, pos, p, 0, n);
			list.add(HexUtil.encodeHexStr(p));
		}
		return list;
	}
}
