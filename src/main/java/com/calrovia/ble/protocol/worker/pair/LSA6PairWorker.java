/*
 * Drives one pairing as a chain of callbacks. connectDevice builds the three parsers and starts
 * the link, the GATT listener switches the band's channels off and back on, and each confirmed
 * post or get triggers the next step. The waitingFor field gates the two app calls, so each is
 * taken once and only at its step, and their work is moved onto the worker handler. Outgoing
 * packets go through write, which queues them and advances the GATT queue, and each finished write
 * advances it again. Every outcome (success, refusal, device error code, timeout or lost link)
 * passes through finish, which reports once and disconnects.
 */
package com.calrovia.ble.protocol.worker.pair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.PairCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.business.BusinessCentreStatus;
import com.calrovia.ble.business.push.msg.BasePushMessage;
import com.calrovia.ble.protobuf.bean.LSHLogin;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.calrovia.ble.protocol.IDeviceServiceProfiles;
import com.calrovia.ble.protocol.LSA6Command;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.frame.ResponseType;
import com.calrovia.ble.protocol.parser.LSA6ProtocolParser;
import com.calrovia.ble.protocol.parser.LSGetProtocolParser;
import com.calrovia.ble.protocol.parser.LSPostProtocolParser;
import com.calrovia.ble.protocol.parser.LSPushProtocolParser;
import com.calrovia.ble.protocol.parser.OnLsGetParseListener;
import com.calrovia.ble.protocol.parser.OnLsPostParseListener;
import com.calrovia.ble.protocol.parser.OnLsPushParseListener;
import com.calrovia.ble.protocol.stack.ProtocolMessage;
import com.calrovia.ble.protocol.stack.ProtocolWorkflow;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;
import com.calrovia.ble.protocol.worker.IBaseDeviceWorkerListener;
import com.calrovia.ble.system.gatt.common.BluetoothGattMessage;
import com.calrovia.ble.system.gatt.common.LSDeviceGattService;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.ble.tools.lsa6.TimeZoneUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Pairs the A6 band. After the channels are set up the app is asked for the device id the server
 * gives the band (CMD_DEVICE_ID, answered by registeringDeviceID); the id is posted (oid 2). Then
 * the app confirms the pairing (CMD_PAIRED_CONFIRM, answered by inputPairedConfirm); the bond and
 * the phone's time are posted (oid 5), the band's info is read (oid 12), and the result goes to
 * the pair callback. Status 0 is paired; any other is the reason it was not.
 */
public class LSA6PairWorker extends BaseDeviceWorker {

	/**
	 * Object ids carried in each post or get, so a parser's reply can be matched to the step that
	 * sent it.
	 */
	public static final byte OID_DEVICE_ID = 2;
	public static final byte OID_BOND = 5;
	public static final byte OID_DEVICE_INFO = 12;

	/**
	 * Pair-callback status codes. finish maps only STATUS_SUCCESS to pair status 1 and all others
	 * to 0, and device error codes are passed through as statuses too.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_REFUSED = 2;
	public static final int STATUS_BLUETOOTH_DISABLED = 5;
	public static final int STATUS_TIMEOUT = 11;
	public static final int STATUS_DISCONNECTED = 24;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final PairCallback pairCallback;
	private LSGetProtocolParser getParser;
	private LSPostProtocolParser postParser;
	private LSPushProtocolParser pushParser;
	/**
	 * The app call the pairing expects next, or null. registeringDeviceID and inputPairedConfirm
	 * compare it and clear it, so a repeated or early call is refused.
	 */
	private OperationCommand waitingFor;
	/**
	 * Set once by finish or cancel. After that finish returns at once, so the callback gets at
	 * most one result even when a timeout and a disconnect both fire.
	 */
	private boolean finished;

	public LSA6PairWorker(String broadcastId, LsDeviceInfo deviceInfo, Context context, PairCallback callback) {
		super(broadcastId);
		super.initialize(broadcastId, deviceInfo, context);
		this.pairCallback = callback;
	}

	@Override
	public void connectDevice(String keyId, Queue<ProtocolMessage> queue, BusinessCentreStatus status) {
		// An invalid address or a null queue is reported through the callback as
		// STATUS_DISCONNECTED at once, before any parser exists.
		if (!BluetoothAdapter.checkBluetoothAddress(keyId) || queue == null) {
			finish(STATUS_DISCONNECTED);
			return;
		}
		// The three parsers are made together here, so disconnect can test getParser alone before
		// touching all three.
		getParser = new LSGetProtocolParser(this, keyId, getListener);
		postParser = new LSPostProtocolParser(this, keyId, postListener);
		pushParser = new LSPushProtocolParser(this, keyId, pushListener);
		setDeviceConnectState(DeviceConnectState.CONNECTING);
		// The connection timer starts before connecting; postConnectionTimeoutMessage ends the
		// pairing only if the channels have not yet been enabled.
		initConnectionTimeout();
		connectWithAddress(keyId, queue, gattListener, status);
	}

