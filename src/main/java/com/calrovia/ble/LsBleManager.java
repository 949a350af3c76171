/*
 * Routes app calls to the scan, pairing, sync and push singletons, and keeps one shared state,
 * managerStatus, that ties them together. A search sets DEVICE_SEARCH, a pairing DEVICE_PAIR and
 * the data service DATA_RECEIVE; when a search or pairing ends, the state falls back to
 * DATA_RECEIVE while DeviceSyncCentre still syncs, else FREE. initialize must run first, since the
 * phone-state receiver, the system-connected report and the pair worker use the stored application
 * context. A Bluetooth state listener restarts syncing with the last receive callback. Requests,
 * battery reads and the A6 hour system go to DeviceSyncCentre by a measured device's MAC; every
 * other setting fails at once.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.PedometerDialPeaceInfo;
import com.calrovia.ble.bean.PedometerEncourage;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerNoDisturbMode;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerSwimmingInfo;
import com.calrovia.ble.bean.PedometerWeatherInfo;
import com.calrovia.ble.bean.constant.AerobicGPSStatus;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.business.log.BleDebugLogger;
import com.calrovia.ble.business.push.PushCentre;
import com.calrovia.ble.business.push.msg.BasePushMessage;
import com.calrovia.ble.business.scan.BleScanCentre;
import com.calrovia.ble.business.sync.DeviceSyncCentre;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.stack.ProtocolStackClassifier;
import com.calrovia.ble.protocol.worker.pair.LSA6PairWorker;
import com.calrovia.ble.system.SystemBluetoothlayer;
import com.calrovia.ble.tools.PLogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's façade: search, pairing, the data-receive service (a connection to every measured
 * device), requests and settings, battery reads and the SDK's log.
 * <p>
 * Requests go to the worker of the device's protocol: the A6 band's (LS_A6). Settings and reads of
 * devices whose protocol no worker here takes (the A5 pedometers, A6 scales) end in their
 * listener's failure with ERROR_UNSUPPORTED_PROTOCOL; those of a device that is not connected with
 * ERROR_NOT_CONNECTED.
 */
public class LsBleManager {

	/**
	 * These codes are taken from DeviceSyncCentre and LSA6PairWorker, so codes raised here and
	 * codes those classes report can be compared as one set.
	 */
	public static final int ERROR_NOT_CONNECTED = DeviceSyncCentre.ERROR_NOT_CONNECTED;
	public static final int ERROR_BLUETOOTH_DISABLED = LSA6PairWorker.STATUS_BLUETOOTH_DISABLED;
	public static final int ERROR_UNSUPPORTED_PROTOCOL = DeviceSyncCentre.ERROR_UNSUPPORTED_PROTOCOL;

	/** oid of the band's device info (status, battery, firmware). */
	public static final byte OID_DEVICE_INFO = LSA6PairWorker.OID_DEVICE_INFO;
	/** The A6 band's hour system. */
	public static final byte OID_TIME_FORMAT = 48;

	/**
	 * Created lazily by getInstance under the class lock; it is the one shared manager.
	 */
	private static LsBleManager instance;

	/**
	 * The application context from initialize; while it is null, registerMessageService and the
	 * system-connected report do nothing.
	 */
	private Context context;
	/**
	 * Volatile so getLsBleManagerStatus can read it without the lock that the synchronized methods
	 * hold while they write it.
	 */
	private volatile ManagerStatus managerStatus = ManagerStatus.FREE;
	/**
	 * The one running pairing: non-null from pairingWithDevice until endPairing, and a second
	 * pairing is refused while it is set.
	 */
	private LSA6PairWorker pairWorker;
	private BroadcastReceiver phoneStateReceiver;
	/**
	 * appRunningState, phoneGpsEnabled and aerobicGPSStatus are only stored here and returned by
	 * their getters; nothing in this class acts on them.
	 */
	private int appRunningState;
	private boolean phoneGpsEnabled;
	private AerobicGPSStatus aerobicGPSStatus;
	/**
	 * Keyed by the upper-cased MAC so lookups ignore case. A ConcurrentHashMap rejects null keys
	 * and values, which is why setEnableGattServiceType skips nulls.
	 */
	private final Map<String, GattServiceType> gattServiceTypes = new ConcurrentHashMap<String, GattServiceType>();

