/*
 * Drives LsBleManager and DeviceSendCentre under Robolectric against FakeA6Band and
 * FakeWechatScale devices, with one scenario per test. setUp turns on the shadow Bluetooth adapter
 * with its permissions, initialises the manager and starts the band advertising. Most tests then
 * go through connectBand, which adds the band as a measure device, starts the receive service and
 * waits both for the connected state and for the band's clock to be set. Asynchronous answers land
 * in blocking queues: Receiver collects receive-service callbacks and Result collects a single
 * request's outcome. Every wait is bounded by WAIT, so a missing answer fails the test instead of
 * hanging it.
 */
package com.calrovia.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.business.push.PushCentre;
import com.calrovia.ble.business.sync.DeviceSendCentre;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.tools.HexUtil;
import com.calrovia.stub.device.FakeA6Band;
import com.calrovia.stub.device.FakeWechatScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs against the band and scale stand-ins: search and pair, connect (time set),
 * battery, stored and real-time ECG, unbind, the scale's handshake and measurement, and the
 * failures a request ends in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LsBleManagerTest {

	/**
	 * connectBand and the pairing test both expect this address to come back from the band;
	 * bandInfo derives the broadcast ID from it by dropping the colons.
	 */
	private static final String BAND_MAC = "C1:A6:00:00:00:01";
	private static final String SCALE_MAC = "C1:FE:E7:00:00:02";
	/**
	 * Seconds for every queue poll. eventually multiplies it by 1000 to get its millisecond
	 * budget.
	 */
	private static final long WAIT = 10;

	private FakeA6Band band;
	private FakeWechatScale scale;
	/**
	 * JUnit 4 creates a new test-class instance per test method, so each test starts with empty
	 * receiver queues.
	 */
	private final Receiver receiver = new Receiver();
	private LsBleManager manager;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The grants and the enabled adapter are set up before initialize is called on the
		// manager.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		manager = LsBleManager.getInstance();
		manager.initialize(app);
		band = new FakeA6Band(BAND_MAC, "LS-A6");
		// Battery and firmware are set before advertise. batteryIsReadFromTheBand expects the 3850
		// back as 3.85, and the pairing test expects "A6-2.3.1" on the paired info.
		band.setBattery(3850, 76, true);
		band.setFirmwareVersion("A6-2.3.1");
		band.advertise();
	}

	@After
	public void tearDown() {
		// tearDown stops the receive service that connectBand or the scale test started and passes
		// null to setMeasureDevice. scale exists only in the scale test, hence the null check.
		manager.stopDataReceiveService();
		manager.setMeasureDevice(null);
		band.shutdown();
		if (scale != null) {
			scale.shutdown();
		}
	}

	@Test
	public void searchFindsTheBandAndPairingBindsIt() throws Exception {
		final BlockingQueue<LsDeviceInfo> found = new LinkedBlockingQueue<LsDeviceInfo>();
		assertTrue(manager.searchLsDevice(new SearchCallback() {
			@Override
			public void onSearchResults(LsDeviceInfo info) {
				found.add(info);
			}
		}, Collections.singletonList(DeviceType.LSA6), BroadcastType.ALL));
		LsDeviceInfo info = found.poll(WAIT, TimeUnit.SECONDS);
		assertNotNull("band not found", info);
		assertEquals(BAND_MAC, info.getMacAddress());
		assertEquals("LS-A6", info.getDeviceName());
		assertEquals(ProtocolType.LS_A6.toString(), info.getProtocolType());

		// Holds both OperationCommand values and Integer pair statuses in arrival order, so each
		// poll checks the next step of the pairing exchange.
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		assertTrue(manager.pairingWithDevice(info, new PairCallback() {
			@Override
			public void onDeviceOperationCommandUpdate(String mac, OperationCommand command, Object obj) {
				events.add(command);
			}

			@Override
			public void onPairResults(LsDeviceInfo lsDeviceInfo, int status) {
				events.add(status);
			}
		}));
		assertEquals(OperationCommand.CMD_DEVICE_ID, events.poll(WAIT, TimeUnit.SECONDS));
		// Answering CMD_DEVICE_ID by registering "dev-001" moves pairing on to CMD_PAIRED_CONFIRM;
		// the band has stored that id by then.
		assertTrue(manager.registeringDeviceID(BAND_MAC, "dev-001", DeviceRegisterState.NORMAL_UNREGISTER));
		assertEquals(OperationCommand.CMD_PAIRED_CONFIRM, events.poll(WAIT, TimeUnit.SECONDS));
		assertEquals("dev-001", band.getDeviceId());
		PairedConfirmInfo confirm = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
		confirm.setUserNumber(1);
		// Confirming with user number 1 returns 1 here, and the pair result then arrives with
		// status 0.
		assertEquals(1, manager.inputOperationCommand(BAND_MAC, OperationCommand.CMD_PAIRED_CONFIRM, confirm));
		assertEquals(0, events.poll(WAIT, TimeUnit.SECONDS));
		assertTrue(band.isBonded());
		// The firmware version appears on the same info object passed to pairingWithDevice, so
		// pairing fills it in from the band.
		assertEquals("A6-2.3.1", info.getFirmwareVersion());
	}

	@Test
	public void connectingWritesThePhoneTimeAndTimezoneSyncSetsTheZone() throws Exception {
		LsDeviceInfo info = connectBand();
		assertTrue(band.isClockSet());
		// The clock must lie within 2 seconds of the phone's UTC seconds, which allows for the
		// delay between the write and this check.
		assertTrue(Math.abs(band.getClockUtc() - System.currentTimeMillis() / 1000L) <= 2);

		TimeZone before = TimeZone.getDefault();
		// The default zone is process-wide, so it is restored in finally even if the sync fails.
		// The expected 330 is 5 * 60 + 30 minutes.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		try {
			Result<DeviceDataPackage> r = new Result<DeviceDataPackage>();
			DeviceSendCentre.getInstance().syncTimezone(info, r);
			r.awaitSuccess();
		} finally {
			TimeZone.setDefault(before);
		}
		assertEquals(330, band.getTimeZoneMinutes());
	}

	@Test
	public void dataSyncOfADeviceIsPausedByItsIdAndResumedByItsMac() throws Exception {
		connectBand();
		// The pause uses the device id that bandInfo sets, and the disconnection is reported
		// through the receiver.
		manager.disableDeviceDataSync(Collections.singletonList("dev-001"));
		assertEquals(DeviceConnectState.DISCONNECTED, receiver.awaitState());
		// the colon form CalroviaApplication passes when its first screen is created
		manager.enableDeviceDataSync(Collections.singletonList(BAND_MAC));
		assertEquals(DeviceConnectState.CONNECTED_SUCCESS, receiver.awaitState());
	}

	@Test
	public void batteryIsReadFromTheBand() throws Exception {
		connectBand();
		final BlockingQueue<float[]> values = new LinkedBlockingQueue<float[]>();
		manager.readDeviceVoltage(BAND_MAC, new OnDeviceReadListener() {
			@Override
			public void onDeviceVoltageValue(byte[] mac, int status, float voltage) {
				// mac is folded into 0 or 1 so that one float array carries all three values. The
				// test expects a non-null mac and status 1.
				values.add(new float[]{mac == null ? 0 : 1, status, voltage});
			}
		});
		float[] v = values.poll(WAIT, TimeUnit.SECONDS);
		assertNotNull(v);
		assertEquals(1f, v[0], 0f);
		assertEquals(1f, v[1], 0f);
		assertEquals(3.85f, v[2], 0.001f);
	}

	@Test
	public void storedEcgRecordsReachTheListenerAsSummaryAndChunks() throws Exception {
		// Different lengths and seeds keep the two records' samples distinct, so a mix-up between
		// records would fail the equality checks.
		List<Integer> first = samples(250, 1);
		List<Integer> second = samples(180, 7);
		band.addEcgRecord(new FakeA6Band.EcgRecord(1700000000L, 72, 45, 33, 250, first));
		band.addEcgRecord(new FakeA6Band.EcgRecord(1700000600L, 80, 38, 35, 250, second));
		LsDeviceInfo info = connectBand();

		Result<LSHSportRec.LSHEcgRequestResult> r = new Result<LSHSportRec.LSHEcgRequestResult>();
		DeviceSendCentre.getInstance().getEcg(info, r);
		// The count equals the two records added before connecting.
		assertEquals(2, r.awaitSuccess().getCount());

		for (List<Integer> expected : new List[]{first, second}) {
			// Summaries, chunks and real-time statuses share the data queue. Each record's summary
			// must arrive before its chunks, and records must arrive in stored order, or the type
			// check in poll fails.
			PedometerEcgSummaryData summary = (PedometerEcgSummaryData) receiver.poll(PedometerEcgSummaryData.class);
			assertEquals(expected.size(), summary.getSize());
			assertEquals("dev-001", summary.getDeviceId());
			List<Integer> got = new ArrayList<Integer>();
			PedometerEcgData chunk;
			// A record yields at least one chunk. remainCount 0 marks its last chunk, and every
			// chunk carries the summary's start UTC.
			do {
				chunk = (PedometerEcgData) receiver.poll(PedometerEcgData.class);
				assertEquals(summary.getStartUtc(), chunk.getUtc());
				got.addAll(decode(chunk.getDataSource()));
			} while (chunk.getRemainCount() > 0);
			assertEquals(expected, got);
		}
		// The band drops a record once the app acked its last chunk.
		assertTrue(eventually(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return band.getStoredRecordCount() == 0;
			}
		}));
	}

	@Test
	public void realtimeEcgSwitchesOnStreamsAndSwitchesOff() throws Exception {
		List<Integer> samples = samples(600, 3);
		// The 250 given here is checked on each chunk's ECG rate; the 68 is not checked.
		band.setRealtimeEcg(samples, 250, 68);
		LsDeviceInfo info = connectBand();

		Result<DeviceDataPackage> on = new Result<DeviceDataPackage>();
		DeviceSendCentre.getInstance().switchEcg(info, 0, true, on);
		on.awaitSuccess();
		assertTrue(band.isEcgOn());
		// Two statuses arrive in this order, first 2 and then 0, before any chunk is read.
		assertEquals(2, ((PedometerEcgStatus) receiver.poll(PedometerEcgStatus.class)).getStatus());
		assertEquals(0, ((PedometerEcgStatus) receiver.poll(PedometerEcgStatus.class)).getStatus());
		List<Integer> got = new ArrayList<Integer>();
		PedometerEcgData chunk;
		// -1 means no session yet. The first chunk's ID is adopted, and every later chunk must
		// carry the same one.
		long session = -1;
		do {
			// Real-time chunks have their own queue, so their timing relative to the status
			// callbacks does not matter.
			chunk = receiver.pollRealtime();
			if (session < 0) {
				session = chunk.getID();
			}
			assertEquals(session, chunk.getID());
			assertEquals(250, chunk.getEcgRate());
			got.addAll(decode(chunk.getDataSource()));
		} while (chunk.getRemainCount() > 0);
		assertEquals(samples, got);

		Result<DeviceDataPackage> off = new Result<DeviceDataPackage>();
		DeviceSendCentre.getInstance().switchEcg(info, 0, false, off);
		off.awaitSuccess();
		assertFalse(band.isEcgOn());
	}

	@Test
	public void unbindRemovesTheBond() throws Exception {
		// Bonding the band before connecting gives unBind a bond to remove; the stored device id
		// is cleared with it.
		band.setBonded("dev-001");
		LsDeviceInfo info = connectBand();
		assertTrue(band.isBonded());
		Result<DeviceDataPackage> r = new Result<DeviceDataPackage>();
		DeviceSendCentre.getInstance().unBind(info, r);
		r.awaitSuccess();
		assertFalse(band.isBonded());
		assertEquals(null, band.getDeviceId());
	}

	@Test
	public void requestsFailWithTheirReason() throws Exception {
		// This info is never added to the manager, so the request fails before reaching the band.
		LsDeviceInfo notConnected = bandInfo();
		Result<Object> r = new Result<Object>();
		DeviceSendCentre.getInstance().getEcg(notConnected, r);
		assertEquals(LsBleManager.ERROR_NOT_CONNECTED, r.awaitFailure());

		LsDeviceInfo info = connectBand();
		// The band refuses an oid it does not know with error 2.
		Result<Object> unknown = new Result<Object>();
		DeviceSendCentre.getInstance().getStatisData(info, unknown);
		assertEquals(2, unknown.awaitFailure());
		// A refused request does not block the channel for the next one.
		Result<LSHSportRec.LSHEcgRequestResult> next = new Result<LSHSportRec.LSHEcgRequestResult>();
		DeviceSendCentre.getInstance().getEcg(info, next);
		// No records were added in this test, so a successful answer reports 0.
		assertEquals(0, next.awaitSuccess().getCount());

		final BlockingQueue<Integer> settings = new LinkedBlockingQueue<Integer>();
		// For this band the step-goal setting is refused with ERROR_UNSUPPORTED_PROTOCOL. A poll
		// that times out returns null, which the int cast cannot unbox.
		manager.updatePedometerStepGoal(BAND_MAC, true, 8000, new OnSettingListener() {
			@Override
			public void onFailure(int errorCode) {
				settings.add(errorCode);
			}
		});
		assertEquals(LsBleManager.ERROR_UNSUPPORTED_PROTOCOL, (int) settings.poll(WAIT, TimeUnit.SECONDS));
	}

	@Test
	public void wechatScaleHandshakesAndGetsTheUserInfoWithItsMeasurement() throws Exception {
		scale = new FakeWechatScale(SCALE_MAC, "LS-Scale");
		scale.setMeasurement(72.35, 512);
		scale.advertise();
		PedometerUserInfo user = new PedometerUserInfo();
		user.setWeight(70.5);
		// The reply carries height scaled by 100, so 1.78 is expected back as 178.
		user.setHeight(1.78);
		user.setWeekTargetSteps(56000);
		// Registered under the scale's address before it connects, so the info is already there
		// when the scale asks for it.
		PushCentre.getInstance().setPedometerUserInfo(SCALE_MAC, user);

		LsDeviceInfo info = new LsDeviceInfo();
		info.setMacAddress(SCALE_MAC);
		info.setBroadcastID(SCALE_MAC.replace(":", ""));
		info.setProtocolType(ProtocolType.WECHAT_WEIGHT_SCALE.toString());
		manager.addMeasureDevice(info);
		assertTrue(manager.startDataReceiveService(receiver));
		assertEquals(DeviceConnectState.CONNECTED_SUCCESS, receiver.awaitState());

		// Receiver packs the measurement as Object[]{type, hex}. The hex must equal the scale's
		// own measurement bytes encoded as hex.
		Object[] measured = (Object[]) receiver.poll(Object[].class);
		assertEquals(PacketProfile.PEDOMETER_DATA_C7, measured[0]);
		assertEquals(HexUtil.encodeHexStr(scale.getMeasurement()), measured[1]);
		assertTrue(scale.isAuthorized());
		// The reply is checked by polling rather than assumed, because it is not ordered against
		// the measurement callback.
		assertTrue("no user info reply", eventually(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scale.getUserInfoReply() != null;
			}
		}));
		assertEquals(70.5, scale.getReplyWeightKg(), 0.001);
		assertEquals(178, scale.getReplyHeightCm());
		assertEquals(56000, scale.getReplyWeekTargetSteps());
		// The WeChat-protocol worker takes no band requests.
		Result<Object> r = new Result<Object>();
		DeviceSendCentre.getInstance().getEcg(info, r);
		assertEquals(LsBleManager.ERROR_UNSUPPORTED_PROTOCOL, r.awaitFailure());
	}

	// ---------------------------------------------------------------- helpers

	private LsDeviceInfo bandInfo() {
		// Lets tests connect without searching or pairing. The "dev-001" id matches the one the
		// pairing test registers and the one unbindRemovesTheBond bonds.
		LsDeviceInfo info = new LsDeviceInfo();
		info.setMacAddress(BAND_MAC);
		info.setBroadcastID(BAND_MAC.replace(":", ""));
		info.setProtocolType(ProtocolType.LS_A6.toString());
		info.setDeviceId("dev-001");
		info.setModelNumber("LS429-B");
		return info;
	}

	private LsDeviceInfo connectBand() throws Exception {
		LsDeviceInfo info = bandInfo();
		manager.addMeasureDevice(info);
		assertTrue(manager.startDataReceiveService(receiver));
		// Only the first state is consumed here, so later states in the same test are read by
		// their own awaitState calls.
		assertEquals(DeviceConnectState.CONNECTED_SUCCESS, receiver.awaitState());
		// CONNECTED_SUCCESS comes as the time post is queued; wait for the band to take it.
		assertTrue(eventually(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return band.isClockSet();
			}
		}));
		return info;
	}

	/**
	 * Checks the condition before any sleep, so a condition that is already true returns at once.
	 * Otherwise it rechecks every 10 ms and returns false on the first failed check after about
	 * WAIT * 1000 = 10000 ms.
	 */
	private static boolean eventually(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + WAIT * 1000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(10);
		}
		return true;
	}

	private static List<Integer> samples(int n, int seed) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			// Example: seed 1, i 0 gives 900 * sin(1 / 9.0), about 99.8, which truncates to 99,
			// minus 40, giving 59. Values stay within -940..860, which fits the signed 16-bit form
			// decode reads.
			list.add((int) (900 * Math.sin((i + seed) / 9.0)) - 40);
		}
		return list;
	}

	private static List<Integer> decode(byte[] data) {
		List<Integer> list = new ArrayList<Integer>();
		// Reads little-endian signed 16-bit pairs. Example: bytes 0x10, 0xFC give 0xFC10, which as
		// a short is -1008. A trailing odd byte is ignored.
		for (int i = 0; i + 1 < data.length; i += 2) {
			list.add((int) (short) ((data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8)));
		}
		return list;
	}

	/**
	 * Keeps states, ordered data and real-time chunks apart, so each test awaits each kind
	 * independently. Callbacks it does not override are left to the base class.
	 */
	private static class Receiver extends ReceiveDataCallback {
		final BlockingQueue<DeviceConnectState> states = new LinkedBlockingQueue<DeviceConnectState>();
		final BlockingQueue<Object> data = new LinkedBlockingQueue<Object>();
		final BlockingQueue<PedometerEcgData> realtime = new LinkedBlockingQueue<PedometerEcgData>();

		@Override
		public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
			states.add(state);
		}

		@Override
		public void onReceiveWatchSummaryEcg(PedometerEcgSummaryData d) {
			data.add(d);
		}

		@Override
		public void onReceiveWatchEcg(PedometerEcgData d) {
			data.add(d);
		}

		@Override
		public void onReceiveWatchEcgRealtimeStatus(PedometerEcgStatus s) {
			data.add(s);
		}

		@Override
		public void onReceiveWatchRealtimeEcg(PedometerEcgData d) {
			realtime.add(d);
		}

		@Override
		public void onReceiveWechatMeasureData(LsDeviceInfo info, PacketProfile type, String hex) {
			data.add(new Object[]{type, hex});
		}

		DeviceConnectState awaitState() throws InterruptedException {
			return states.poll(WAIT, TimeUnit.SECONDS);
		}

		/**
		 * Fails with a message naming the expected type when nothing arrives within WAIT, or when
		 * the next item is of another type.
		 */
		Object poll(Class<?> type) throws InterruptedException {
			Object o = data.poll(WAIT, TimeUnit.SECONDS);
			assertNotNull("nothing received, expected " + type.getSimpleName(), o);
			assertTrue("got " + o, type.isInstance(o));
			return o;
		}

		PedometerEcgData pollRealtime() throws InterruptedException {
			PedometerEcgData d = realtime.poll(WAIT, TimeUnit.SECONDS);
			assertNotNull("no real-time chunk", d);
			return d;
		}
	}

	/**
	 * A success is wrapped in Object[], so an Integer result is never taken for an error code, and
	 * a null result can still be queued, since LinkedBlockingQueue rejects null.
	 */
	private static class Result<T> extends RequestParsedCallback<T> {
		final BlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();

		@Override
		public void onSuccess(T result, LsDeviceInfo deviceInfo) {
			outcome.add(new Object[]{result});
		}

		@Override
		public void onFail(int errorCode) {
			outcome.add(errorCode);
		}

		@SuppressWarnings("unchecked")
		T awaitSuccess() throws InterruptedException {
			Object o = outcome.poll(WAIT, TimeUnit.SECONDS);
			assertNotNull("no answer", o);
			assertTrue("failed with " + o, o instanceof Object[]);
			return (T) ((Object[]) o)[0];
		}

		/**
		 * Fails when the next outcome is a success, and returns the error code otherwise.
		 */
		int awaitFailure() throws InterruptedException {
			Object o = outcome.poll(WAIT, TimeUnit.SECONDS);
			assertNotNull("no answer", o);
			assertTrue("succeeded", o instanceof Integer);
			return (Integer) o;
		}
	}
}