	/**
	 * The device id the server gave the band. False when the band is not waiting for one.
	 */
	public boolean registeringDeviceID(final String deviceId, DeviceRegisterState state) {
		if (waitingFor != OperationCommand.CMD_DEVICE_ID || deviceId == null) {
			return false;
		}
		// Cleared before the post is queued, so a second call with another id returns false
		// instead of posting twice.
		waitingFor = null;
		mDeviceInfo.setDeviceId(deviceId);
		// The post runs on the worker handler; its success reply (oid 2) moves the pairing to
		// CMD_PAIRED_CONFIRM in postListener.
		runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				post(OID_DEVICE_ID, deviceId.getBytes(UTF8));
			}
		});
		return true;
	}

	/**
	 * The app's confirmation. Returns 1 when taken, 3 when the band is not waiting for it.
	 */
	public int inputPairedConfirm(final PairedConfirmInfo info) {
		if (waitingFor != OperationCommand.CMD_PAIRED_CONFIRM || info == null) {
			return 3;
		}
		// Taken even when the app refuses; the refusal itself is reported from the worker thread
		// as STATUS_REFUSED.
		waitingFor = null;
		runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				if (info.getConfirmState() != PairedConfirmState.PAIRING_SUCCESS) {
					finish(STATUS_REFUSED);
					return;
				}
				mDeviceInfo.setDeviceUserNumber(info.getUserNumber());
				// The current-time status from TimeZoneUtils is copied with its status switched to
				// Bond, so one oid 5 post carries the bond together with the phone's UTC seconds
				// and zone offset.
				LSHLogin.LSHBondStatus now = TimeZoneUtils.getCurrentTimezoneTime();
				LSHLogin.LSHBondStatus bond = now.toBuilder().setStatus(LSHLogin.LSHBondStatus.LSHStatus.Bond).build();
				post(OID_BOND, bond.toByteArray());
			}
		});
		return 1;
	}

	public OperationCommand getWaitingCommand() {
		return waitingFor;
	}

	/**
	 * Stops the pairing; no result is reported afterwards.
	 */
	public void cancel() {
		// Marked finished before disconnecting, so the DISCONNECTED event that follows reaches
		// finish but reports nothing.
		finished = true;
		disconnect();
	}

	@Override
	public void disconnect() {
		// Pending handler work and the parsers' ack timers are stopped before the link is dropped,
		// so no timeout fires afterwards.
		clearAllHandlerRunnable();
		if (getParser != null) {
			getParser.removeAckTimeoutEvent();
			postParser.removeAckTimeoutEvent();
			pushParser.removeAckTimeoutEvent();
		}
		requestCancelConnection();
	}

	private void runOnWorkerThread(Runnable r) {
		if (mWorkerHandler != null) {
			mWorkerHandler.post(r);
		}
	}

	private void finish(int status) {
		if (finished) {
			return;
		}
		finished = true;
		waitingFor = null;
		PLogUtil.i("pairing of " + mDeviceAddress + " ended, status=" + status);
		// For example, status 0 gives pair status 1, and status 11 (STATUS_TIMEOUT) gives 0.
		mDeviceInfo.setPairStatus(status == STATUS_SUCCESS ? 1 : 0);
		if (pairCallback != null) {
			pairCallback.onPairResults(mDeviceInfo, status);
		}
		// Disconnects only after reporting; the DISCONNECTED event this causes returns at the
		// finished check.
		disconnect();
	}

	private void post(byte oid, byte[] content) {
		// Each post takes a fresh sid. The blob splits the content into packets, and the post
		// parser's ack timer waits on this oid and sid pair.
		byte sid = LSA6Command.generPostSid();
		LSA6Command.Blob blob = LSA6Command.createBlob(content, oid, sid, false);
		writeWindow(blob, oid, sid);
		postParser.startAckTimeoutEvent(oid, sid);
	}

	private void writeWindow(LSA6Command.Blob blob, byte oid, byte sid) {
		// Every packet in the blob's list is queued in order; onBlobResponseAck calls this again
		// with the blob the parser hands back.
		for (byte[] packet : blob.getBlobList()) {
			write(packet, IDeviceServiceProfiles.LSDEVICE_POST_WRITE_DATA_UUID, oid, sid);
		}
	}

	private void get(byte oid) {
		byte sid = LSA6Command.generGetSid();
		// A get is a single start packet on the request channel with no content; the reply comes
		// back through getListener.
		write(LSA6Command.getStartACKArray(null, oid, sid), IDeviceServiceProfiles.LSDEVICE_REQUEST_WRITE_DATA_UUID, oid, sid);
		getParser.startAckTimeoutEvent(oid, sid);
	}

	private void write(byte[] data, UUID characteristic, byte oid, byte sid) {
		// Queued against the A6 service, then the queue is advanced; onCharacteristicWrite
		// advances it again after each write, so queued packets keep going out.
		addResponsePacketWithBytes(data, IDeviceServiceProfiles.LSDEVICE_SERVICE_UUID_A6, characteristic, 1, oid, sid,
				ResponseType.REQUEST_LSA6);
		handleNextBluetoothGattEvent();
	}

	private final IBaseDeviceWorkerListener gattListener = new IBaseDeviceWorkerListener() {

		@Override
		public void onConnectionStateChange(String address, DeviceConnectState state) {
			setDeviceConnectState(state);
			// A lost or failed link ends the pairing as STATUS_DISCONNECTED at any step, including
			// after cancel, where finish reports nothing.
			if (state == DeviceConnectState.DISCONNECTED || state == DeviceConnectState.CONNECTED_FAILED) {
				finish(STATUS_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscover(LSDeviceGattService service) {
			// Channel setup starts only when the base workflow has reached the indicate step, and
			// it first switches the notifying characteristics off.
			if (getNextWorkingflow() == ProtocolWorkflow.SET_INDICATE_FOR_CHARACTERISTICS) {
				disableCharacteristic(channels(), mDeviceGattService.getEnableCharacteristics());
			}
		}

		@Override
		public void onCharacteristicStatusChange(CharacteristicStatus status, boolean isDone, UUID serviceUUID, UUID characteristicUUID) {
			// Each disable status re-enables the channels. When enabling is done and the workflow
			// is at pairing, the link counts as connected and the app is asked for the device id.
			if (status == CharacteristicStatus.DISABLE_CHARACTERISTIC) {
				enableCharacteristic(channels(), mDeviceGattService.getEnableCharacteristics());
			} else if (status == CharacteristicStatus.ENABLE_DONE && getNextWorkingflow() == ProtocolWorkflow.PAIRING_DEVICE) {
				setDeviceConnectState(DeviceConnectState.CONNECTED_SUCCESS);
				waitingFor = OperationCommand.CMD_DEVICE_ID;
				if (pairCallback != null) {
					pairCallback.onDeviceOperationCommandUpdate(mDeviceAddress, OperationCommand.CMD_DEVICE_ID, mDeviceInfo);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(UUID serviceUUID, UUID characteristicUUID, byte[] content, ResponseType type) {
			handleNextBluetoothGattEvent();
		}

		@Override
		public void onCharacteristicChange(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
			// Notifications from other services are dropped. On the A6 service each notify
			// characteristic feeds its own parser, so request, post and push replies never mix.
			if (!IDeviceServiceProfiles.LSDEVICE_SERVICE_UUID_A6.equals(serviceUUID)) {
				return;
			}
			if (IDeviceServiceProfiles.LSDEVICE_REQUEST_NOTIFY_DATA_UUID.equals(characteristicUUID)) {
				getParser.parsingDataPackage(characteristicUUID, data);
			} else if (IDeviceServiceProfiles.LSDEVICE_POST_NOTIFY_DATA_UUID.equals(characteristicUUID)) {
				postParser.parsingDataPackage(characteristicUUID, data);
			} else if (IDeviceServiceProfiles.LSDEVICE_PUSH_NOTIFY_DATA_UUID.equals(characteristicUUID)) {
				pushParser.parsingDataPackage(characteristicUUID, data);
			}
		}
	};

	/**
	 * The three channel flags, passed as they stand to disableCharacteristic and
	 * enableCharacteristic along with the discovered notifying characteristics.
	 */
	private static List<String> channels() {
		List<String> flags = new ArrayList<String>();
		flags.add("A620");
		flags.add("A621");
		flags.add("A622");
		return flags;
	}

	private final OnLsPostParseListener postListener = new OnLsPostParseListener() {
		@Override
		public void onBlobResponseError(byte oid, byte sid, byte errorcode) {
			// The device's error byte is read unsigned; for example, (byte) 0x90 becomes status
			// 144 rather than -112.
			finish(errorcode & 0xFF);
		}

		@Override
		public void onBlobResponseAck(String key, byte oId, byte sId, int errorcode, LSA6Command.Blob blobObject) {
			// The parser asks for the blob's next window, which is written the same way as the
			// first.
			writeWindow(blobObject, oId, sId);
		}

		@Override
		public void onBlobResponseSuccess(String key, byte[] content, byte oId, byte sId, int sequence) {
			// Success of the device-id post opens the confirm step. Success of the bond post asks
			// for device info, whose reply ends the pairing in getListener.
			if (oId == OID_DEVICE_ID) {
				waitingFor = OperationCommand.CMD_PAIRED_CONFIRM;
				if (pairCallback != null) {
					pairCallback.onDeviceOperationCommandUpdate(mDeviceAddress, OperationCommand.CMD_PAIRED_CONFIRM, mDeviceInfo);
				}
			} else if (oId == OID_BOND) {
				get(OID_DEVICE_INFO);
			}
		}
	};

	private final OnLsGetParseListener getListener = new OnLsGetParseListener() {
		@Override
		public void onRquestneedSendAck(String key, byte oId, byte sId, byte[] requesPacket, int errorcode) {
			// The ack is written before a non-zero error code ends the pairing with that code as
			// the status.
			write(requesPacket, IDeviceServiceProfiles.LSDEVICE_REQUEST_WRITE_DATA_UUID, oId, sId);
			if (errorcode != 0) {
				finish(errorcode);
			}
		}

		@Override
		public void onMeasuredData(String key, DeviceDataPackage dp, byte oId, byte sId) {
			// Only the device-info reply (oid 12) matters here; other get replies are skipped.
			if (oId != OID_DEVICE_INFO) {
				return;
			}
			try {
				LSHSportRec.LSHDeviceInfo info = LSHSportRec.LSHDeviceInfo.parseFrom(dp.getContentData());
				// An empty firmware version leaves the stored one as it was.
				if (info.getFirmwareVersion().length() > 0) {
					mDeviceInfo.setFirmwareVersion(info.getFirmwareVersion());
				}
			} catch (Exception e) {
				PLogUtil.e("bad device info while pairing: " + e.getMessage());
			}
			// Reached even when parsing failed, so a bad info reply is only logged and the pairing
			// still reports success.
			finish(STATUS_SUCCESS);
		}
	};

	private final OnLsPushParseListener pushListener = new OnLsPushParseListener() {
		@Override
		public void onRquestneedSendAck(String key, byte oId, byte sId, byte[] requesPacket) {
			// Pushes are acked on the push channel, but their data is only logged.
			write(requesPacket, IDeviceServiceProfiles.LSDEVICE_PUSH_WRITE_DATA_UUID, oId, sId);
		}

		@Override
		public void onMeasuredData(String key, byte oId, byte sId, DeviceDataPackage dp) {
			PLogUtil.i("ignored while pairing: " + dp);
		}

		@Override
		public void onPushData(String key, byte oId, byte sId, DeviceDataPackage dp) {
			PLogUtil.i("ignored while pairing: " + dp);
		}
	};

	@Override
	protected void parseHandlerMessage(Message msg) {
		// Only the parsers' ack timeouts end the pairing; other handler messages are ignored.
		if (msg != null && msg.arg1 == LSA6ProtocolParser.MSG_ACK_TIMEOUT) {
			finish(STATUS_TIMEOUT);
		}
	}

	@Override
	protected void postConnectionTimeoutMessage() {
		// CONNECTED_SUCCESS is set once the channels are enabled, so after that point the
		// connection timer no longer ends the pairing.
		if (mDeviceConnectState != DeviceConnectState.CONNECTED_SUCCESS) {
			finish(STATUS_TIMEOUT);
		}
	}

	@Override
	protected void postWriteCharacteristicTimeout(BluetoothGattMessage message) {
		// A stuck write, enable or disable ends the pairing as STATUS_TIMEOUT.
		finish(STATUS_TIMEOUT);
	}

	@Override
	protected void postEnableCharacteristicTimeout(BluetoothGattMessage message) {
		finish(STATUS_TIMEOUT);
	}

	@Override
	protected void postDisableCharacteristicTimeout(BluetoothGattMessage message) {
		finish(STATUS_TIMEOUT);
	}

	/**
	 * A read timeout does not end the pairing.
	 */
	@Override
	protected void postReadCharacteristicTimeout(BluetoothGattMessage message) {
	}

	@Override
	protected void postDeviceReconnectMessage() {
		// A pairing is not retried; the app starts a new one.
	}

	@Override
	public void connectBluetoothDevice(BluetoothDevice device, Queue<ProtocolMessage> queue, boolean forceConnect,
			BusinessCentreStatus status) {
		// Pairing connects by address only, and forceConnect has no effect here.
		connectDevice(device.getAddress(), queue, status);
	}

	@Override
	public void onPushMessageNotify(BasePushMessage message) {
	}
}
