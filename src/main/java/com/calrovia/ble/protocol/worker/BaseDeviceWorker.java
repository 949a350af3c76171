/*
 * Runs one Bluetooth LE device's GATT link on its own HandlerThread. connectWithAddress opens the
 * link on that thread, and each system callback is reposted there and dropped unless it comes from
 * the current BluetoothGatt. Writes, reads and notification switches wait in one queue, whose list
 * is also the lock for the in-flight and round fields. Only one operation runs at a time:
 * handleNextBluetoothGattEvent marks it in flight and arms a timeout, and the matching completion
 * callback or that timeout clears it. Results go to the IBaseDeviceWorkerListener given at
 * connect, and subclasses supply the protocol through the abstract hooks and parseHandlerMessage.
 */
package com.calrovia.ble.protocol.worker;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.business.BusinessCentreStatus;
import com.calrovia.ble.business.IDeviceBusinessListener;
import com.calrovia.ble.business.log.BleDebugLogger;
import com.calrovia.ble.business.log.BleReportCentre;
import com.calrovia.ble.business.log.report.ActionEvent;
import com.calrovia.ble.business.push.PushCentre;
import com.calrovia.ble.business.push.msg.BasePushMessage;
import com.calrovia.ble.business.scan.BleScanCentre;
import com.calrovia.ble.protocol.IDeviceServiceProfiles;
import com.calrovia.ble.protocol.frame.ResponsePacket;
import com.calrovia.ble.protocol.frame.ResponseType;
import com.calrovia.ble.protocol.stack.ProtocolMessage;
import com.calrovia.ble.protocol.stack.ProtocolWorkflow;
import com.calrovia.ble.system.SystemBluetoothlayer;
import com.calrovia.ble.system.gatt.common.BluetoothGattMessage;
import com.calrovia.ble.system.gatt.common.LSDeviceGattService;
import com.calrovia.ble.tools.HexUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The connection half of a device worker: one GATT link, a queue of GATT operations run one at a
 * time, the steps of the protocol stack, and the worker thread every GATT event is handled on.
 * Subclasses hold the protocol.
 * <p>
 * Characteristic writes are run by handleNextBluetoothGattEvent; after each completed write the
 * subclass is told (onCharacteristicWrite) and starts the next. Notification switching runs as a
 * round over several characteristics: the round ends with ENABLE_DONE, or with
 * DISABLE_CHARACTERISTIC followed by DISABLE_DONE.
 */
public abstract class BaseDeviceWorker implements IBaseDeviceWorker, PushCentre.IPushMessageReceiver {

	/**
	 * Milliseconds. initConnectionTimeout arms it, and it is cancelled when service discovery
	 * succeeds.
	 */
	protected static final long CONNECTION_TIMEOUT = 30000L;
	/**
	 * Milliseconds one queued GATT operation may run before gattOperationTimeout ends it and
	 * starts the next.
	 */
	protected static final long GATT_OPERATION_TIMEOUT = 5000L;
	/**
	 * Milliseconds a scan sighting still counts as recent in checkReconnectPermission.
	 */
	private static final long SCAN_CACHE_VALID = 60000L;

	protected String mDeviceAddress;
	protected String mBroadcastId;
	protected LsDeviceInfo mDeviceInfo;
	protected Context appContext;
	/**
	 * The volatile state fields are read from callers' threads as well as the worker thread, so
	 * reads see the latest write without locking.
	 */
	protected volatile DeviceConnectState mDeviceConnectState = DeviceConnectState.UNKNOWN;
	protected volatile BusinessCentreStatus mWorkingStatus = BusinessCentreStatus.FREE;
	protected HandlerThread mWorkerHandlerThread;
	protected Handler mWorkerHandler;
	/**
	 * Only read in this class: compared in checkReconnectPermission and returned by
	 * getDeviceConnectCount.
	 */
	protected int reconnectCount;
	/**
	 * Polled one step at a time by getNextWorkingflow, which also updates currentProtocolMessage
	 * and currentWorkingflow.
	 */
	protected Queue<ProtocolMessage> currentProtocolMessageQueue;
	protected ProtocolMessage currentProtocolMessage;
	protected ProtocolWorkflow currentWorkingflow;
	protected String currentCmdVersion;
	protected volatile boolean isSetNotifyDone;
	protected LSDeviceGattService mDeviceGattService;
	protected IDeviceBusinessListener mDeviceProcessListener;