	private LsBleManager() {
	}

	/**
	 * Synchronized on the class, so two threads calling at once cannot build two instances.
	 */
	public static synchronized LsBleManager getInstance() {
		if (instance == null) {
			instance = new LsBleManager();
		}
		return instance;
	}

	/**
	 * A null context returns early and leaves the manager uninitialized. Otherwise the application
	 * context is kept, so the stored context is the process-wide one and not the caller's Activity
	 * or Service.
	 */
	public void initialize(Context context) {
		if (context == null) {
			return;
		}
		this.context = context.getApplicationContext();
		// Both lower layers receive the same application context, the Bluetooth layer first.
		SystemBluetoothlayer.getInstance().initialize(this.context);
		DeviceSyncCentre.getInstance().initialize(this.context);
	}

	public ManagerStatus getLsBleManagerStatus() {
		return managerStatus;
	}

	public boolean isSupportLowEnergy() {
		return SystemBluetoothlayer.getInstance().isSupportLowEnergy();
	}

	public boolean isOpenBluetooth() {
		return SystemBluetoothlayer.getInstance().isBluetoothEnabled();
	}

	// ---------------------------------------------------------------- log

	/**
	 * Directory of the BLE log file; the user and app lines head the log.
	 */
	public void setBlelogFilePath(String path, String userInfo, String appInfo) {
		// The path is set before the first line is written, so the start line carrying the user
		// and app info goes to the new location.
		PLogUtil.setPath(path);
		PLogUtil.f("LsBleManager", "log start " + userInfo + " " + appInfo);
	}

	public void enableWriteDebugMessageToFiles(boolean enable, String tag) {
		BleDebugLogger.enableWriteToFile(enable);
		if (enable) {
			// Only enabling is logged; disabling writes nothing here.
			PLogUtil.f("LsBleManager", "debug messages to files: " + tag);
		}
	}

	public void setLogMessage(String message) {
		PLogUtil.f("LsBleManager", message);
	}

	// ---------------------------------------------------------------- phone state

