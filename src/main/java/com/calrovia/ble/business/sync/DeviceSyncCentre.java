/*
 * Coordinates one sync worker per measured device. Devices are kept in measureDevices by
 * upper-case broadcast id. While centreStatus is SYNCING, each device that is not disabled gets a
 * worker chosen by its protocol; the worker registers back to this centre and is told to connect.
 * Stopping a device removes its worker from workers and asks it to disconnect; the worker is
 * released only when it later reports DISCONNECTED while no longer in the map. Requests find their
 * worker by MAC, and A6 data from workers is parsed from protobuf into beans for the
 * ReceiveDataCallback given to startDataSync.
 */
package com.calrovia.ble.business.sync;

import android.content.Context;

import com.calrovia.ble.OnConnectExceptionListener;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.ReqestComand;
import com.calrovia.ble.RequestCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.business.BusinessCentreStatus;
import com.calrovia.ble.business.IBaseBusinessCentre;
import com.calrovia.ble.business.IDeviceBusinessListener;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.stack.ProtocolMessage;
import com.calrovia.ble.protocol.stack.ProtocolStackClassifier;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;
import com.calrovia.ble.protocol.worker.IBaseDeviceWorker;
import com.calrovia.ble.protocol.worker.sync.LSA6SyncWorker;
import com.calrovia.ble.protocol.worker.sync.WeightScaleWorker;
import com.calrovia.ble.tools.PLogUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data-sync business: keeps the devices to measure, runs a sync worker for each while the
 * service is on (LSA6SyncWorker for the A6 band, WeightScaleWorker for WeChat-protocol devices),
 * routes requests to them, and turns what the devices send into beans for the receive callback.
 */
public class DeviceSyncCentre extends IBaseBusinessCentre implements IDeviceBusinessListener {

	/** The device is not connected. */
	public static final int ERROR_NOT_CONNECTED = 3;
	/** No worker of this SDK speaks the device's protocol for this request. */
	public static final int ERROR_UNSUPPORTED_PROTOCOL = 30;

	/** Pushed by the band: a stored ECG record's summary, one of its chunks. */
	public static final byte OID_ECG_SUMMARY = 36;
	/**
	 * The detail and real-time chunks share one protobuf message and one conversion, toEcgData.
	 */
	public static final byte OID_ECG_DETAIL = 37;
	/** Pushed by the band during a real-time ECG measurement: its state, a chunk. */
	public static final byte OID_ECG_STATUS = 52;
	public static final byte OID_ECG_REALTIME = 53;

	private static DeviceSyncCentre instance;
	private final Map<String, LsDeviceInfo> measureDevices = new ConcurrentHashMap<String, LsDeviceInfo>();
	private final Map<String, BaseDeviceWorker> workers = new ConcurrentHashMap<String, BaseDeviceWorker>();
	/**
	 * Holds the upper-case broadcast ids that setDataSyncEnabled turned off; it is a plain
	 * HashSet, so every use is inside synchronized(disabledDevices).
	 */
	private final Set<String> disabledDevices = new HashSet<String>();
	/**
	 * Holds the application context rather than the one passed in; it stays null until initialize
	 * gets a non-null context, and each worker is built with the value current at its start.
	 */
	private Context context;
	private volatile ReceiveDataCallback receiveCallback;
	private volatile OnConnectExceptionListener connectExceptionListener;

	private DeviceSyncCentre() {
	}

	public static synchronized DeviceSyncCentre getInstance() {
		if (instance == null) {
			instance = new DeviceSyncCentre();
		}
		return instance;
	}

	public void initialize(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
	}

	public void setConnectExceptionListener(OnConnectExceptionListener listener) {
		this.connectExceptionListener = listener;
	}

	// ---------------------------------------------------------------- devices

	public void addMeasureDevice(LsDeviceInfo deviceInfo) {
		if (deviceInfo == null || deviceInfo.getBroadcastID() == null) {
			return;
		}
		// Adding a device that is already listed replaces its info under the same key, but a
		// running worker keeps the old info because startWorker skips a key that already has one.
		measureDevices.put(deviceInfo.getBroadcastID().toUpperCase(), deviceInfo);
		if (centreStatus == BusinessCentreStatus.SYNCING) {
			startWorker(deviceInfo);
		}
	}

	public boolean deleteMeasureDevice(String broadcastId) {
		if (broadcastId == null) {
			return false;
		}
		LsDeviceInfo removed = measureDevices.remove(broadcastId.toUpperCase());
		// The worker is stopped even when the id was not listed, and the result says only whether
		// the list held it.
		stopWorker(broadcastId.toUpperCase());
		return removed != null;
	}

