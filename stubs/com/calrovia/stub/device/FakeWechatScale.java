/*
 * Stand-in for a weight scale that speaks the WeChat device protocol (a device that is not here),
 * on top of FakeGattPeripheral. On service FEE7 it indicates on FEC8 and takes writes on FEC7;
 * frames are an 8-byte head (0xFE 0x01, length, command, sequence, big-endian) and a protobuf
 * body. Once the app enables indications the scale asks for auth (0x2711), then init (0x2713),
 * then sends the measurement it was given (0x2712, manufacturer data C7: weight x 100, time from
 * the app's init response, impedance) and keeps the user info the app sends back with its reply.
 */
package com.calrovia.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FakeWechatScale extends FakeGattPeripheral {

	static final UUID SERVICE = uuid16("FEE7");
	static final UUID WRITE = uuid16("FEC7");
	static final UUID INDICATE = uuid16("FEC8");
	static final UUID READ = uuid16("FEC9");

	private volatile double weightKg = 60.0;
	private volatile int impedance = 500;
	private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
	private int expected;

	private volatile boolean authorized;
	private volatile long appTime;
	private volatile byte[] measurement;
	private volatile byte[] userInfoReply;

	public FakeWechatScale(String mac, String name) {
		super(mac, name);
	}

	public void setMeasurement(double weightKg, int impedance) {
		this.weightKg = weightKg;
		this.impedance = impedance;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	/** The manufacturer data of the measurement sent, null before. */
	public byte[] getMeasurement() {
		return measurement;
	}

	/** The manufacturer data the app replied to the measurement with, null before. */
	public byte[] getUserInfoReply() {
		return userInfoReply;
	}

	public double getReplyWeightKg() {
		return u16(userInfoReply, 1) / 100.0;
	}

	public int getReplyHeightCm() {
		return u16(userInfoReply, 3);
	}

	public int getReplyWeekTargetSteps() {
		byte[] b = userInfoReply;
		return ((b[5] & 0xFF) << 24) | ((b[6] & 0xFF) << 16) | ((b[7] & 0xFF) << 8) | (b[8] & 0xFF);
	}

	private static int u16(byte[] b, int off) {
		return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
	}

	@Override
	protected List<BluetoothGattService> buildServices() {
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(writeCharacteristic(WRITE));
		s.addCharacteristic(notifyCharacteristic(INDICATE, true));
		s.addCharacteristic(new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ));
		List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
		list.add(s);
		return list;
	}

	@Override
	protected UUID advertisedService() {
		return SERVICE;
	}

	@Override
	protected void onNotificationsChanged(UUID characteristic, boolean enabled) {
		if (INDICATE.equals(characteristic) && enabled) {
			sendFrame(0x2711, 1, body(bytesField(2, macBytes()), uintField(3, 0x010004)));
		}
	}

	@Override
	protected void onDisconnected() {
		incoming.reset();
		authorized = false;
	}

	@Override
	protected void onWrite(UUID characteristic, byte[] v) {
		if (!WRITE.equals(characteristic) || v.length == 0) {
			return;
		}
		if (incoming.size() == 0) {
			if (v.length < 4 || (v[0] & 0xFF) != 0xFE) {
				return;
			}
			expected = ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
		}
		incoming.write(v, 0, v.length);
		if (incoming.size() < expected) {
			return;
		}
		byte[] frame = incoming.toByteArray();
		incoming.reset();
		int cmd = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
		byte[] bodyBytes = new byte[expected - 8];
		System.arraycopy(frame, 8, bodyBytes, 0, bodyBytes.length);
		try {
			handle(cmd, bodyBytes);
		} catch (IOException e) {
			throw new IllegalStateException("scale got a bad frame", e);
		}
	}

	private void handle(int cmd, byte[] body) throws IOException {
		if (errorCode(field(body, 1)) != 0) {
			return;
		}
		switch (cmd) {
			case 0x4E21:
				authorized = true;
				sendFrame(0x2713, 2, body(bytesField(2, new byte[]{1, 2, 3, 4})));
				break;
			case 0x4E23: {
				byte[] time = field(body, 4);
				appTime = time == null ? 0 : CodedInputStream.newInstance(time).readUInt32() & 0xFFFFFFFFL;
				int w = (int) Math.round(weightKg * 100);
				byte[] m = new byte[]{(byte) 0xC7, (byte) (w >> 8), (byte) w, (byte) (appTime >> 24), (byte) (appTime >> 16),
						(byte) (appTime >> 8), (byte) appTime, (byte) (impedance >> 8), (byte) impedance};
				measurement = m;
				sendFrame(0x2712, 3, body(bytesField(2, m), uintField(3, 10001)));
				break;
			}
			case 0x4E22:
				userInfoReply = field(body, 2);
				break;
			default:
				break;
		}
	}

	/** Field number n of a message: the bytes of a length-delimited field, the varint's encoding otherwise. */
	private static byte[] field(byte[] message, int n) throws IOException {
		CodedInputStream in = CodedInputStream.newInstance(message);
		while (true) {
			int tag = in.readTag();
			if (tag == 0) {
				return null;
			}
			if (WireFormat.getTagFieldNumber(tag) == n) {
				if (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
					return in.readBytes().toByteArray();
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				CodedOutputStream cos = CodedOutputStream.newInstance(out);
				cos.writeUInt64NoTag(in.readUInt64());
				cos.flush();
				return out.toByteArray();
			}
			in.skipField(tag);
		}
	}

	private static int errorCode(byte[] baseResponse) throws IOException {
		if (baseResponse == null) {
			return -1;
		}
		byte[] code = field(baseResponse, 1);
		return code == null ? 0 : (int) CodedInputStream.newInstance(code).readUInt64();
	}

	private byte[] macBytes() {
		String[] parts = mac.split(":");
		byte[] b = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	private static byte[] bytesField(int n, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CodedOutputStream cos = CodedOutputStream.newInstance(out);
		try {
			cos.writeBytes(n, ByteString.copyFrom(value));
			cos.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static byte[] uintField(int n, int value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CodedOutputStream cos = CodedOutputStream.newInstance(out);
		try {
			cos.writeUInt32(n, value);
			cos.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A request body: an empty base request (field 1), then the given fields. */
	private static byte[] body(byte[]... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] base = bytesField(1, new byte[0]);
		out.write(base, 0, base.length);
		for (byte[] f : fields) {
			out.write(f, 0, f.length);
		}
		return out.toByteArray();
	}

	private void sendFrame(int cmd, int seq, byte[] body) {
		int len = 8 + body.length;
		byte[] frame = new byte[len];
		frame[0] = (byte) 0xFE;
		frame[1] = 0x01;
		frame[2] = (byte) (len >> 8);
		frame[3] = (byte) len;
		frame[4] = (byte) (cmd >> 8);
		frame[5] = (byte) cmd;
		frame[6] = (byte) (seq >> 8);
		frame[7] = (byte) seq;
		System.arraycopy(body, 0, frame, 8, body.length);
		for (int pos = 0; pos < len; pos += 20) {
			int n = Math.min(20, len - pos);
			byte[] p = new byte[n];
			System.arraycopy(frame, pos, p, 0, n);
			notifyApp(SERVICE, INDICATE, p);
		}
	}
}