	private IBaseDeviceWorkerListener mGattListener;
	/**
	 * Callbacks compare their gatt with this field by identity, so events from a closed or
	 * replaced link are dropped. It is volatile because disconnectGatt and requestCancelConnection
	 * read it off the worker thread.
	 */
	private volatile BluetoothGatt mBluetoothGatt;
	/**
	 * Set by requestCancelConnection and cleared on each connect. While set, a disconnect before
	 * discovery is reported as DISCONNECTED rather than CONNECTED_FAILED.
	 */
	private volatile boolean proactiveDisconnect;
	private final LinkedList<BluetoothGattMessage> gattEventQueue = new LinkedList<BluetoothGattMessage>();
	/**
	 * The started operation awaiting its callback. While it is non-null,
	 * handleNextBluetoothGattEvent starts nothing.
	 */
	private BluetoothGattMessage inFlight;
	/**
	 * Kind of the notification round in progress, or null when none. finishRound reports it once
	 * and clears it.
	 */
	private CharacteristicStatus roundType;
	/**
	 * Descriptor writes the round still expects. Each completed one lowers it, and at zero or
	 * below the round ends.
	 */
	private int roundRemaining;
	/**
	 * Characteristic of the latest completed descriptor write; finishRound reports its service and
	 * UUID.
	 */
	private BluetoothGattCharacteristic roundLast;