	/**
	 * Replaces the devices to measure; null or empty clears them.
	 */
	public void setMeasureDevices(List<LsDeviceInfo> devices) {
		// Keys are copied first, so the loop walks a fixed snapshot while deleteMeasureDevice
		// removes from the map.
		for (String key : new ArrayList<String>(measureDevices.keySet())) {
			deleteMeasureDevice(key);
		}
		if (devices != null) {
			for (LsDeviceInfo info : devices) {
				addMeasureDevice(info);
			}
		}
	}

	public List<LsDeviceInfo> getMeasureDevices() {
		return new ArrayList<LsDeviceInfo>(measureDevices.values());
	}

	/**
	 * The measured device with this MAC address, or null.
	 */
	public LsDeviceInfo getMeasureDevice(String macAddress) {
		if (macAddress == null) {
			return null;
		}
		for (LsDeviceInfo info : measureDevices.values()) {
			if (macAddress.equalsIgnoreCase(info.getMacAddress())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Devices are named by their device id, broadcast id or MAC address.
	 */
	public void setDataSyncEnabled(List<String> deviceIds, boolean enabled) {
		if (deviceIds == null) {
			return;
		}
		for (String id : deviceIds) {
			// An unknown id is skipped silently; otherwise the first device that matches it
			// case-insensitively by device id, broadcast id or MAC is used.
			LsDeviceInfo info = findById(id);
			if (info == null) {
				continue;
			}
			String key = info.getBroadcastID().toUpperCase();
			synchronized (disabledDevices) {
				if (enabled) {
					disabledDevices.remove(key);
				} else {
					disabledDevices.add(key);
				}
			}
			// Disabling stops the worker at once; enabling starts one only while syncing, and
			// otherwise the device waits for startDataSync.
			if (!enabled) {
				stopWorker(key);
			} else if (centreStatus == BusinessCentreStatus.SYNCING) {
				startWorker(info);
			}
		}
	}

	private LsDeviceInfo findById(String id) {
		if (id == null) {
			return null;
		}
		for (LsDeviceInfo info : measureDevices.values()) {
			if (id.equalsIgnoreCase(info.getDeviceId()) || id.equalsIgnoreCase(info.getBroadcastID()) || id.equalsIgnoreCase(info.getMacAddress())) {
				return info;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- service

	/**
	 * Starts a worker for every measured device; what they send goes to callback.
	 */
	public synchronized boolean startDataSync(ReceiveDataCallback callback) {
		this.receiveCallback = callback;
		// The status is set first, so later addMeasureDevice and setDataSyncEnabled calls start
		// their own workers too.
		centreStatus = BusinessCentreStatus.SYNCING;
		for (LsDeviceInfo info : measureDevices.values()) {
			startWorker(info);
		}
		return true;
	}

	public synchronized boolean stopDataSync() {
		// Returns whether syncing had been on, so a second call returns false.
		boolean wasRunning = centreStatus == BusinessCentreStatus.SYNCING;
		centreStatus = BusinessCentreStatus.FREE;
		// Every worker is stopped, but the device list and the disabled set are kept for the next
		// startDataSync.
		for (String key : new ArrayList<String>(workers.keySet())) {
			stopWorker(key);
		}
		return wasRunning;
	}

	public boolean isSyncing() {
		return centreStatus == BusinessCentreStatus.SYNCING;
	}

	private synchronized void startWorker(LsDeviceInfo info) {
		String key = info.getBroadcastID().toUpperCase();
		synchronized (disabledDevices) {
			if (disabledDevices.contains(key)) {
				return;
			}
		}
		// One worker per key: repeated starts from addMeasureDevice, setDataSyncEnabled or
		// startDataSync do nothing while a worker exists.
		if (workers.containsKey(key)) {
			return;
		}
		BaseDeviceWorker worker;
		ProtocolType type = ProtocolType.getProtocolType(info.getProtocolType());
		switch (type) {
			case LS_A6:
				worker = new LSA6SyncWorker(info.getBroadcastID(), info, context);
				break;
			case WECHAT_WEIGHT_SCALE:
			case WECHAT_CALL_PEDOMETER:
				worker = new WeightScaleWorker(info.getBroadcastID(), info, context);
				break;
			// Any other protocol gets no worker and no map entry, so the exception listener is
			// told each time a start is tried for that device.
			default:
				PLogUtil.e("no sync worker for protocol " + info.getProtocolType() + " of " + info.getMacAddress());
				OnConnectExceptionListener l = connectExceptionListener;
				if (l != null) {
					l.onConnectException(info.getBroadcastID(), ERROR_UNSUPPORTED_PROTOCOL);
				}
				return;
		}
		Queue<ProtocolMessage> stack = ProtocolStackClassifier.getDataSyncProtocolStack(info);
		// The worker is mapped, and registers this centre, before it connects. Its first state
		// report therefore finds the centre listening and the worker still in the map, which keeps
		// onDeviceConnectStateChange from releasing it.
		workers.put(key, worker);
		worker.registerDeviceCentreCallback(this);
		worker.connectDevice(info.getMacAddress(), stack, BusinessCentreStatus.SYNCING);
	}

	private void stopWorker(String key) {
		// The worker comes off the map first, so a later DISCONNECTED report from it matches no
		// mapped worker and triggers its release.
		BaseDeviceWorker worker = workers.remove(key);
		if (worker != null) {
			// Released when it reports the disconnect (see onDeviceConnectStateChange).
			worker.disconnect();
		}
	}

	private BaseDeviceWorker getWorker(String macAddress) {
		if (macAddress == null) {
			return null;
		}
		// Linear search by source MAC, case-insensitive; the first match wins.
		for (BaseDeviceWorker w : workers.values()) {
			if (macAddress.equalsIgnoreCase(w.getSourceMacAddress())) {
				return w;
			}
		}
		return null;
	}

	public DeviceConnectState getConnectState(String macAddress) {
		BaseDeviceWorker worker = getWorker(macAddress);
		// A device with no running worker counts as DISCONNECTED.
		return worker == null ? DeviceConnectState.DISCONNECTED : worker.getDeviceConnectState();
	}

	// ---------------------------------------------------------------- requests

	/**
	 * Hands a request to the worker of the device. Fails with ERROR_NOT_CONNECTED while the device
	 * is not connected, with ERROR_UNSUPPORTED_PROTOCOL when its worker takes no requests.
	 */
	public void sendRequest(LsDeviceInfo deviceInfo, ReqestComand command, RequestCallback callback) {
		if (callback == null || command == null) {
			return;
		}
		BaseDeviceWorker worker = deviceInfo == null ? null : getWorker(deviceInfo.getMacAddress());
		// A missing device, an unknown MAC and a worker not yet CONNECTED_SUCCESS all fail alike
		// with ERROR_NOT_CONNECTED, called on the caller's thread.
		if (worker == null || worker.getDeviceConnectState() != DeviceConnectState.CONNECTED_SUCCESS) {
			callback.onFail(ERROR_NOT_CONNECTED);
			return;
		}
		// Only the A6 worker takes requests; a connected WeightScaleWorker gets
		// ERROR_UNSUPPORTED_PROTOCOL.
		if (!(worker instanceof LSA6SyncWorker)) {
			PLogUtil.e("no request worker for protocol " + worker.getDeviceInfo().getProtocolType());
			callback.onFail(ERROR_UNSUPPORTED_PROTOCOL);
			return;
		}
		// Requests are handed in on the worker's thread, after what it is handling now, so they
		// never interleave with its GATT queue work.
		final LSA6SyncWorker a6 = (LSA6SyncWorker) worker;
		final ReqestComand c = command;
		final RequestCallback cb = callback;
		a6.getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				// The worker's own device info is sent, not the deviceInfo passed in, which served
				// only to find the worker by MAC.
				a6.sendRequest(a6.getDeviceInfo(), c, cb);
			}
		});
	}

	public void clearRequest(String macAddress) {
		BaseDeviceWorker worker = getWorker(macAddress);
		// Has no effect for a device without a running A6 worker.
		if (worker instanceof LSA6SyncWorker) {
			((LSA6SyncWorker) worker).clearRequest();
		}
	}

	// ---------------------------------------------------------------- worker events

	@Override
	public void onDeviceConnectStateChange(String broadcastId, DeviceConnectState state, IBaseDeviceWorker worker) {
		PLogUtil.i("device " + broadcastId + " " + state);
		// Every state change is forwarded, both for workers still mapped and for ones being
		// stopped.
		ReceiveDataCallback cb = receiveCallback;
		if (cb != null) {
			cb.onDeviceConnectStateChange(state, broadcastId);
		}
		// A worker taken off the devices ends its thread once its link is down.
		if (state == DeviceConnectState.DISCONNECTED && worker instanceof BaseDeviceWorker && !workers.containsValue(worker)) {
			((BaseDeviceWorker) worker).release();
		}
	}

	@Override
	public void onDeviceCallServiceStateChange(String macAddress, CallerServiceState state) {
		PLogUtil.i("call service of " + macAddress + " " + state);
	}

	@Override
	public void onCancelReconnectReauest(LsDeviceInfo deviceInfo, IBaseDeviceWorker worker) {
		OnConnectExceptionListener l = connectExceptionListener;
		if (l != null && deviceInfo != null) {
			l.onConnectException(deviceInfo.getBroadcastID(), ERROR_NOT_CONNECTED);
		}
	}

	@Override
	public void onLsa6DeviceMeasureDataNotify(LsDeviceInfo deviceInfo, DeviceDataPackage dp, Object extra) {
		// Without a callback the data is dropped unparsed; the OID picks both the protobuf message
		// and the callback method.
		ReceiveDataCallback cb = receiveCallback;
		if (cb == null || dp == null || dp.getContentData() == null) {
			return;
		}
		try {
			switch (dp.getOid()) {
				case OID_ECG_SUMMARY:
					cb.onReceiveWatchSummaryEcg(toSummary(deviceInfo, LSHSportRec.LSHEcgSummary.parseFrom(dp.getContentData())));
					break;
				case OID_ECG_DETAIL:
					cb.onReceiveWatchEcg(toEcgData(deviceInfo, LSHSportRec.LSHEcgDetail.parseFrom(dp.getContentData())));
					break;
				case OID_ECG_STATUS: {
					PedometerEcgStatus status = new PedometerEcgStatus();
					status.setDeviceId(deviceInfo.getDeviceId());
					status.setBroadcastId(deviceInfo.getBroadcastID());
					status.setStatus(LSHSportRec.LSHEcgStatus.parseFrom(dp.getContentData()).getStatus());
					cb.onReceiveWatchEcgRealtimeStatus(status);
					break;
				}
				case OID_ECG_REALTIME:
					cb.onReceiveWatchRealtimeEcg(toEcgData(deviceInfo, LSHSportRec.LSHEcgDetail.parseFrom(dp.getContentData())));
					break;
				default:
					PLogUtil.i("unhandled data from " + deviceInfo.getMacAddress() + ": " + dp);
					break;
			}
		} catch (InvalidProtocolBufferException e) {
			// A chunk that fails to parse is logged and dropped, and nothing reaches the callback
			// for it.
			PLogUtil.e("bad data from " + deviceInfo.getMacAddress() + ": " + dp + " " + e.getMessage());
		}
	}

	@Override
	public void onNewDeviceMeasureDataNotify(LsDeviceInfo deviceInfo, String data, PacketProfile type) {
		ReceiveDataCallback cb = receiveCallback;
		if (cb != null) {
			// WeChat-protocol data passes through as the string the worker gives, with its packet
			// profile; only A6 data is converted here.
			cb.onReceiveWechatMeasureData(deviceInfo, type, data);
		}
	}

	private static PedometerEcgSummaryData toSummary(LsDeviceInfo info, LSHSportRec.LSHEcgSummary s) {
		PedometerEcgSummaryData data = new PedometerEcgSummaryData();
		data.setDeviceId(info.getDeviceId());
		data.setBroadcastId(info.getBroadcastID());
		// The masks read 32-bit protobuf values as unsigned seconds: a raw -1 becomes 4294967295
		// instead of staying negative.
		data.setStartUtc(s.getStartUtc() & 0xFFFFFFFFL);
		data.setStopUtc(s.getStopUtc() & 0xFFFFFFFFL);
		data.setHeart(s.getHeart());
		data.setHrv(s.getHrv());
		data.setHeartAge(s.getHeartAge());
		data.setHz(s.getHz());
		data.setSize(s.getSize());
		return data;
	}

	/**
	 * Samples become 16-bit little-endian bytes, the form the app stores and charts.
	 */
	private static PedometerEcgData toEcgData(LsDeviceInfo info, LSHSportRec.LSHEcgDetail d) {
		PedometerEcgData data = new PedometerEcgData();
		data.setDeviceId(info.getDeviceId());
		data.setBroadcastId(info.getBroadcastID());
		data.setID(d.getId() & 0xFFFFFFFFL);
		data.setUtc(d.getUtc() & 0xFFFFFFFFL);
		data.setRemainCount(d.getRemainCount());
		data.setHeart(d.getHeart());
		data.setEcgRate(d.getHz());
		// Two bytes per point, low byte first: a point 0x1234 gives 0x34 then 0x12, and -2 gives
		// 0xFE then 0xFF; any bits above 16 are lost.
		byte[] samples = new byte[d.getPointsCount() * 2];
		for (int i = 0; i < d.getPointsCount(); i++) {
			int v = d.getPoints(i);
			samples[i * 2] = (byte) v;
			samples[i * 2 + 1] = (byte) (v >> 8);
		}
		data.setDataSource(samples);
		return data;
	}
}
