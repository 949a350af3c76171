/*
 * Stand-in for the A6 ECG band (a device that is not here), on top of FakeGattPeripheral. It
 * speaks the band's link protocol on service A600 (request A620/A623, post A621/A624, push
 * A622/A625; frames as documented in com.calrovia.ble.protocol.LSA6Command) with the band's
 * protobuf messages, and answers from the data a test gives it: battery voltage and level,
 * firmware version, the day's steps, stored ECG records, the samples of a real-time ECG
 * measurement. Requests for other objects (sport, sleep and history records) are refused with
 * error 2 (unknown object). It keeps what the app sets: the device id given at pairing, the bond,
 * its clock, the ECG switch, the settings (message reminder 42 to time format 48, each kept as
 * sent), and the firmware files the app sends (head 76, blocks 77, block checks 79, each answered
 * by a push of the same oid).
 */
package com.calrovia.stub.device;

import android.bluetooth.BluetoothGattService;

import com.calrovia.ble.protobuf.bean.LSHLogin;
import com.calrovia.ble.protobuf.bean.LSHOTA;
import com.calrovia.ble.protobuf.bean.LSHSetting;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FakeA6Band extends FakeGattPeripheral {

	static final UUID SERVICE = uuid16("A600");
	static final UUID REQUEST_NOTIFY = uuid16("A620");
	static final UUID POST_NOTIFY = uuid16("A621");
	static final UUID PUSH_NOTIFY = uuid16("A622");
	static final UUID REQUEST_WRITE = uuid16("A623");
	static final UUID POST_WRITE = uuid16("A624");
	static final UUID PUSH_WRITE = uuid16("A625");

	private static final int GET = 0x10;
	private static final int DATA = 0x20;
	private static final int ACK = 0x30;
	private static final int ERROR = 0x40;
	private static final int FIRST = 0x01;
	private static final int WINDOW = 16;
	private static final int ERR_UNKNOWN_OID = 2;
	private static final int ERR_BAD_CONTENT = 3;
	private static final int SAMPLES_PER_CHUNK = 100;
	/** Below this battery level (not charging) the band takes no firmware. */
	private static final int OTA_MIN_BATTERY = 30;

	/** A stored ECG record. */
	public static class EcgRecord {
		final long startUtc;
		final int heart;
		final int hrv;
		final int heartAge;
		final int hz;
		final List<Integer> samples;

		public EcgRecord(long startUtc, int heart, int hrv, int heartAge, int hz, List<Integer> samples) {
			this.startUtc = startUtc;
			this.heart = heart;
			this.hrv = hrv;
			this.heartAge = heartAge;
			this.hz = hz;
			this.samples = new ArrayList<Integer>(samples);
		}

		long stopUtc() {
			return startUtc + samples.size() / hz;
		}
	}

	// data given by the test
	private volatile String firmwareVersion = "A6-1.0.0";
	private volatile int voltageMv = 3900;
	private volatile int batteryLevel = 80;
	private volatile boolean charging;
	private final List<EcgRecord> records = Collections.synchronizedList(new ArrayList<EcgRecord>());
	private volatile List<Integer> realtimeSamples = new ArrayList<Integer>();
	private volatile int realtimeHz = 250;
	private volatile int realtimeHeart = 70;
	private volatile int steps;
	private volatile int calories;
	private volatile int distance;
	private volatile int heartRate;
	private volatile long ephemerisUtc;

	// what the app set
	private volatile String deviceId;
	private volatile boolean bonded;
	private volatile long clockOffset;
	private volatile int timeZoneMinutes;
	private volatile boolean clockSet;
	private volatile boolean ecgOn;
	private volatile int lastEcgResult = -1;
	private final Map<Integer, byte[]> firmware = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
	private final Map<Integer, byte[]> settings = Collections.synchronizedMap(new HashMap<Integer, byte[]>());

	// the file being received: its head, the bytes checked so far, the block not yet checked
	private LSHOTA.LSHTxHeadParam otaHead;
	private final ByteArrayOutputStream otaFile = new ByteArrayOutputStream();
	private byte[] otaBlock;
	private byte[] otaReply;
	private volatile LSHSetting.LSHUserInfo userInfo;

	// link state, touched on the device's thread only
	private final Map<Integer, Incoming> incoming = new HashMap<Integer, Incoming>();
	private final Channel requestChannel = new Channel(REQUEST_NOTIFY);
	private final Channel pushChannel = new Channel(PUSH_NOTIFY);
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private int pushSid = 0;

	public FakeA6Band(String mac, String name) {
		super(mac, name);
	}

	// ---------------------------------------------------------------- test data

	public void setBattery(int voltageMv, int level, boolean charging) {
		this.voltageMv = voltageMv;
		this.batteryLevel = level;
		this.charging = charging;
	}

	public void setFirmwareVersion(String version) {
		this.firmwareVersion = version;
	}

	/** Today's activity the band counted. */
	public void setActivity(int steps, int calories, int distance, int heartRate) {
		this.steps = steps;
		this.calories = calories;
		this.distance = distance;
		this.heartRate = heartRate;
	}

	/** When the band's GPS ephemeris was loaded, 0 for never. */
	public void setEphemerisUtc(long utc) {
		this.ephemerisUtc = utc;
	}

	public void addEcgRecord(EcgRecord record) {
		records.add(record);
	}

	public void setRealtimeEcg(List<Integer> samples, int hz, int heart) {
		this.realtimeSamples = new ArrayList<Integer>(samples);
		this.realtimeHz = hz;
		this.realtimeHeart = heart;
	}

	/** The band as a former pairing left it: bonded, with the device id it was given. */
	public void setBonded(String deviceId) {
		this.deviceId = deviceId;
		this.bonded = true;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isBonded() {
		return bonded;
	}

	public boolean isClockSet() {
		return clockSet;
	}

	/** The band's time, seconds since 1970. */
	public long getClockUtc() {
		return System.currentTimeMillis() / 1000L + clockOffset;
	}

	public int getTimeZoneMinutes() {
		return timeZoneMinutes;
	}

	public boolean isEcgOn() {
		return ecgOn;
	}

	public int getLastEcgResult() {
		return lastEcgResult;
	}

	/** The wearer's profile the app last wrote (command 41), null if none. */
	public LSHSetting.LSHUserInfo getUserInfo() {
		return userInfo;
	}

	/** The content of the setting post (oids 42-48) the app last wrote, null if none. */
	public byte[] getSetting(int oid) {
		return settings.get(oid);
	}

	public int getStoredRecordCount() {
		return records.size();
	}

	/** The whole firmware file of this MCU the band took and checked, null before. */
	public byte[] getFirmware(int mcu) {
		return firmware.get(mcu);
	}

	/** Requests the band took, as "get oid" / "post oid". */
	public List<String> getLog() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	// ---------------------------------------------------------------- GATT

	@Override
	protected List<BluetoothGattService> buildServices() {
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(notifyCharacteristic(REQUEST_NOTIFY, false));
		s.addCharacteristic(notifyCharacteristic(POST_NOTIFY, false));
		s.addCharacteristic(notifyCharacteristic(PUSH_NOTIFY, false));
		s.addCharacteristic(writeCharacteristic(REQUEST_WRITE));
		s.addCharacteristic(writeCharacteristic(POST_WRITE));
		s.addCharacteristic(writeCharacteristic(PUSH_WRITE));
		List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
		list.add(s);
		return list;
	}

	@Override
	protected UUID advertisedService() {
		return SERVICE;
	}

	@Override
	protected void onDisconnected() {
		incoming.clear();
		requestChannel.reset();
		pushChannel.reset();
		ecgOn = false;
	}

	@Override
	protected void onWrite(UUID characteristic, byte[] v) {
		if (v.length < 2) {
			return;
		}
		int type = v[0] & 0xF0;
		if (REQUEST_WRITE.equals(characteristic)) {
			if (type == GET && v.length >= 4) {
				int len = Math.min(v[3] & 0xFF, v.length - 4);
				byte[] content = new byte[len];
				System.arraycopy(v, 4, content, 0, len);
				handleGet(v[2], v[1], content);
			} else if (type == ACK) {
				requestChannel.onAck(v);
			}
		} else if (POST_WRITE.equals(characteristic) && type == DATA) {
			receivePostPacket(v);
		} else if (PUSH_WRITE.equals(characteristic) && type == ACK) {
			pushChannel.onAck(v);
		}
	}

	private void receivePostPacket(byte[] v) {
		int sid = v[1] & 0xFF;
		Incoming in;
		if ((v[0] & FIRST) != 0) {
			in = new Incoming(v[2], (v[3] & 0xFF) | ((v[4] & 0xFF) << 8));
			incoming.put(sid, in);
			in.buffer.write(v, 5, v.length - 5);
		} else {
			in = incoming.get(sid);
			if (in == null) {
				return;
			}
			in.buffer.write(v, 2, v.length - 2);
		}
		in.count++;
		boolean complete = in.buffer.size() >= in.length;
		if (!complete) {
			if (in.count % WINDOW == 0) {
				notifyApp(SERVICE, POST_NOTIFY, new byte[]{(byte) ACK, v[1], in.oid, (byte) in.count, (byte) (in.count >> 8), 0});
			}
			return;
		}
		incoming.remove(sid);
		byte[] all = in.buffer.toByteArray();
		byte[] content = new byte[in.length];
		System.arraycopy(all, 0, content, 0, in.length);
		int error = handlePost(in.oid, content);
		if (error != 0) {
			notifyApp(SERVICE, POST_NOTIFY, new byte[]{(byte) ERROR, v[1], in.oid, (byte) error});
			return;
		}
		notifyApp(SERVICE, POST_NOTIFY, new byte[]{(byte) ACK, v[1], in.oid, (byte) in.count, (byte) (in.count >> 8), 0});
		afterPost(in.oid);
	}

	// ---------------------------------------------------------------- requests

	private void handleGet(byte oid, byte sid, byte[] content) {
		log.add("get " + oid);
		switch (oid) {
			case 12:
				requestChannel.send(oid, sid, LSHSportRec.LSHDeviceInfo.newBuilder()
						.setStatus(charging ? LSHSportRec.LSHDeviceInfo.Status.Charging : LSHSportRec.LSHDeviceInfo.Status.Normal)
						.setBatteryVal(batteryLevel).setVoltage(voltageMv).setFirmwareVersion(firmwareVersion).build().toByteArray());
				break;
			case 10:
				requestChannel.send(oid, sid, LSHSportRec.LSHRTRecord.newBuilder().setUtc((int) getClockUtc()).setStep(steps)
						.setCalorie(calories).setDistance(distance).setHeartRate(heartRate).build().toByteArray());
				break;
			case 35:
				sendStoredEcg(oid, sid);
				break;
			case 75:
				requestChannel.send(oid, sid, LSHOTA.LSHQueryDeviceData.newBuilder()
						.addVerInfo(LSHOTA.DeviceVer.newBuilder().setMcu(LSHOTA.MCU_TYPE.Main).setVersion(firmwareVersion))
						.addVerInfo(LSHOTA.DeviceVer.newBuilder().setMcu(LSHOTA.MCU_TYPE.Ephemeris).setUtc((int) ephemerisUtc))
						.build().toByteArray());
				break;
			default:
				notifyApp(SERVICE, REQUEST_NOTIFY, new byte[]{(byte) ERROR, sid, oid, ERR_UNKNOWN_OID});
				break;
		}
	}

	/** Answers the count, then pushes each record: its summary, then its sample chunks. */
	private void sendStoredEcg(byte oid, byte sid) {
		List<EcgRecord> toSend;
		synchronized (records) {
			toSend = new ArrayList<EcgRecord>(records);
		}
		requestChannel.send(oid, sid, LSHSportRec.LSHEcgRequestResult.newBuilder().setCount(toSend.size()).build().toByteArray());
		for (final EcgRecord r : toSend) {
			push((byte) 36, LSHSportRec.LSHEcgSummary.newBuilder().setStartUtc((int) r.startUtc).setStopUtc((int) r.stopUtc())
					.setHeart(r.heart).setHrv(r.hrv).setHeartAge(r.heartAge).setHz(r.hz).setSize(r.samples.size()).build()
					.toByteArray(), null);
			int chunks = (r.samples.size() + SAMPLES_PER_CHUNK - 1) / SAMPLES_PER_CHUNK;
			for (int i = 0; i < chunks; i++) {
				LSHSportRec.LSHEcgDetail.Builder d = LSHSportRec.LSHEcgDetail.newBuilder().setId((int) r.startUtc)
						.setUtc((int) r.startUtc).setRemainCount(chunks - 1 - i).setHeart(r.heart).setHz(r.hz);
				for (int k = i * SAMPLES_PER_CHUNK; k < Math.min(r.samples.size(), (i + 1) * SAMPLES_PER_CHUNK); k++) {
					d.addPoints(r.samples.get(k));
				}
				// A record leaves the band once its last chunk was taken.
				Runnable onTaken = i == chunks - 1 ? new Runnable() {
					@Override
					public void run() {
						records.remove(r);
					}
				} : null;
				push((byte) 37, d.build().toByteArray(), onTaken);
			}
		}
	}

	private int handlePost(byte oid, byte[] content) {
		log.add("post " + oid);
		try {
			switch (oid) {
				case 2:
					deviceId = new String(content, Charset.forName("UTF-8"));
					return 0;
				case 5: {
					LSHLogin.LSHBondStatus s = LSHLogin.LSHBondStatus.parseFrom(content);
					if (s.getStatus() == LSHLogin.LSHBondStatus.LSHStatus.Remove) {
						bonded = false;
						deviceId = null;
						return 0;
					}
					if (s.getStatus() == LSHLogin.LSHBondStatus.LSHStatus.Bond) {
						bonded = true;
					}
					if (s.getUtc() == 0) {
						return ERR_BAD_CONTENT;
					}
					clockOffset = (s.getUtc() & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000L;
					timeZoneMinutes = s.getTimeZone();
					clockSet = true;
					return 0;
				}
				case 51:
					ecgOn = LSHSetting.LSHEcgSwitch.parseFrom(content).getOnOff() == LSHSetting.LSHEcgSwitch.SwitchMode.On;
					return 0;
				case 14:
					lastEcgResult = LSHSportRec.LSHEcgResult.parseFrom(content).getResultValue();
					return 0;
				case 41:
					userInfo = LSHSetting.LSHUserInfo.parseFrom(content);
					return 0;
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
					settings.put((int) oid, content);
					return 0;
				case 70:
				case 0x48:
					return 0;
				case 76:
					otaReply = otaHead(LSHOTA.LSHTxHeadParam.parseFrom(content)).toByteArray();
					return 0;
				case 77:
					otaBlock = content;
					return 0;
				case 79:
					otaReply = otaCheck(LSHOTA.LSHTxBlockCheckParam.parseFrom(content)).toByteArray();
					return 0;
				default:
					return ERR_UNKNOWN_OID;
			}
		} catch (InvalidProtocolBufferException e) {
			return ERR_BAD_CONTENT;
		}
	}

	/**
	 * A file head: refused at low battery; the file the band holds in part or whole goes on from
	 * the bytes held, any other file starts anew.
	 */
	private LSHOTA.LSHTxHeadAck otaHead(LSHOTA.LSHTxHeadParam head) {
		LSHOTA.LSHTxHeadAck.Builder ack = LSHOTA.LSHTxHeadAck.newBuilder();
		if (!charging && batteryLevel < OTA_MIN_BATTERY) {
			return ack.setResult(LSHOTA.LSHTxHeadAck.Result.LowBattery).build();
		}
		byte[] held = firmware.get(head.getMcuValue());
		if (held != null && held.length == head.getSize() && crc(held) == head.getCrc()) {
			return ack.setOffsetAddr(held.length).build();
		}
		if (otaHead == null || otaHead.getMcuValue() != head.getMcuValue() || otaHead.getSize() != head.getSize()
				|| otaHead.getCrc() != head.getCrc()) {
			otaHead = head;
			otaFile.reset();
		}
		otaBlock = null;
		return ack.setOffsetAddr(otaFile.size()).build();
	}

	/** A block check: a good block is kept; the last one completes the file if its CRC holds. */
	private LSHOTA.LSHTxBlockCheckAck otaCheck(LSHOTA.LSHTxBlockCheckParam check) {
		LSHOTA.LSHTxBlockCheckAck.Builder ack = LSHOTA.LSHTxBlockCheckAck.newBuilder();
		byte[] block = otaBlock;
		otaBlock = null;
		if (otaHead == null || block == null || block.length != check.getBlockSize() || crc(block) != check.getCrc()
				|| otaFile.size() + block.length > otaHead.getSize()) {
			return ack.setAck(LSHOTA.LSHTxBlockCheckAck.BlockCheckAck.BlockFaileRetransmit).setOffsetAddr(otaFile.size()).build();
		}
		otaFile.write(block, 0, block.length);
		if (otaFile.size() < otaHead.getSize()) {
			return ack.setAck(LSHOTA.LSHTxBlockCheckAck.BlockCheckAck.BlockSuccess).setOffsetAddr(otaFile.size()).build();
		}
		byte[] file = otaFile.toByteArray();
		otaFile.reset();
		LSHOTA.LSHTxHeadParam head = otaHead;
		otaHead = null;
		if (crc(file) != head.getCrc()) {
			return ack.setAck(LSHOTA.LSHTxBlockCheckAck.BlockCheckAck.BinCrcFail).build();
		}
		firmware.put(head.getMcuValue(), file);
		return ack.setAck(LSHOTA.LSHTxBlockCheckAck.BlockCheckAck.BinCrcSuccess).setOffsetAddr(file.length).build();
	}

	private static int crc(byte[] data) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(data, 0, data.length);
		return (int) crc.getValue();
	}

	private void afterPost(byte oid) {
		byte[] reply = otaReply;
		if (reply != null) {
			otaReply = null;
			push(oid, reply, null);
			return;
		}
		if (oid != 51) {
			return;
		}
		if (ecgOn) {
			startRealtime();
		} else {
			pushChannel.dropPending((byte) 53);
		}
	}

	/**
	 * With a wearer (samples given): status "started" (2), "measuring" (0), then the samples in
	 * chunks stamped with the band's clock. Without one the band stays silent.
	 */
	private void startRealtime() {
		List<Integer> samples = realtimeSamples;
		if (samples.isEmpty()) {
			return;
		}
		long session = getClockUtc();
		push((byte) 52, LSHSportRec.LSHEcgStatus.newBuilder().setStatus(2).build().toByteArray(), null);
		push((byte) 52, LSHSportRec.LSHEcgStatus.newBuilder().setStatus(0).build().toByteArray(), null);
		int chunk = realtimeHz;
		int chunks = (samples.size() + chunk - 1) / chunk;
		for (int i = 0; i < chunks; i++) {
			LSHSportRec.LSHEcgDetail.Builder d = LSHSportRec.LSHEcgDetail.newBuilder().setId((int) session)
					.setUtc((int) (session + i)).setRemainCount(chunks - 1 - i).setHeart(realtimeHeart).setHz(realtimeHz);
			for (int k = i * chunk; k < Math.min(samples.size(), (i + 1) * chunk); k++) {
				d.addPoints(samples.get(k));
			}
			push((byte) 53, d.build().toByteArray(), null);
		}
	}

	private void push(byte oid, byte[] content, Runnable onTaken) {
		pushSid = pushSid % 0x7F + 1;
		pushChannel.send(oid, (byte) pushSid, content, onTaken);
	}

	// ---------------------------------------------------------------- link

	private static class Incoming {
		final byte oid;
		final int length;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int count;

		Incoming(byte oid, int length) {
			this.oid = oid;
			this.length = length;
		}
	}

	private static class Outgoing {
		final byte oid;
		final byte sid;
		final List<byte[]> packets = new ArrayList<byte[]>();
		final Runnable onTaken;
		int sent;

		Outgoing(byte oid, byte sid, byte[] content, Runnable onTaken) {
			this.oid = oid;
			this.sid = sid;
			this.onTaken = onTaken;
			int first = Math.min(15, content.length);
			byte[] head = new byte[5 + first];
			head[0] = (byte) (DATA | FIRST);
			head[1] = sid;
			head[2] = oid;
			head[3] = (byte) content.length;
			head[4] = (byte) (content.length >> 8);
			System.arraycopy(content, 0, head, 5, first);
			packets.add(head);
			for (int pos = first; pos < content.length; pos += 18) {
				int n = Math.min(18, content.length - pos);
				byte[] p = new byte[2 + n];
				p[0] = (byte) DATA;
				p[1] = sid;
				System.arraycopy(content, pos, p, 2, n);
				packets.add(p);
			}
		}
	}

	/** Blobs the band sends on one notify characteristic, one at a time, a window per ack. */
	private final class Channel {
		private final UUID characteristic;
		private final LinkedList<Outgoing> queue = new LinkedList<Outgoing>();

		Channel(UUID characteristic) {
			this.characteristic = characteristic;
		}

		void send(byte oid, byte sid, byte[] content) {
			send(oid, sid, content, null);
		}

		void send(byte oid, byte sid, byte[] content, Runnable onTaken) {
			queue.add(new Outgoing(oid, sid, content, onTaken));
			if (queue.size() == 1) {
				sendWindow(queue.peek());
			}
		}

		private void sendWindow(Outgoing o) {
			int end = Math.min(o.packets.size(), o.sent + WINDOW);
			for (; o.sent < end; o.sent++) {
				notifyApp(SERVICE, characteristic, o.packets.get(o.sent));
			}
		}

		void onAck(byte[] v) {
			Outgoing o = queue.peek();
			if (o == null || v.length < 6 || v[1] != o.sid) {
				return;
			}
			int received = (v[3] & 0xFF) | ((v[4] & 0xFF) << 8);
			if (received < o.packets.size()) {
				sendWindow(o);
				return;
			}
			queue.poll();
			if (o.onTaken != null) {
				o.onTaken.run();
			}
			if (!queue.isEmpty()) {
				sendWindow(queue.peek());
			}
		}

		/** Drops queued blobs of oid that have not started. */
		void dropPending(byte oid) {
			Iterator<Outgoing> it = queue.iterator();
			if (it.hasNext()) {
				it.next();
			}
			while (it.hasNext()) {
				if (it.next().oid == oid) {
					it.remove();
				}
			}
		}

		void reset() {
			queue.clear();
		}
	}
}