	protected final Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			postDeviceReconnectMessage();
		}
	};

	private final Runnable connectionTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// The subclass decides what a timeout means through postConnectionTimeoutMessage.
			printLogMessage(getGeneralLogInfo(mDeviceAddress, "connection timeout", ActionEvent.Warning_Message, null, false));
			postConnectionTimeoutMessage();
		}
	};

	/**
	 * Runs on the worker thread when an operation overruns, or at once when it could not start. It
	 * takes inFlight under the lock, so a late completion callback finds nothing in flight and is
	 * dropped.
	 */
	private final Runnable gattOperationTimeout = new Runnable() {
		@Override
		public void run() {
			BluetoothGattMessage msg;
			synchronized (gattEventQueue) {
				msg = inFlight;
				inFlight = null;
			}
			// Null when the operation completed or the link was closed in the meantime.
			if (msg == null) {
				return;
			}
			printLogMessage("gatt operation timeout >> " + msg);
			switch (msg.getAction()) {
				case WRITE_CHARACTERISTIC:
					postWriteCharacteristicTimeout(msg);
					break;
				case READ_CHARACTERISTIC:
					postReadCharacteristicTimeout(msg);
					break;
				case ENABLE_CHARACTERISTIC:
					postEnableCharacteristicTimeout(msg);
					break;
				case DISABLE_CHARACTERISTIC:
					postDisableCharacteristicTimeout(msg);
					break;
				default:
					break;
			}
			// The queue keeps moving after a failed or overrun operation.
			handleNextBluetoothGattEvent();
		}
	};

	protected BaseDeviceWorker() {
	}

	protected BaseDeviceWorker(String broadcastId) {
		this.mBroadcastId = broadcastId;
	}

	/**
	 * The thread is created only on the first call, so later calls reuse it. A null deviceInfo
	 * leaves the address null. The application context is kept so that a short-lived context
	 * passed in is not held.
	 */
	protected void initialize(String broadcastId, LsDeviceInfo deviceInfo, Context context) {
		this.mBroadcastId = broadcastId;
		this.mDeviceInfo = deviceInfo;
		this.mDeviceAddress = deviceInfo == null ? null : deviceInfo.getMacAddress();
		this.appContext = context == null ? null : context.getApplicationContext();
		if (mWorkerHandlerThread == null) {
			mWorkerHandlerThread = new HandlerThread("worker-" + broadcastId);
			mWorkerHandlerThread.start();
			// Every message sent to the worker handler goes to the subclass's parseHandlerMessage.
			mWorkerHandler = new Handler(mWorkerHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					parseHandlerMessage(msg);
				}
			};
		}
		// Push messages for this broadcast ID then reach onPushMessageNotify.
		PushCentre.getInstance().registerPushCentreListener(broadcastId, this);
	}

	// ---------------------------------------------------------------- protocol hooks

	protected abstract void parseHandlerMessage(Message msg);

	protected abstract void postDeviceReconnectMessage();

	protected abstract void postConnectionTimeoutMessage();

	/**
	 * Called on the worker thread by gattOperationTimeout when an enable operation overruns or
	 * cannot start. The disable and read hooks below work the same way.
	 */
	protected abstract void postEnableCharacteristicTimeout(BluetoothGattMessage message);

	protected abstract void postDisableCharacteristicTimeout(BluetoothGattMessage message);

	protected abstract void postReadCharacteristicTimeout(BluetoothGattMessage message);

	/**
	 * Write timeouts are ignored unless a subclass overrides this.
	 */
	protected void postWriteCharacteristicTimeout(BluetoothGattMessage message) {
	}

	public abstract void connectBluetoothDevice(BluetoothDevice device, Queue<ProtocolMessage> queue, boolean forceConnect,
			BusinessCentreStatus status);

	@Override
	public abstract void connectDevice(String keyId, Queue<ProtocolMessage> queue, BusinessCentreStatus status);

	@Override
	public abstract void disconnect();

	@Override
	public abstract void onPushMessageNotify(BasePushMessage message);

	// ---------------------------------------------------------------- state

	@Override
	public DeviceConnectState getDeviceConnectState() {
		return mDeviceConnectState;
	}

	protected void setDeviceConnectState(DeviceConnectState state) {
		this.mDeviceConnectState = state;
	}

	@Override
	public void registerDeviceCentreCallback(IDeviceBusinessListener callback) {
		this.mDeviceProcessListener = callback;
	}

	public IDeviceBusinessListener getDeviceProcessListener() {
		return mDeviceProcessListener;
	}

	@Override
	public String getSourceMacAddress() {
		return mDeviceAddress;
	}

	@Override
	public String getDeviceBroadcastId() {
		return mBroadcastId;
	}

	@Override
	public LsDeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	@Override
	public int getDeviceConnectCount() {
		return reconnectCount;
	}

	@Override
	public DeviceUpgradeStatus getUpgradeStatus() {
		return DeviceUpgradeStatus.FREE;
	}

	public BusinessCentreStatus getWorkingStatus() {
		return mWorkingStatus;
	}

	public Handler getWorkerHandler() {
		return mWorkerHandler;
	}

	protected PushCentre.IPushCentreCallback getPushCentreCallback() {
		return PushCentre.getInstance().getPushCentreCallback();
	}

	protected boolean isProactiveDisconnect() {
		return proactiveDisconnect;
	}

	protected String getCurrentStatus() {
		return "status=" + mWorkingStatus + ", flow=" + currentWorkingflow + ", state=" + mDeviceConnectState + ", reconnect="
				+ reconnectCount;
	}

	/**
	 * The next step of the protocol stack, or null when it is used up. The step becomes the
	 * current one.
	 */
	protected ProtocolWorkflow getNextWorkingflow() {
		// With no queue or an empty one, the current step and message are left as they were.
		if (currentProtocolMessageQueue == null || currentProtocolMessageQueue.isEmpty()) {
			return null;
		}
		currentProtocolMessage = currentProtocolMessageQueue.poll();
		currentWorkingflow = currentProtocolMessage.getOperatingDirective();
		return currentWorkingflow;
	}

	// ---------------------------------------------------------------- logging

	protected void printLogMessage(String msg) {
		BleDebugLogger.printMessage(this, msg, 3);
	}

	protected String getPrintLogInfo(String msg, int level) {
		return "[" + mBroadcastId + "] " + msg;
	}

	protected String getGeneralLogInfo(String macAddress, String msg, ActionEvent event, String extra, boolean success) {
		// Building this text also records an action event in the report centre, so each call has a
		// side effect.
		BleReportCentre.getInstance().addActionEventLog(macAddress, event, success, msg, extra);
		return "[" + macAddress + "][" + event + "] " + msg;
	}

	protected String getSupperLogInfo(String macAddress, String msg, ActionEvent event, String extra, boolean success) {
		return getGeneralLogInfo(macAddress, msg + " {" + getCurrentStatus() + "}", event, extra, success);
	}

	protected String getAdvancedLogInfo(String macAddress, String msg, ActionEvent event, String extra, boolean success) {
		return getSupperLogInfo(macAddress, msg + " gattQueue=" + gattEventQueue.size(), event, extra, success);
	}

	// ---------------------------------------------------------------- handler and timers

	protected void initConnectionTimeout() {
		// Re-arming removes any pending timeout first, so the window restarts from this call.
		if (mWorkerHandler != null) {
			mWorkerHandler.removeCallbacks(connectionTimeoutRunnable);
			mWorkerHandler.postDelayed(connectionTimeoutRunnable, CONNECTION_TIMEOUT);
		}
	}

	protected void cancelReconnectTask() {
		if (mWorkerHandler != null) {
			mWorkerHandler.removeCallbacks(reconnectRunnable);
		}
	}

	/**
	 * Removes the worker's own timers: connection timeout, reconnect and GATT operation timeout.
	 */
	protected void clearAllHandlerRunnable() {
		if (mWorkerHandler != null) {
			mWorkerHandler.removeCallbacks(connectionTimeoutRunnable);
			mWorkerHandler.removeCallbacks(reconnectRunnable);
			mWorkerHandler.removeCallbacks(gattOperationTimeout);
		}
	}

	/**
	 * Drops everything waiting on the worker thread; the thread itself stays for later events.
	 */
	protected void clearWorkerHandler() {
		if (mWorkerHandler != null) {
			// A null token removes every runnable and message, the subclass's included.
			mWorkerHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Ends the worker thread; the worker is not used afterwards.
	 */
	public void release() {
		clearWorkerHandler();
		PushCentre.getInstance().unregisterPushCentreLisener(mBroadcastId);
		if (mWorkerHandlerThread != null) {
			// quitSafely lets messages already due run before the looper stops.
			mWorkerHandlerThread.quitSafely();
			mWorkerHandlerThread = null;
		}
	}

	/**
	 * Example with maxCount 3 and minCount 1: a count of 0 gives true and a count of 3 gives
	 * false. A count of 1 or 2 gives true only if a scan saw the device in the last 60000 ms. A
	 * scan time of 0 or less counts as never seen.
	 */
	protected boolean checkReconnectPermission(int maxCount, int minCount) {
		if (reconnectCount >= maxCount) {
			return false;
		}
		if (reconnectCount < minCount) {
			return true;
		}
		// Past the minimum, only a device seen advertising lately is worth another try.
		long seen = getScanCacheTime();
		return seen > 0 && System.currentTimeMillis() - seen < SCAN_CACHE_VALID;
	}

	protected long getScanCacheTime() {
		return BleScanCentre.getInstance().getScanCacheTime(mDeviceAddress);
	}

	/**
	 * Runs inline when already on the worker looper or when there is no handler, and posts
	 * otherwise, so handlers of GATT events never run on two threads at once.
	 */
	private void runOnWorker(Runnable r) {
		Handler h = mWorkerHandler;
		if (h == null || Looper.myLooper() == h.getLooper()) {
			r.run();
		} else {
			h.post(r);
		}
	}

	// ---------------------------------------------------------------- connection

	/**
	 * Opens the GATT link. The stack's first step (CONNECT_DEVICE) becomes current.
	 */
	protected void connectWithAddress(String address, Queue<ProtocolMessage> queue, IBaseDeviceWorkerListener listener,
			BusinessCentreStatus status) {
		this.mGattListener = listener;
		this.mWorkingStatus = status;
		this.currentProtocolMessageQueue = queue;
		this.proactiveDisconnect = false;
		this.isSetNotifyDone = false;
		// Operations queued for an earlier link must not run on the new one.
		clearBluetoothGattEventQueue();
		// Consumes the first step of the stack; the return value is not needed here.
		getNextWorkingflow();
		final BluetoothDevice device = SystemBluetoothlayer.getInstance().getRemoteDevice(address);
		if (device == null) {
			printLogMessage(getGeneralLogInfo(address, "no such device", ActionEvent.Connect_Message, null, false));
			// No GATT link is opened in this case, so the listener's failure report is the only
			// outcome.
			notifyStateChange(DeviceConnectState.CONNECTED_FAILED);
			return;
		}
		printLogMessage(getGeneralLogInfo(address, "connect gatt", ActionEvent.Connect_Message, null, true));
		if (listener != null) {
			listener.onConnectionRequestNotify(address);
		}
		// The link is opened on the worker thread, so its events (handled there too) find it set.
		runOnWorker(new Runnable() {
			@Override
			public void run() {
				// Closing the earlier link releases it, and its late callbacks fail the identity
				// check.
				BluetoothGatt old = mBluetoothGatt;
				if (old != null) {
					old.close();
				}
				mBluetoothGatt = SystemBluetoothlayer.getInstance().connectGatt(appContext, device, gattCallback);
				// connectGatt returned no link, so no connection callback will arrive to report
				// the failure.
				if (mBluetoothGatt == null) {
					notifyStateChange(DeviceConnectState.CONNECTED_FAILED);
				}
			}
		});
	}

	/**
	 * The listener is always called on the worker thread, like the GATT events.
	 */
	private void notifyStateChange(final DeviceConnectState state) {
		runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (mGattListener != null) {
					mGattListener.onConnectionStateChange(mDeviceAddress, state);
				}
			}
		});
	}

	/**
	 * Asks the link to close. The DISCONNECTED event follows from the GATT callback.
	 */
	protected void disconnectGatt(DisconnectStatus status) {
		// The field is read once because another thread may clear it.
		BluetoothGatt gatt = mBluetoothGatt;
		printLogMessage("disconnect gatt, status=" + status);
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	/**
	 * Closes the link at once; its later events are ignored.
	 */
	protected void disconnectGattWithBlocking() {
		// The field is cleared before closing so callbacks for this gatt fail the identity check,
		// and no state change is reported to the listener. The operation queue and the round
		// counters are reset as well.
		BluetoothGatt gatt = mBluetoothGatt;
		mBluetoothGatt = null;
		mDeviceGattService = null;
		synchronized (gattEventQueue) {
			inFlight = null;
		}
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		clearBluetoothGattEventQueue();
	}

	/**
	 * A disconnect the app asked for: it is not followed by a reconnect.
	 */
	protected void requestCancelConnection() {
		// The flag is set before the disconnect so the DISCONNECTED callback already sees it.
		proactiveDisconnect = true;
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			// With no link, no callback will come, so the state is reported directly.
			notifyStateChange(DeviceConnectState.DISCONNECTED);
			return;
		}
		disconnectGatt(DisconnectStatus.REQUEST);
	}

	/**
	 * Bytes are decoded with the platform default charset and trimmed. Unknown UUIDs are ignored,
	 * and null content or device info does nothing.
	 */
	protected void parseCharacteristicReadResults(UUID serviceUUID, UUID charUUID, byte[] content) {
		if (content == null || mDeviceInfo == null) {
			return;
		}
		String value = new String(content).trim();
		if (IDeviceServiceProfiles.DEVICEINFO_MODEL_NUMBER_UUID.equals(charUUID)) {
			mDeviceInfo.setModelNumber(value);
		} else if (IDeviceServiceProfiles.DEVICEINFO_SERIAL_NUMBER_UUID.equals(charUUID)) {
			mDeviceInfo.setDeviceSn(value);
		} else if (IDeviceServiceProfiles.DEVICEINFO_FIRMWARE_VERSION_UUID.equals(charUUID)) {
			mDeviceInfo.setFirmwareVersion(value);
		} else if (IDeviceServiceProfiles.DEVICEINFO_HARDWARE_VERSION_UUID.equals(charUUID)) {
			mDeviceInfo.setHardwareVersion(value);
		} else if (IDeviceServiceProfiles.DEVICEINFO_SOFTWARE_VERSION_UUID.equals(charUUID)) {
			mDeviceInfo.setSoftwareVersion(value);
		} else if (IDeviceServiceProfiles.DEVICEINFO_MANUFACTURER_UUID.equals(charUUID)) {
			mDeviceInfo.setManufactureName(value);
		}
	}

	// ---------------------------------------------------------------- GATT operation queue

	protected void addResponsePacketWithBytes(byte[] data, UUID serviceUUID, UUID characteristicUUID, int writeType, byte oid,
			byte sid, ResponseType type) {
		enqueueWrite(new ResponsePacket(data, serviceUUID, characteristicUUID, writeType, oid, sid, PacketProfile.UNKNOWN, type));
	}

	protected void addResponsePacketWithBytes(byte[] data, UUID serviceUUID, UUID characteristicUUID, int writeType,
			PacketProfile profile, ResponseType type) {
		// oid and sid are zero for packets built from a profile.
		enqueueWrite(new ResponsePacket(data, serviceUUID, characteristicUUID, writeType, 0, 0, profile, type));
	}

	/**
	 * Queues hex text as one write. Text that is not hex is dropped.
	 */
	protected void addResponsePacket(String hexData, UUID serviceUUID, UUID characteristicUUID, int writeType,
			PacketProfile profile, ResponseType type) {
		byte[] data = HexUtil.decodeHex(hexData);
		if (data == null) {
			printLogMessage("drop response packet that is not hex: " + hexData);
			return;
		}
		addResponsePacketWithBytes(data, serviceUUID, characteristicUUID, writeType, profile, type);
	}

	/**
	 * Only queues the write; something must call handleNextBluetoothGattEvent to run it. Before
	 * discovery the characteristic is null, and startOperation looks it up again.
	 */
	private void enqueueWrite(ResponsePacket packet) {
		BluetoothGattCharacteristic c = mDeviceGattService == null ? null
				: mDeviceGattService.getCharacteristic(packet.getServiceUUID(), packet.getCharacteristicUUID());
		synchronized (gattEventQueue) {
			gattEventQueue.add(new BluetoothGattMessage(CharacteristicStatus.WRITE_CHARACTERISTIC, c, packet));
		}
	}

	protected Queue<BluetoothGattMessage> getBluetoothGattEventQueue() {
		synchronized (gattEventQueue) {
			// Returns a copy, so changing it does not touch the real queue.
			return new LinkedList<BluetoothGattMessage>(gattEventQueue);
		}
	}

	/**
	 * The next queued operation: taken from the queue when remove is true, else only looked at.
	 */
	protected BluetoothGattMessage getNextBluetoothGattEvent(boolean remove) {
		synchronized (gattEventQueue) {
			return remove ? gattEventQueue.poll() : gattEventQueue.peek();
		}
	}

	/**
	 * Resetting roundType means a round in progress never reports its end. An operation already in
	 * flight is not affected.
	 */
	protected void clearBluetoothGattEventQueue() {
		synchronized (gattEventQueue) {
			gattEventQueue.clear();
			roundType = null;
			roundRemaining = 0;
		}
	}

	protected void enableCharacteristic(List<String> flags, List<BluetoothGattCharacteristic> characteristics) {
		startRound(CharacteristicStatus.ENABLE_CHARACTERISTIC, flags, characteristics);
	}

	protected void disableCharacteristic(List<String> flags, List<BluetoothGattCharacteristic> characteristics) {
		startRound(CharacteristicStatus.DISABLE_CHARACTERISTIC, flags, characteristics);
	}

	/**
	 * Switches notifications of every characteristic whose UUID contains one of the flags (all
	 * when flags is null).
	 */
	private void startRound(CharacteristicStatus type, List<String> flags, List<BluetoothGattCharacteristic> characteristics) {
		List<BluetoothGattCharacteristic> matching = new ArrayList<BluetoothGattCharacteristic>();
		if (characteristics != null) {
			for (BluetoothGattCharacteristic c : characteristics) {
				if (matches(flags, c.getUuid())) {
					matching.add(c);
				}
			}
		}
		synchronized (gattEventQueue) {
			// A new round replaces the counters of any earlier one, while that round's queued
			// messages stay in the queue.
			roundType = type;
			roundRemaining = matching.size();
			roundLast = null;
			for (BluetoothGattCharacteristic c : matching) {
				gattEventQueue.add(new BluetoothGattMessage(type, c, null));
			}
		}
		// An empty round still reports its end, with null service and UUID.
		if (matching.isEmpty()) {
			runOnWorker(new Runnable() {
				@Override
				public void run() {
					finishRound();
				}
			});
		} else {
			// If another operation is in flight this returns at once, and the round's operations
			// start as completions arrive.
			handleNextBluetoothGattEvent();
		}
	}

	/**
	 * A null flags list matches every UUID and an empty one matches none. Flags match
	 * case-insensitively as substrings of the UUID text: "2a37" matches
	 * 00002a37-0000-1000-8000-00805f9b34fb.
	 */
	private static boolean matches(List<String> flags, UUID uuid) {
		if (flags == null) {
			return true;
		}
		String s = uuid.toString().toUpperCase();
		for (String f : flags) {
			if (f != null && s.contains(f.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * roundType is taken and cleared under the lock, so each round is reported at most once. With
	 * no listener the round is still cleared, but nothing is reported.
	 */
	private void finishRound() {
		CharacteristicStatus type;
		BluetoothGattCharacteristic last;
		synchronized (gattEventQueue) {
			type = roundType;
			last = roundLast;
			roundType = null;
		}
		if (type == null || mGattListener == null) {
			return;
		}
		UUID service = last == null || last.getService() == null ? null : last.getService().getUuid();
		UUID uuid = last == null ? null : last.getUuid();
		if (type == CharacteristicStatus.ENABLE_CHARACTERISTIC) {
			mGattListener.onCharacteristicStatusChange(CharacteristicStatus.ENABLE_DONE, true, service, uuid);
		} else {
			// A disable round reports two events in this order.
			mGattListener.onCharacteristicStatusChange(CharacteristicStatus.DISABLE_CHARACTERISTIC, true, service, uuid);
			mGattListener.onCharacteristicStatusChange(CharacteristicStatus.DISABLE_DONE, true, service, uuid);
		}
	}

	/**
	 * Starts the next queued GATT operation unless one is still running.
	 */
	protected void handleNextBluetoothGattEvent() {
		BluetoothGattMessage msg;
		BluetoothGatt gatt = mBluetoothGatt;
		synchronized (gattEventQueue) {
			// One operation at a time: nothing starts while one is in flight or when there is no
			// link.
			if (inFlight != null || gatt == null) {
				return;
			}
			msg = gattEventQueue.poll();
			if (msg == null) {
				return;
			}
			inFlight = msg;
		}
		// The timeout is armed first: the operation may complete before startOperation returns.
		if (mWorkerHandler != null) {
			mWorkerHandler.removeCallbacks(gattOperationTimeout);
			mWorkerHandler.postDelayed(gattOperationTimeout, GATT_OPERATION_TIMEOUT);
		}
		boolean started = false;
		try {
			started = startOperation(gatt, msg);
		} catch (SecurityException e) {
			printLogMessage("no permission for gatt operation: " + e.getMessage());
		}
		// A failed start reports through gattOperationTimeout at once instead of waiting for the
		// delay. If inFlight has changed, a callback or close already ended this operation and
		// nothing is posted.
		if (!started && mWorkerHandler != null) {
			synchronized (gattEventQueue) {
				if (inFlight != msg) {
					return;
				}
			}
			mWorkerHandler.removeCallbacks(gattOperationTimeout);
			mWorkerHandler.post(gattOperationTimeout);
		}
	}

	@SuppressWarnings({"deprecation", "MissingPermission"})
	private boolean startOperation(BluetoothGatt gatt, BluetoothGattMessage msg) {
		BluetoothGattCharacteristic c = msg.getCharacteristic();
		// Resolves a write queued before discovery, once the service wrapper exists.
		if (c == null && msg.getDataPacket() != null && mDeviceGattService != null) {
			c = mDeviceGattService.getCharacteristic(msg.getDataPacket().getServiceUUID(),
					msg.getDataPacket().getCharacteristicUUID());
		}
		if (c == null) {
			printLogMessage("no characteristic for " + msg);
			return false;
		}
		switch (msg.getAction()) {
			case WRITE_CHARACTERISTIC:
				// A write type of 1 means write without response; any other value uses the default
				// write with response.
				c.setWriteType(msg.getDataPacket().getWriteType() == 1 ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
						: BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				c.setValue(msg.getDataPacket().getData());
				return gatt.writeCharacteristic(c);
			case READ_CHARACTERISTIC:
				return gatt.readCharacteristic(c);
			case ENABLE_CHARACTERISTIC:
			case DISABLE_CHARACTERISTIC: {
				boolean enable = msg.getAction() == CharacteristicStatus.ENABLE_CHARACTERISTIC;
				// setCharacteristicNotification only changes the local side; the descriptor write
				// below tells the device.
				gatt.setCharacteristicNotification(c, enable);
				BluetoothGattDescriptor d = c.getDescriptor(IDeviceServiceProfiles.CLIENT_CHARACTERISTIC_CONFIG_UUID);
				// Without a client configuration descriptor the operation counts as not started,
				// so its timeout hook runs at once.
				if (d == null) {
					return false;
				}
				if (!enable) {
					d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				} else if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
					d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				} else {
					d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
				return gatt.writeDescriptor(d);
			}
			default:
				return false;
		}
	}

	/**
	 * True when the running operation is one of the given actions on the given characteristic.
	 */
	private boolean isInFlight(BluetoothGattCharacteristic c, CharacteristicStatus... actions) {
		// Characteristics are matched by UUID rather than by object. A write whose characteristic
		// was never resolved is matched by its packet's UUID.
		synchronized (gattEventQueue) {
			if (inFlight == null || c == null) {
				return false;
			}
			boolean actionMatches = false;
			for (CharacteristicStatus a : actions) {
				if (inFlight.getAction() == a) {
					actionMatches = true;
				}
			}
			if (!actionMatches) {
				return false;
			}
			BluetoothGattCharacteristic f = inFlight.getCharacteristic();
			UUID uuid = f != null ? f.getUuid()
					: inFlight.getDataPacket() == null ? null : inFlight.getDataPacket().getCharacteristicUUID();
			return c.getUuid().equals(uuid);
		}
	}

	/**
	 * Ends the running operation; true when it was the given one.
	 */
	private boolean completeOperation() {
		// Returns false when nothing is in flight, for example when the timeout already ended the
		// operation, so the late callback is ignored. Otherwise it clears inFlight and cancels the
		// timeout.
		synchronized (gattEventQueue) {
			if (inFlight == null) {
				return false;
			}
			inFlight = null;
		}
		if (mWorkerHandler != null) {
			mWorkerHandler.removeCallbacks(gattOperationTimeout);
		}
		return true;
	}

	// ---------------------------------------------------------------- GATT callback

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			// System callbacks arrive on a binder thread and are reposted to the worker thread.
			runOnWorker(new Runnable() {
				@Override
				public void run() {
					if (gatt != mBluetoothGatt) {
						return;
					}
					// A CONNECTED state with a failure status matches neither branch, so nothing
					// happens here.
					if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
						printLogMessage(getGeneralLogInfo(mDeviceAddress, "gatt connected", ActionEvent.Connect_Message, null, true));
						discover(gatt);
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// A disconnect before service discovery is a failed connection. A
						// disconnect after discovery, or one the app asked for, is DISCONNECTED.
						boolean wasConnecting = mDeviceGattService == null;
						closeGatt(gatt);
						DeviceConnectState state = wasConnecting && !proactiveDisconnect ? DeviceConnectState.CONNECTED_FAILED
								: DeviceConnectState.DISCONNECTED;
						printLogMessage(getGeneralLogInfo(mDeviceAddress, "gatt " + state + " status=" + status,
								ActionEvent.Connect_Message, null, true));
						if (mGattListener != null) {
							mGattListener.onConnectionStateChange(mDeviceAddress, state);
						}
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			runOnWorker(new Runnable() {
				@Override
				public void run() {
					if (gatt != mBluetoothGatt) {
						return;
					}
					if (status != BluetoothGatt.GATT_SUCCESS) {
						printLogMessage("service discovery failed, status=" + status);
						disconnectGatt(DisconnectStatus.CANCEL);
						return;
					}
					// The service wrapper exists only after discovery, and the disconnect branch
					// uses it to tell a failed connect from a lost link.
					mDeviceGattService = new LSDeviceGattService(gatt);
					if (mWorkerHandler != null) {
						mWorkerHandler.removeCallbacks(connectionTimeoutRunnable);
					}
					if (mGattListener != null) {
						mGattListener.onServicesDiscover(mDeviceGattService);
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			// The value is copied on the callback thread, so a later operation on the same
			// characteristic object cannot change it before the worker reads it.
			final byte[] value = copy(characteristic.getValue());
			runOnWorker(new Runnable() {
				@Override
				public void run() {
					BluetoothGattMessage msg;
					synchronized (gattEventQueue) {
						msg = inFlight;
					}
					// The callback must come from the current link and match the in-flight write;
					// otherwise it is dropped.
					if (gatt != mBluetoothGatt || msg == null
							|| !isInFlight(characteristic, CharacteristicStatus.WRITE_CHARACTERISTIC) || !completeOperation()) {
						return;
					}
					ResponseType type = msg.getDataPacket() == null ? null : msg.getDataPacket().getResponseType();
					if (mGattListener != null) {
						// The queue does not advance here; the listener starts the next write
						// through handleNextBluetoothGattEvent.
						mGattListener.onCharacteristicWrite(characteristic.getService().getUuid(), characteristic.getUuid(), value, type);
					}
				}
			});
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
				final byte[] value, int status) {
			// One callback form passes the value and the older one leaves it on the
			// characteristic; both end in handleRead.
			handleRead(gatt, characteristic, copy(value));
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			handleRead(gatt, characteristic, copy(characteristic.getValue()));
		}

		private void handleRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
			runOnWorker(new Runnable() {
				@Override
				public void run() {
					if (gatt != mBluetoothGatt || !isInFlight(characteristic, CharacteristicStatus.READ_CHARACTERISTIC)
							|| !completeOperation()) {
						return;
					}
					// A completed read does not start the next queued operation either.
					if (mGattListener != null) {
						mGattListener.onCharacteristicRead(characteristic.getService().getUuid(), characteristic.getUuid(), value);
					}
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			runOnWorker(new Runnable() {
				@Override
				public void run() {
					if (gatt != mBluetoothGatt || !isInFlight(descriptor.getCharacteristic(), CharacteristicStatus.ENABLE_CHARACTERISTIC,
							CharacteristicStatus.DISABLE_CHARACTERISTIC) || !completeOperation()) {
						return;
					}
					boolean done;
					synchronized (gattEventQueue) {
						// Example: a round of three characteristics counts 3, 2, 1, 0. The first
						// two completions start the next descriptor write, and the third calls
						// finishRound.
						roundLast = descriptor.getCharacteristic();
						roundRemaining--;
						done = roundType != null && roundRemaining <= 0;
					}
					if (done) {
						finishRound();
					} else {
						handleNextBluetoothGattEvent();
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			handleChange(gatt, characteristic, copy(value));
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			handleChange(gatt, characteristic, copy(characteristic.getValue()));
		}

		private void handleChange(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
			runOnWorker(new Runnable() {
				@Override
				public void run() {
					// Notifications are not queue operations and pass straight to the listener.
					if (gatt != mBluetoothGatt || mGattListener == null) {
						return;
					}
					mGattListener.onCharacteristicChange(characteristic.getService().getUuid(), characteristic.getUuid(), value);
				}
			});
		}
	};

	@SuppressWarnings("MissingPermission")
	private void discover(BluetoothGatt gatt) {
		try {
			// A failed or denied discovery disconnects. Since no service wrapper exists yet, the
			// DISCONNECTED callback reports CONNECTED_FAILED unless the app asked for the
			// disconnect.
			if (!gatt.discoverServices()) {
				disconnectGatt(DisconnectStatus.CANCEL);
			}
		} catch (SecurityException e) {
			printLogMessage("no permission to discover services: " + e.getMessage());
			disconnectGatt(DisconnectStatus.CANCEL);
		}
	}

	/**
	 * Clears the link and the in-flight operation but keeps queued operations; with no link,
	 * handleNextBluetoothGattEvent leaves them waiting.
	 */
	private void closeGatt(BluetoothGatt gatt) {
		try {
			gatt.close();
		} catch (SecurityException e) {
			printLogMessage("no permission to close gatt: " + e.getMessage());
		}
		mBluetoothGatt = null;
		mDeviceGattService = null;
		synchronized (gattEventQueue) {
			inFlight = null;
		}
		if (mWorkerHandler != null) {
			mWorkerHandler.removeCallbacks(gattOperationTimeout);
		}
	}

	private static byte[] copy(byte[] value) {
		return value == null ? null : value.clone();
	}
}