	/**
	 * Sends a call reminder to the measured devices when the phone rings.
	 */
	public synchronized void registerMessageService() {
		// A second call is ignored, so at most one receiver is registered. Before initialize the
		// context is null and nothing is registered.
		if (phoneStateReceiver != null || context == null) {
			return;
		}
		phoneStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				// Only the ringing state pushes a reminder; offhook and idle changes are ignored.
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
					String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					// A missing incoming number is sent as an empty string rather than null.
					PushCentre.getInstance().pushMessage(new BasePushMessage(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER,
							MessageType.INCOMING_CALL, number == null ? "" : number, ""));
				}
			}
		};
		context.registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	public void registerBluetoothBroadcastReceiver(Context ctx) {
		SystemBluetoothlayer layer = SystemBluetoothlayer.getInstance();
		// The listener is added before the receiver is registered, so a state change that arrives
		// right after registration already reaches it.
		layer.addBluetoothStateListener(bluetoothStateListener);
		layer.registerBluetoothBroadcastReceiver(ctx);
	}

	public void unregisterBluetoothBroadcastReceiver() {
		SystemBluetoothlayer.getInstance().unregisterBluetoothBroadcastReceiver();
	}

	// Bluetooth off ends the workers; on again, the running data service connects anew.
	private final SystemBluetoothlayer.OnBluetoothStateListener bluetoothStateListener = new SystemBluetoothlayer.OnBluetoothStateListener() {
		@Override
		public void onBluetoothStateChange(boolean enabled) {
			// The volatile field is read once into a local, because stopDataReceiveService may
			// clear it at any time. No running data service means there is nothing to restart.
			ReceiveDataCallback callback = receiveCallback;
			if (callback == null) {
				return;
			}
			DeviceSyncCentre centre = DeviceSyncCentre.getInstance();
			// Sync is stopped on every change, off or on, so an on event never starts a sync over
			// one that is already running.
			centre.stopDataSync();
			if (enabled) {
				centre.startDataSync(callback);
			}
		}
	};

	public void setAppRunningState(int state) {
		this.appRunningState = state;
		PLogUtil.f("LsBleManager", "app running state " + state);
	}

	public int getAppRunningState() {
		return appRunningState;
	}

	public void updatePhoneGpsStatus(boolean enabled) {
		this.phoneGpsEnabled = enabled;
	}

	public boolean isPhoneGpsEnabled() {
		return phoneGpsEnabled;
	}

	public void updateAerobicGPSStatus(AerobicGPSStatus status) {
		this.aerobicGPSStatus = status;
		PLogUtil.f("LsBleManager", "aerobic gps status " + status);
	}

	public AerobicGPSStatus getAerobicGPSStatus() {
		return aerobicGPSStatus;
	}

	public void setEnableGattServiceType(String macAddress, GattServiceType type) {
		if (macAddress != null && type != null) {
			gattServiceTypes.put(macAddress.toUpperCase(), type);
		}
	}

	/**
	 * For example, with only "AA:BB:CC:DD:EE:FF" set, asking for "aa:bb:cc:dd:ee:ff" finds its
	 * type; any other MAC, or null, gets ALL.
	 */
	public GattServiceType getEnableGattServiceType(String macAddress) {
		GattServiceType type = macAddress == null ? null : gattServiceTypes.get(macAddress.toUpperCase());
		return type == null ? GattServiceType.ALL : type;
	}

	// ---------------------------------------------------------------- search

	/**
	 * Reports advertising devices of the given types (all when the list is empty), and first the
	 * devices the phone already holds a GATT connection to. False when Bluetooth is off or another
	 * job (pairing) runs.
	 */
	@SuppressWarnings("MissingPermission")
	public synchronized boolean searchLsDevice(final SearchCallback callback, final List<DeviceType> deviceTypes,
			BroadcastType broadcastType) {
		// A null callback or Bluetooth being off returns false before anything is reported.
		if (callback == null || !isOpenBluetooth()) {
			return false;
		}
		// Search is refused during pairing. During DATA_RECEIVE it is allowed, and the status
		// moves to DEVICE_SEARCH until stopSearch.
		if (managerStatus == ManagerStatus.DEVICE_PAIR) {
			return false;
		}
		// Devices already connected over GATT are reported synchronously, before the scan starts
		// and even if startScan then fails.
		reportSystemConnectedDevices(callback);
		boolean started = BleScanCentre.getInstance().startScan(new BleScanCentre.OnScanResultListener() {
			@Override
			public void onScanResult(LsDeviceInfo deviceInfo, BluetoothDevice device) {
				// A null or empty type list passes every result. Otherwise the advertised type
				// string is mapped with DeviceType.getDeviceType and must be in the list.
				if (deviceTypes == null || deviceTypes.isEmpty()
						|| deviceTypes.contains(DeviceType.getDeviceType(deviceInfo.getDeviceType()))) {
					callback.onSearchResults(deviceInfo);
				}
			}
		});
		// The status changes only when the scan really started, so a failed start leaves the
		// previous FREE or DATA_RECEIVE in place.
		if (started) {
			managerStatus = ManagerStatus.DEVICE_SEARCH;
		}
		return started;
	}

	@SuppressWarnings("MissingPermission")
	private void reportSystemConnectedDevices(SearchCallback callback) {
		if (context == null) {
			return;
		}
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing BluetoothManager service just skips the report.
		if (manager == null) {
			return;
		}
		// getConnectedDevices can throw SecurityException; it is logged and the search goes on.
		try {
			for (BluetoothDevice d : manager.getConnectedDevices(BluetoothProfile.GATT)) {
				callback.onSystemConnectedDevice(d.getName(), d.getAddress());
			}
		} catch (SecurityException e) {
			PLogUtil.e("no permission to list connected devices: " + e.getMessage());
		}
	}

	public synchronized void stopSearch() {
		// The scan is stopped in any state, but managerStatus changes only from DEVICE_SEARCH, so
		// calling this during pairing leaves DEVICE_PAIR.
		BleScanCentre.getInstance().stopScan();
		if (managerStatus == ManagerStatus.DEVICE_SEARCH) {
			managerStatus = DeviceSyncCentre.getInstance().isSyncing() ? ManagerStatus.DATA_RECEIVE : ManagerStatus.FREE;
		}
	}

	public boolean checkBluetoothScanFunction() {
		return BleScanCentre.getInstance().isScanning();
	}

	// ---------------------------------------------------------------- pairing

	/**
	 * Pairs the A6 band; the course goes to callback. False (and the callback's result) when
	 * Bluetooth is off, another pairing runs or the device's protocol cannot be paired here.
	 */
	public synchronized boolean pairingWithDevice(LsDeviceInfo deviceInfo, PairCallback callback) {
		// Checks run in this order. Null inputs return false with no callback. Bluetooth off and a
		// protocol other than LS_A6 report the error to callback and return false. A pairing that
		// is already running returns false with no callback.
		if (deviceInfo == null || callback == null) {
			return false;
		}
		if (!isOpenBluetooth()) {
			callback.onPairResults(deviceInfo, ERROR_BLUETOOTH_DISABLED);
			return false;
		}
		// The device's protocol string is compared with ProtocolType.LS_A6.toString() ignoring
		// case.
		if (!ProtocolType.LS_A6.toString().equalsIgnoreCase(deviceInfo.getProtocolType())) {
			PLogUtil.e("no pair worker for protocol " + deviceInfo.getProtocolType());
			callback.onPairResults(deviceInfo, ERROR_UNSUPPORTED_PROTOCOL);
			return false;
		}
		if (pairWorker != null) {
			return false;
		}
		// A running search is stopped first, so DEVICE_SEARCH is left before DEVICE_PAIR is set.
		stopSearch();
		managerStatus = ManagerStatus.DEVICE_PAIR;
		final PairCallback outer = callback;
		// The wrapper ends the pairing before it passes the result on, so inside onPairResults the
		// app already finds pairWorker cleared and may start another pairing.
		pairWorker = new LSA6PairWorker(deviceInfo.getBroadcastID(), deviceInfo, context, new PairCallback() {
			@Override
			public void onDeviceOperationCommandUpdate(String macAddress, OperationCommand command, Object obj) {
				outer.onDeviceOperationCommandUpdate(macAddress, command, obj);
			}

			@Override
			public void onPairResults(LsDeviceInfo info, int status) {
				endPairing();
				outer.onPairResults(info, status);
			}
		});
		// The protocol stack used to connect for pairing is chosen from the device info.
		pairWorker.connectDevice(deviceInfo.getMacAddress(), ProtocolStackClassifier.getPairingProtocolStack(deviceInfo),
				com.calrovia.ble.business.BusinessCentreStatus.PAIRING);
		return true;
	}

	private synchronized void endPairing() {
		// The field is cleared under the lock before the delayed release. A new pairing can
		// therefore start at once, while the old worker is released 1000 ms later on its own
		// handler; a worker without a handler is not released here.
		final LSA6PairWorker worker = pairWorker;
		pairWorker = null;
		// The status is reset only from DEVICE_PAIR. For example, with the data service syncing it
		// becomes DATA_RECEIVE, otherwise FREE.
		if (managerStatus == ManagerStatus.DEVICE_PAIR) {
			managerStatus = DeviceSyncCentre.getInstance().isSyncing() ? ManagerStatus.DATA_RECEIVE : ManagerStatus.FREE;
		}
		if (worker != null && worker.getWorkerHandler() != null) {
			worker.getWorkerHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					worker.release();
				}
			}, 1000);
		}
	}

	/**
	 * Stops the pairing of the device; its callback hears nothing more.
	 */
	public synchronized void cancelDevicePairing(LsDeviceInfo deviceInfo) {
		LSA6PairWorker worker = pairWorker;
		if (worker == null) {
			return;
		}
		// A null device or a null MAC cancels whatever pairing is running. Otherwise only a MAC
		// that matches, ignoring case, cancels it, and any other address is ignored.
		if (deviceInfo == null || deviceInfo.getMacAddress() == null
				|| deviceInfo.getMacAddress().equalsIgnoreCase(worker.getSourceMacAddress())) {
			// cancel runs before endPairing, so the worker is stopped before its release is
			// scheduled.
			worker.cancel();
			endPairing();
		}
	}

	/**
	 * The device id the server gave the device being paired.
	 */
	public synchronized boolean registeringDeviceID(String macAddress, String deviceId, DeviceRegisterState state) {
		LSA6PairWorker worker = pairingWorkerOf(macAddress);
		// False when no pairing runs for this MAC; otherwise the worker's own answer.
		return worker != null && worker.registeringDeviceID(deviceId, state);
	}

	/**
	 * The app's answer to a pairing step: CMD_PAIRED_CONFIRM with a PairedConfirmInfo. Returns 1
	 * when taken; 3 when the device is not pairing or not waiting for this step (the A6 band asks
	 * no random number).
	 */
	public synchronized int inputOperationCommand(String macAddress, OperationCommand command, Object obj) {
		LSA6PairWorker worker = pairingWorkerOf(macAddress);
		// 3 covers every refusal: no pairing for this MAC, a null command, any command other than
		// CMD_PAIRED_CONFIRM, or an obj that is not a PairedConfirmInfo.
		if (worker == null || command == null) {
			return 3;
		}
		if (command == OperationCommand.CMD_PAIRED_CONFIRM && obj instanceof PairedConfirmInfo) {
			return worker.inputPairedConfirm((PairedConfirmInfo) obj);
		}
		return 3;
	}

	private LSA6PairWorker pairingWorkerOf(String macAddress) {
		// Reads the field once, so the MAC check and the return see the same worker; the match on
		// the source MAC ignores case.
		LSA6PairWorker worker = pairWorker;
		if (worker == null || macAddress == null || !macAddress.equalsIgnoreCase(worker.getSourceMacAddress())) {
			return null;
		}
		return worker;
	}

	// ---------------------------------------------------------------- data receive service

	private volatile ReceiveDataCallback receiveCallback;

	public void registerConnectExceptionListener(OnConnectExceptionListener listener) {
		DeviceSyncCentre.getInstance().setConnectExceptionListener(listener);
	}

	public void addMeasureDevice(LsDeviceInfo deviceInfo) {
		DeviceSyncCentre.getInstance().addMeasureDevice(deviceInfo);
	}

	public boolean deleteMeasureDevice(String broadcastId) {
		return DeviceSyncCentre.getInstance().deleteMeasureDevice(broadcastId);
	}

	public void setMeasureDevice(List<LsDeviceInfo> devices) {
		DeviceSyncCentre.getInstance().setMeasureDevices(devices);
	}

	/**
	 * Connects to every measured device and keeps connecting; their data goes to callback.
	 */
	public synchronized boolean startDataReceiveService(ReceiveDataCallback callback) {
		if (callback == null) {
			return false;
		}
		// A running search is stopped first. The callback is stored before syncing starts, so the
		// Bluetooth listener can restart sync with it.
		stopSearch();
		receiveCallback = callback;
		boolean started = DeviceSyncCentre.getInstance().startDataSync(callback);
		// Only FREE becomes DATA_RECEIVE. If a pairing is running the status stays DEVICE_PAIR,
		// and endPairing later switches to DATA_RECEIVE because sync is running.
		if (started && managerStatus == ManagerStatus.FREE) {
			managerStatus = ManagerStatus.DATA_RECEIVE;
		}
		return started;
	}

	public synchronized boolean stopDataReceiveService() {
		boolean stopped = DeviceSyncCentre.getInstance().stopDataSync();
		// Clearing the callback stops the Bluetooth listener from restarting sync; the status is
		// reset only from DATA_RECEIVE.
		receiveCallback = null;
		if (managerStatus == ManagerStatus.DATA_RECEIVE) {
			managerStatus = ManagerStatus.FREE;
		}
		return stopped;
	}

	public void enableDeviceDataSync(List<String> deviceIds) {
		DeviceSyncCentre.getInstance().setDataSyncEnabled(deviceIds, true);
	}

	public void disableDeviceDataSync(List<String> deviceIds) {
		DeviceSyncCentre.getInstance().setDataSyncEnabled(deviceIds, false);
	}

	public DeviceConnectState checkDeviceConnectState(String macAddress) {
		return DeviceSyncCentre.getInstance().getConnectState(macAddress);
	}

	// ---------------------------------------------------------------- requests

	public void sendRequest(LsDeviceInfo deviceInfo, ReqestComand command, RequestCallback callback) {
		DeviceSyncCentre.getInstance().sendRequest(deviceInfo, command, callback);
	}

	/**
	 * A request to the measured device with this MAC address.
	 */
	public void sendRequest(String macAddress, ReqestComand command, RequestCallback callback) {
		LsDeviceInfo info = DeviceSyncCentre.getInstance().getMeasureDevice(macAddress);
		// Only measured devices are found by MAC. An unknown address reports ERROR_NOT_CONNECTED,
		// and with a null callback nothing happens at all.
		if (info == null) {
			if (callback != null) {
				callback.onFail(ERROR_NOT_CONNECTED);
			}
			return;
		}
		sendRequest(info, command, callback);
	}

	/**
	 * Battery of a device: for the A6 band its device info (oid 12), reported in volts with status
	 * 0 normal or 1 charging. A failed read reports a null address and status -1.
	 */
	public void readDeviceVoltage(final String macAddress, final OnDeviceReadListener listener) {
		if (listener == null) {
			return;
		}
		final LsDeviceInfo info = DeviceSyncCentre.getInstance().getMeasureDevice(macAddress);
		// An unmeasured device or a protocol other than LS_A6 fails at once with a null address,
		// status -1 and voltage -1f, and no request is sent.
		if (info == null || !ProtocolType.LS_A6.toString().equalsIgnoreCase(info.getProtocolType())) {
			PLogUtil.e("no voltage read for " + macAddress + (info == null ? " (not measured)" : " of " + info.getProtocolType()));
			listener.onDeviceVoltageValue(null, -1, -1f);
			return;
		}
		sendRequest(info, new ReqestComand(OID_DEVICE_INFO), new RequestCallback() {
			@Override
			public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
				try {
					// The content is parsed as the band's LSHDeviceInfo protobuf, and the voltage
					// is divided by 1000, so 3850 becomes 3.85f. A parse error, or an address that
					// macToBytes cannot parse, ends in the same failure report as onFail.
					LSHSportRec.LSHDeviceInfo di = LSHSportRec.LSHDeviceInfo.parseFrom(dataPackage.getContentData());
					listener.onDeviceVoltageValue(macToBytes(macAddress), di.getStatusValue(), di.getVoltage() / 1000f);
				} catch (Exception e) {
					PLogUtil.e("bad device info from " + macAddress + ": " + e.getMessage());
					listener.onDeviceVoltageValue(null, -1, -1f);
				}
			}

			@Override
			public void onFail(int errorCode) {
				listener.onDeviceVoltageValue(null, -1, -1f);
			}
		});
	}

	/**
	 * Splits on colons and parses each part in base 16, so "0A:FF:10" gives {10, -1, 16}; the cast
	 * wraps values above 127 to negatives. A part that is not hex makes Integer.parseInt throw
	 * NumberFormatException, and a null mac throws NullPointerException.
	 */
	static byte[] macToBytes(String mac) {
		String[] parts = mac.split(":");
		byte[] out = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return out;
	}

	// ---------------------------------------------------------------- settings of the older devices

	public void updatePedometerCallRemind(String macAddress, boolean enable, int delay, OnSettingListener listener) {
		// Like every update method here except updateDeviceTimeFormat for an A6 band, this only
		// reports a failure through settingWithoutWorker.
		settingWithoutWorker(macAddress, "call remind", listener);
	}

	public void updatePedometerDialPeace(String macAddress, PedometerDialPeaceInfo info, OnSettingListener listener) {
		// A null info is concatenated as "null" into the log text and does not throw.
		settingWithoutWorker(macAddress, "dial " + info, listener);
	}

	public void updatePedometerWeather(String macAddress, PedometerWeatherInfo info, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "weather " + info, listener);
	}

	public void updatePedometerSedentary(String macAddress, boolean enable, List<PedometerSedentaryInfo> infos,
			OnSettingListener listener) {
		settingWithoutWorker(macAddress, "sedentary", listener);
	}

	public void updatePedometerHeartDetectionMode(String macAddress, HeartRateDetectionMode mode, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "heart rate mode " + mode, listener);
	}

	public void updatePedometerWearingStyles(String macAddress, PedometerWearingStyles style, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "wearing " + style, listener);
	}

	public void updatePedometerScreenMode(String macAddress, PedometerScreenMode mode, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "screen " + mode, listener);
	}

	public void updatePedometerPageSequence(String macAddress, List<PedometerPage> pages, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "pages " + pages, listener);
	}

	public void updatePedometerNightMode(String macAddress, boolean enable, PedometerNightMode mode, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "night mode " + mode, listener);
	}

	public void updatePedometerNoDisturbMode(String macAddress, boolean enable, PedometerNoDisturbMode mode,
			OnSettingListener listener) {
		settingWithoutWorker(macAddress, "no disturb " + mode, listener);
	}

	public void updatePedometerSwimmingInfo(String macAddress, PedometerSwimmingInfo info, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "swimming " + info, listener);
	}

	public void updatePedometerEncourage(String macAddress, PedometerEncourage encourage, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "encourage " + encourage, listener);
	}

	public void updatePedometerStepGoal(String macAddress, boolean enable, int steps, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "step goal " + steps, listener);
	}

	/**
	 * The A6 band takes the hour system as a request (OID_TIME_FORMAT: 0 24-hour, 1 12-hour); the
	 * older devices as their other settings.
	 */
	public void updateDeviceTimeFormat(final String macAddress, HourSystem hourSystem, final OnSettingListener listener) {
		LsDeviceInfo info = DeviceSyncCentre.getInstance().getMeasureDevice(macAddress);
		// Unmeasured devices and other protocols take the same failure path as the other settings.
		if (info == null || !ProtocolType.LS_A6.toString().equalsIgnoreCase(info.getProtocolType())) {
			settingWithoutWorker(macAddress, "time format " + hourSystem, listener);
			return;
		}
		ReqestComand command = new ReqestComand(OID_TIME_FORMAT, ReqestComand.METHOD_POST);
		// One content byte: 1 for HOUR_12, and 0 for anything else, including a null hourSystem.
		command.setConent(new byte[]{(byte) (hourSystem == HourSystem.HOUR_12 ? 1 : 0)});
		sendRequest(info, command, new RequestCallback() {
			@Override
			public void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo) {
				// listener may be null, in which case success and failure are dropped.
				if (listener != null) {
					listener.onSuccess(macAddress);
				}
			}

			@Override
			public void onFail(int errorCode) {
				if (listener != null) {
					listener.onFailure(errorCode);
				}
			}
		});
	}

	public void updateMessageRemind(String macAddress, boolean enable, MessageType type, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "message remind " + type, listener);
	}

	public void updateWeightScaleSetting(String macAddress, DeviceConfigInfoType type, Object value, OnSettingListener listener) {
		settingWithoutWorker(macAddress, "scale " + type + " " + value, listener);
	}

	/**
	 * These settings are written in the protocols of the A5 pedometers and the A6 scales, which no
	 * worker of this SDK speaks (the A6 band takes its settings as requests): the listener fails
	 * with ERROR_UNSUPPORTED_PROTOCOL, or ERROR_NOT_CONNECTED for a device not connected.
	 */
	private void settingWithoutWorker(String macAddress, String what, OnSettingListener listener) {
		// CONNECTED_SUCCESS gives ERROR_UNSUPPORTED_PROTOCOL; every other connect state gives
		// ERROR_NOT_CONNECTED.
		int error = checkDeviceConnectState(macAddress) == DeviceConnectState.CONNECTED_SUCCESS ? ERROR_UNSUPPORTED_PROTOCOL
				: ERROR_NOT_CONNECTED;
		// The failure is logged even when no listener is given.
		PLogUtil.e("setting " + what + " for " + macAddress + " not written, code=" + error);
		if (listener != null) {
			listener.onFailure(error);
		}
	}
}
