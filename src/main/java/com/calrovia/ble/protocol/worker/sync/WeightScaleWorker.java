/*
 * Drives one Bluetooth LE weight scale that speaks a protobuf-based protocol over the pedometer
 * service. connectDevice builds a fresh packet parser and hands a protocol stack to the base
 * worker. GATT callbacks and incoming protocol packets then move currentWorkingflow through these
 * steps: disable channels, enable indications, write the auth response, write the init response,
 * then wait for data. The auth and init steps each wait on two events that can arrive in either
 * order, so shared flags record which one came first. Unexpected drops or connection timeouts
 * reset the working status to FREE and schedule a reconnect five seconds later, within the base
 * class's retry bounds.
 */
package com.calrovia.ble.protocol.worker.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.business.BusinessCentreStatus;
import com.calrovia.ble.business.IDeviceBusinessListener;
import com.calrovia.ble.business.log.BleDebugLogger;
import com.calrovia.ble.business.log.BleReportCentre;
import com.calrovia.ble.business.log.report.ActionEvent;
import com.calrovia.ble.business.push.PushCentre;
import com.calrovia.ble.business.push.msg.BasePushMessage;
import com.calrovia.ble.business.scan.BleScanCentre;
import com.calrovia.ble.protocol.IDeviceServiceProfiles;
import com.calrovia.ble.protocol.frame.ResponseType;
import com.calrovia.ble.protocol.parser.A5ProtocolParser;
import com.calrovia.ble.protocol.parser.OnDataPackageParseListener;
import com.calrovia.ble.protocol.protobuf.ProtobufManager;
import com.calrovia.ble.protocol.stack.ProtocolMessage;
import com.calrovia.ble.protocol.stack.ProtocolStackClassifier;
import com.calrovia.ble.protocol.stack.ProtocolWorkflow;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;
import com.calrovia.ble.protocol.worker.IBaseDeviceWorkerListener;
import com.calrovia.ble.system.SystemBluetoothlayer;
import com.calrovia.ble.system.gatt.common.BluetoothGattMessage;
import com.calrovia.ble.system.gatt.common.LSDeviceGattService;
import com.calrovia.ble.tools.DataFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Worker for one device, keyed by broadcast ID; all GATT and protocol events reach it through the
 * two listener fields below.
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class WeightScaleWorker extends BaseDeviceWorker
{

	private static final String TAG = "WeightScaleWorker";
	// Recreated on every connectDevice call, so reassembly state from an earlier connection never
	// carries into a new one.
	private A5ProtocolParser mDataDataPackageHandler;
	// Set when a 0x2711 packet yields a non-empty auth response list; it is cleared only when the
	// indicate step starts.
	private boolean isCompletedOfReceiveAuthRequest;
	// Set when a 0x2713 packet yields an init response. The init step is only started from
	// onCharacteristicWrite once this is true.
	private boolean isSuccessForAuth;
	// The pair is passed as max and min bounds to the base class's checkReconnectPermission on
	// every reconnect decision.
	private final static int MIN_RECONNECT_COUNT = 2;
	private final static int MAX_RECONNECT_COUNT = 3;
	// Assigned on service discovery and not read anywhere in this class.
	private ProtocolType currentProtocolType;

	// Starts idle, with no reconnects counted and no pending protocol message, and drops any push
	// listener still registered under this broadcast ID.
	public WeightScaleWorker(String broadcastId, LsDeviceInfo deviceInfo, Context context)
	{
		super(broadcastId);
		super.initialize(broadcastId, deviceInfo, context);

		reconnectCount = 0;
		currentProtocolMessageQueue = null;
		currentProtocolMessage = null;
		PushCentre.getInstance().unregisterPushCentreLisener(broadcastId);
	}

	@Override
	public DeviceConnectState getDeviceConnectState()
	{
		return mDeviceConnectState;
	}

	@Override
	public void registerDeviceCentreCallback(IDeviceBusinessListener callback)
	{
		super.mDeviceProcessListener = callback;
	}

	// Starts a connection only when the worker is FREE and the address is valid; otherwise it logs
	// a warning and does nothing.
	@Override
	public void connectDevice(String deviceMacAddress, Queue<ProtocolMessage> protocolStack, BusinessCentreStatus type)
	{

		if (BusinessCentreStatus.FREE != mWorkingStatus)
		{
			String content = "failed to send connect device request,status error=" + this.mWorkingStatus;
			super.printLogMessage(
					super.getGeneralLogInfo(mDeviceInfo.getMacAddress(), content, ActionEvent.Warning_Message, null, false));
			return;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(deviceMacAddress) || protocolStack == null)
		{
			String content = "failed to send connect device request with address=" + deviceMacAddress;
			super.printLogMessage(
					super.getGeneralLogInfo(mDeviceInfo.getMacAddress(), content, ActionEvent.Warning_Message, null, false));
			return;
		}
		// Resets the per-connection protocol state before the base class starts connecting.
		// isCompletedOfReceiveAuthRequest is reset later, when the indicate step begins.
		mDataDataPackageHandler = new A5ProtocolParser(deviceMacAddress, onDataPackageHandlerListener);
		super.currentCmdVersion = null;
		super.isSetNotifyDone = false;
		isSuccessForAuth = false;
		super.connectWithAddress(deviceMacAddress, protocolStack, mProtocolHandlerListener, type);

	}

	// Drops the scan cache entry and pending handler work, then asks the base class to cancel.
	// REQUEST skips disconnectGatt inside cancelDeviceConnected, because requestCancelConnection
	// has already been called.
	@Override
	public void disconnect()
	{
		// 清除扫描缓存数据
		BleScanCentre.getInstance().removeScanCaching(this.mDeviceAddress);

		// 断开连接
		super.clearAllHandlerRunnable();
		super.clearWorkerHandler();
		super.requestCancelConnection();
		this.cancelDeviceConnected(DisconnectStatus.REQUEST);

	}

	@Override
	public String getSourceMacAddress()
	{
		return this.mDeviceAddress;
	}

	@Override
	public int getDeviceConnectCount()
	{
		return this.reconnectCount;
	}

	// Receives connection and GATT events from the base worker and turns them into workflow steps.
	private IBaseDeviceWorkerListener mProtocolHandlerListener = new IBaseDeviceWorkerListener()
	{

		@Override
		public void onConnectionRequestNotify(String address)
		{
			// Starts the timeout that later ends in postConnectionTimeoutMessage if the connection
			// never succeeds.
			initConnectionTimeout();
		}

		@Override
		public void onConnectionStateChange(String address, DeviceConnectState state)
		{

			// update connection status
			updateDeviceConnectState(state);
			if (DeviceConnectState.DISCONNECTED == state)
			{
				// A drop the worker asked for ends the session. Any other drop is either retried
				// or given up, depending on the reconnect bounds.
				if (isProactiveDisconnect())
				{
					cancelDeviceConnected(DisconnectStatus.REQUEST);
					clearWorkerHandler();
				}
				else
				{
					// 校验是否要继续重连操作
					boolean resume = checkReconnectPermission(MAX_RECONNECT_COUNT, MIN_RECONNECT_COUNT);
					// When retries are used up, the worker stops and tells the business listener,
					// which can then fall back to scanning.
					if (!resume)
					{
						String content = "resume scan device[" + mDeviceAddress + "] ;lastCacheTime:" + getScanCacheTime();
						printLogMessage(getGeneralLogInfo(mDeviceAddress, content, ActionEvent.Cancel_Reconnect, null, true));

						cancelDeviceConnected(DisconnectStatus.REQUEST);
						clearWorkerHandler();
						getDeviceProcessListener().onCancelReconnectReauest(mDeviceInfo, WeightScaleWorker.this);

					}
					else
					{
						// Without a worker handler thread nothing is scheduled, and the worker
						// stays in its current status.
						if (mWorkerHandlerThread != null)
						{
							cancelReconnectTask();
							BleReportCentre.getInstance().addActionEventLog(mDeviceAddress, ActionEvent.Abnormal_Disconnect, true,
									getCurrentStatus(), null);
							// connectDevice returns early unless the status is FREE, so the status
							// is reset before the delayed reconnect is queued.
							mWorkingStatus = BusinessCentreStatus.FREE;
							mWorkerHandler.postDelayed(reconnectRunnable, 5000L);
						}
					}
				}
			}
		}

		@Override
		public void onServicesDiscover(LSDeviceGattService deviceGattService)
		{
			// Disabling the "FEC8" channel comes first; its DISABLE_DONE status advances the
			// workflow in onCharacteristicStatusChange.
			currentProtocolType = ProtocolType.WECHAT_WEIGHT_SCALE;
			List<String> disableChannels = new ArrayList<String>();
			disableChannels.add("FEC8");
			disableCharacteristic(disableChannels, mDeviceGattService.getEnableCharacteristics());

		}

		@Override
		public void onCharacteristicWrite(UUID serviceUUID, UUID characteristicUUID, byte[] content, ResponseType type)
		{
			if (serviceUUID.equals(IDeviceServiceProfiles.PEDOMETER_SERVICE_UUID_WECHAT))
			{
				// During the auth step, queued GATT writes are drained one per write callback.
				// Only when the queue is empty does the workflow advance.
				if (currentWorkingflow == ProtocolWorkflow.WRITE_AUTH_RESPONSE_FOR_WECHAT)
				{
					BluetoothGattMessage gattCommandModel = getNextBluetoothGattEvent(false);
					if (gattCommandModel != null)
					{
						handleNextBluetoothGattEvent();
						return;
					}
					currentWorkingflow = getNextWorkingflow();
					// If the init response is not ready yet, the init step is left pending and the
					// 0x2713 branch of handleProtobufDataPacket starts it instead.
					if (isSuccessForAuth && currentWorkingflow == ProtocolWorkflow.WRITE_INIT_RESPONSE_FOR_WECHAT)
					{
						handleProtocolWorkingflow(currentWorkingflow);
					}

				}
				else
				{
					handleNextBluetoothGattEvent();
				}
			}
		}

		@Override
		public void onCharacteristicStatusChange(CharacteristicStatus status, boolean isDone, UUID serviceUUID,
				UUID characteristicUUID)
		{
			// DISABLE_DONE moves to the next step, normally the indicate step that enables the
			// characteristics.
			if (CharacteristicStatus.DISABLE_DONE == status)
			{
				ProtocolWorkflow nextStep = getNextWorkingflow();
				handleProtocolWorkingflow(nextStep);
			}
			else if (CharacteristicStatus.ENABLE_DONE == status)
			{
				isSetNotifyDone = true;
				// Writing the auth response needs both indications on and the auth request
				// received. Whichever finishes second triggers the step, here or in the 0x2711
				// branch.
				if (isCompletedOfReceiveAuthRequest && currentWorkingflow == ProtocolWorkflow.SET_INDICATE_FOR_CHARACTERISTICS)
				{
					currentWorkingflow = getNextWorkingflow();
					if (currentWorkingflow == ProtocolWorkflow.WRITE_AUTH_RESPONSE
							|| currentWorkingflow == ProtocolWorkflow.WRITE_AUTH_RESPONSE_FOR_WECHAT)
						handleProtocolWorkingflow(currentWorkingflow);
				}
			}
		}

		@Override
		public void onCharacteristicRead(UUID serviceUUID, UUID charaUUID, byte[] content)
		{
			// Only device-information reads are parsed. Each one pulls the next queued GATT event,
			// so reads run one at a time.
			if (IDeviceServiceProfiles.DEVICEINFO_SERVICE_UUID.equals(serviceUUID))
			{
				parseCharacteristicReadResults(serviceUUID, charaUUID, content);
				handleNextBluetoothGattEvent();
			}
		}

		@Override
		public void onCharacteristicChange(UUID serviceUUID, UUID characteristicUUID, byte[] content)
		{
			if (serviceUUID.equals(IDeviceServiceProfiles.PEDOMETER_SERVICE_UUID_WECHAT))
			{
				// Raw notifications go to the parser created in connectDevice. It was built with
				// onDataPackageHandlerListener, which leads to handleProtobufDataPacket.
				mDataDataPackageHandler.parsingProtobufDataPacket(characteristicUUID, content);
			}

		}

	};

	// Stores the new state and forwards connection results to the business listener. Failures and
	// drops always report the caller service as UNAVAILABLE first.
	private void updateDeviceConnectState(DeviceConnectState status)
	{
		super.setDeviceConnectState(status);

		if (DeviceConnectState.CONNECTED_FAILED == status || DeviceConnectState.DISCONNECTED == status)
		{
			if (this.getDeviceProcessListener() != null)
				this.getDeviceProcessListener().onDeviceCallServiceStateChange(this.mDeviceAddress,
						CallerServiceState.UNAVAILABLE);
			// A failure or drop while SYNCING in the connect or indicate step returns before the
			// state-change callback. Example: DISCONNECTED during SET_INDICATE_FOR_CHARACTERISTICS
			// reports only UNAVAILABLE.
			if (mWorkingStatus == BusinessCentreStatus.SYNCING)
			{
				if (currentWorkingflow == ProtocolWorkflow.SET_INDICATE_FOR_CHARACTERISTICS
						|| currentWorkingflow == ProtocolWorkflow.CONNECT_DEVICE)
				{
					return;
				}
			}
		}

		// Only success, disconnect and failure reach onDeviceConnectStateChange; other states are
		// stored silently.
		if ((DeviceConnectState.CONNECTED_SUCCESS == status || DeviceConnectState.DISCONNECTED == status || DeviceConnectState.CONNECTED_FAILED == status)
				&& this.getDeviceProcessListener() != null)
		{
			this.getDeviceProcessListener().onDeviceConnectStateChange(this.getDeviceBroadcastId(), status, this);

		}

	}

	@SuppressLint("NewApi")
	private void cancelDeviceConnected(DisconnectStatus type)
	{
		super.clearAllHandlerRunnable();
		// REQUEST only clears pending runnables. Any other type also tears down the GATT link.
		if (DisconnectStatus.REQUEST != type)
			this.disconnectGatt(type);
	}

	private OnDataPackageParseListener onDataPackageHandlerListener = new OnDataPackageParseListener()
	{

		@Override
		public void onReceiveProtobufDataPacket(String deviceId, String dataContent)
		{
			// Empty or null packets are logged and dropped before any parsing.
			if (dataContent == null || dataContent.length() == 0)
			{
				String content = "Error,failed to receive wechat protocol measure data...." + dataContent;
				BleDebugLogger.printMessage(this, content, 1);
				return;
			}
			handleProtobufDataPacket(dataContent);
		}
	};

	// Parses one packet given as a hex string and dispatches it on its type code.
	private void handleProtobufDataPacket(String strData)
	{
		// Spaces are removed first, so every later index counts hex characters. Two characters
		// make one byte.
		strData = strData.replace(" ", "");
		// The first 16 hex characters (8 bytes) form a header: a length field at 4–8, a type at
		// 8–12 and a checkSum field at 12–16.
		if (strData.length() < 16)
		{
			BleDebugLogger.printMessage(this, "Error,wechat protocol data packet too short..." + strData, 1);
			return;
		}
		int type = Integer.valueOf(strData.substring(8, 12), 16);
		Log.i(TAG, "type=" + type);
		String checkSum = strData.substring(12, 16);
		// Example: a length field of 0015 gives 0x15 − 8 = 13 protobuf bytes. That is 26 hex
		// characters starting at index 16, so the string needs at least 42 characters to pass the
		// check below.
		int lenOfProtobufData = Integer.valueOf(strData.substring(4, 8), 16) - 8;
		if (lenOfProtobufData < 0 || lenOfProtobufData * 2 > strData.length() - 16)
		{
			BleDebugLogger.printMessage(this, "Error,invalid wechat protocol data length..." + strData, 1);
			return;
		}

		String protobufData = strData.substring(16, 16 + lenOfProtobufData * 2);
		List<String> mList = new ArrayList<String>();
		switch (type)
		{
			// Type 0x2711 queues the auth response. An empty response list ends the connection.
			case 0x2711:
				mList = ProtobufManager.getAuthResp(checkSum);
				if (mList != null && mList.size() > 0)
				{

					this.formatWechatPedometerResponsePacket(mList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
					isCompletedOfReceiveAuthRequest = true;
					// The auth step starts here only if indications were already enabled;
					// otherwise the ENABLE_DONE callback starts it.
					if (isSetNotifyDone && currentWorkingflow == ProtocolWorkflow.SET_INDICATE_FOR_CHARACTERISTICS)
					{
						currentWorkingflow = getNextWorkingflow();
						if (currentWorkingflow == ProtocolWorkflow.WRITE_AUTH_RESPONSE_FOR_WECHAT)
							handleProtocolWorkingflow(currentWorkingflow);
					}
				}
				else
				{
					cancelDeviceConnected(DisconnectStatus.CANCEL);
				}
				break;
			// Type 0x2712 first moves past a pending init step, then carries measurement data.
			// Data arriving in any other step cancels the connection.
			case 0x2712:
				if (currentWorkingflow == ProtocolWorkflow.WRITE_INIT_RESPONSE_FOR_WECHAT)
					currentWorkingflow = getNextWorkingflow();
				if (currentWorkingflow == ProtocolWorkflow.WAITING_TO_RECEIVE_DATA)
				{

					this.hanleDataPacketForWechatPedometer(protobufData, checkSum);

					// Pulls the next queued GATT event so the response queued for this data packet
					// gets written.
					this.handleNextBluetoothGattEvent();

				}
				else
				{
					cancelDeviceConnected(DisconnectStatus.CANCEL);
				}
				break;
			// Type 0x2713 reports the connection as successful before the init response is built,
			// even if that response later turns out empty.
			case 0x2713:
				updateDeviceConnectState(DeviceConnectState.CONNECTED_SUCCESS);
				mList = ProtobufManager.getInitResp(checkSum);
				if (mList != null && mList.size() > 0)
				{
					isSuccessForAuth = true;
					this.formatWechatPedometerResponsePacket(mList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
					// If the workflow is already at the init step, writing starts now; otherwise
					// onCharacteristicWrite starts it once the auth writes have drained.
					if (currentWorkingflow == ProtocolWorkflow.WRITE_INIT_RESPONSE_FOR_WECHAT)
						handleProtocolWorkingflow(currentWorkingflow);
				}
				else
				{
					cancelDeviceConnected(DisconnectStatus.CANCEL);
				}
				break;
		}

	}

	// Decodes the protobuf payload, answers the device, and forwards accepted data to the business
	// listener.
	protected void hanleDataPacketForWechatPedometer(String protobufContent, String strCheckSum)
	{
		String baseData = "";
		String strCmdID = "";
		// The command ID is the first two characters of the decoded data. It stays empty if
		// decoding fails or the data is shorter than two characters.
		byte[] bytes = DataFormatUtils.hexStringToBytes(protobufContent);
		if (bytes != null)
		{
			baseData = ProtobufManager.getData(bytes);
			if (baseData != null && baseData.length() >= 2)
			{
				strCmdID = baseData.substring(0, 2);
			}
		}

		List<String> mList = new ArrayList<String>();
		PacketProfile packagetType = ProtobufManager.getProtobufCommandID(strCmdID);
		// Packets of type C7 get a response that carries the user's settings when PushCentre has
		// them for this device.
		if (PacketProfile.PEDOMETER_DATA_C7 == packagetType)
		{

			PedometerUserInfo userInfoModel = PushCentre.getInstance().getPedometerUserInfo(mDeviceAddress);
			if (userInfoModel != null)
			{
				// The user's height is multiplied by 100 before it goes into the C7 content, next
				// to weight and weekly step target.
				String userInfo = ProtobufManager.getDetailContent("C7", userInfoModel.getWeight(), userInfoModel.getHeight() * 100,
						userInfoModel.getWeekTargetSteps(), 0);

				mList = ProtobufManager.getManufactureResp(strCheckSum, true, userInfo);
				BleDebugLogger.printMessage(this, "Response for C7 with user info>> " + mList, 3);
			}
			else
			{
				// Without user info, the command ID itself is the response content.
				mList = ProtobufManager.getManufactureResp(strCheckSum, true, strCmdID);
				BleDebugLogger.printMessage(this, "Response for C7 without user info>> " + mList, 3);
			}
			this.formatWechatPedometerResponsePacket(mList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			if (this.getDeviceProcessListener() != null)
			{
				this.getDeviceProcessListener().onNewDeviceMeasureDataNotify(this.mDeviceInfo, baseData, packagetType);
			}
		}
		else if (ProtobufManager.isWechatProtocolDataPacket(packagetType))
		{
			// Other recognised data types get a plain acknowledgement plus a listener
			// notification. Unrecognised types are only logged and get no response.
			mList = ProtobufManager.getManufactureResp(strCheckSum, true, strCmdID);
			formatWechatPedometerResponsePacket(mList, ResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			if (this.getDeviceProcessListener() != null)
			{
				this.getDeviceProcessListener().onNewDeviceMeasureDataNotify(this.mDeviceInfo, baseData, packagetType);
			}
		}
		else
		{
			String content = "Error,failed to parse wechat pedometer data..." + protobufContent;
			BleDebugLogger.printMessage(this, content, 1);
		}

	}

	// Queues each element of the list as a response packet for the write characteristic, using the
	// default write type. A null or empty list queues nothing.
	protected void formatWechatPedometerResponsePacket(List<String> dataList, ResponseType type)
	{
		if (dataList != null && dataList.size() > 0)
		{
			UUID serviceUUID = IDeviceServiceProfiles.PEDOMETER_SERVICE_UUID_WECHAT;
			UUID charUUid = IDeviceServiceProfiles.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
			int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
			for (int i = 0; i < dataList.size(); i++)
			{
				String hexString = dataList.get(i).toString();
				// Brackets are removed from each element's string form before it is queued as hex.
				hexString = hexString.replace("[", "").replace("]", "");
				addResponsePacket(hexString, serviceUUID, charUUid, writeType, PacketProfile.PACKET_RESPONSE_COMMAND, type);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void writeCommandToDevice(byte[] byteData, boolean isNeedResponse, PacketProfile commandType, ResponseType type)
	{
		// Queues raw bytes on the write characteristic and immediately pulls the next queued GATT
		// event.
		addResponsePacketWithBytes(byteData, IDeviceServiceProfiles.PEDOMETER_SERVICE_UUID_WECHAT,
				IDeviceServiceProfiles.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
				commandType, type);
		this.handleNextBluetoothGattEvent();
	}

	/* 工作流程处理 */
	private void handleProtocolWorkingflow(ProtocolWorkflow flow)
	{
		// Runs one workflow step. The step has already been chosen by the caller, usually through
		// getNextWorkingflow.
		if (flow == null)
		{
			return;
		}
		switch (flow)
		{
			// Reading device info is skipped by recursing straight into the step after it.
			case READ_DEVICE_INFO:
				ProtocolWorkflow nextFlow = getNextWorkingflow();
				handleProtocolWorkingflow(nextFlow);
				break;
			// Clears both auth prerequisites before enabling, so stale flags from an earlier
			// attempt cannot trigger the auth step.
			case SET_INDICATE_FOR_CHARACTERISTICS:
				currentCmdVersion = null;
				isCompletedOfReceiveAuthRequest = false;
				isSetNotifyDone = false;
				// A null exclusion list here means every characteristic returned by
				// getEnableCharacteristics is enabled.
				List<String> disableChannels = null;
				enableCharacteristic(disableChannels, mDeviceGattService.getEnableCharacteristics());
				break;
			// The auth and init steps only flush the response packets already queued by
			// handleProtobufDataPacket.
			case WRITE_AUTH_RESPONSE_FOR_WECHAT:
				this.handleNextBluetoothGattEvent();
				break;
			case WRITE_INIT_RESPONSE_FOR_WECHAT:
				this.handleNextBluetoothGattEvent();
				break;
			case WAITING_TO_RECEIVE_DATA:
				String content = "waiting to receive the measure data ...";
				BleDebugLogger.printMessage(this, content, 2);
				break;
			// Any step this worker does not handle ends the connection with CANCEL.
			default:
				content = "Error,failed to handle next working flow..." + this.getCurrentStatus();
				BleDebugLogger.printMessage(this, content, 3);
				cancelDeviceConnected(DisconnectStatus.CANCEL);
				break;
		}

	}

	// Characteristic timeouts have empty bodies here, so this worker does no extra handling when
	// they fire.
	@Override
	protected void postEnableCharacteristicTimeout(BluetoothGattMessage message)
	{

	}

	@Override
	protected void postReadCharacteristicTimeout(BluetoothGattMessage message)
	{

	}

	@Override
	protected void postDisableCharacteristicTimeout(BluetoothGattMessage message)
	{

	}

	@Override
	public void connectBluetoothDevice(BluetoothDevice device, Queue<ProtocolMessage> protocolStack, boolean checkable,
			BusinessCentreStatus type)
	{

	}

	@Override
	public DeviceUpgradeStatus getUpgradeStatus()
	{
		return null;
	}

	@Override
	public void onPushMessageNotify(BasePushMessage message)
	{

	}

	// Retries a dropped connection. If Bluetooth is off, it logs and returns without scheduling
	// another attempt.
	@Override
	protected void postDeviceReconnectMessage()
	{
		if (!SystemBluetoothlayer.getInstance().isBluetoothEnabled())
		{
			String content = "failed to reconnect device,bluetooth status error..";
			super.printLogMessage(
					super.getSupperLogInfo(mDeviceAddress, content, ActionEvent.Reconnect_Message, null, false));
			return;
		}

		// 校验是否要继续重连操作
		boolean resume = checkReconnectPermission(MAX_RECONNECT_COUNT, MIN_RECONNECT_COUNT);
		// Past the reconnect bounds, the worker gives up the same way as in
		// onConnectionStateChange.
		if (!resume)
		{
			String content = "resume scan device[" + this.mDeviceAddress + "] ;lastCacheTime:" + getScanCacheTime();
			printLogMessage(getGeneralLogInfo(mDeviceAddress, content, ActionEvent.Cancel_Reconnect, null, true));

			cancelDeviceConnected(DisconnectStatus.REQUEST);
			clearWorkerHandler();
			getDeviceProcessListener().onCancelReconnectReauest(this.mDeviceInfo, this);
			return;
		}
		// The timeout is armed before counting and reconnecting, so a stalled attempt also ends in
		// postConnectionTimeoutMessage.
		initConnectionTimeout();
		reconnectCount++;
		String macAddress = mDeviceInfo.getBroadcastID();
		String log = "reconnect syncing device=" + macAddress + " ; count=" + reconnectCount;
		BleDebugLogger.printMessage(this, log, 1);
		BleReportCentre.getInstance().addActionEventLog(this.mDeviceAddress, ActionEvent.Reconnect_Message, true, log, null);
		// Each retry uses a freshly built data-sync stack and enters as SYNCING. It relies on the
		// status having been set to FREE before the reconnect was queued.
		Queue<ProtocolMessage> protocolStack = ProtocolStackClassifier.getDataSyncProtocolStack(mDeviceInfo);
		connectDevice(this.mDeviceAddress, protocolStack, BusinessCentreStatus.SYNCING);

	}

	// Handles a connection that did not succeed in time. An already successful connection is left
	// untouched.
	@Override
	protected void postConnectionTimeoutMessage()
	{

		if (DeviceConnectState.CONNECTED_SUCCESS == this.mDeviceConnectState)
		{
			String content = "no permission to cancel device connection,state=" + this.mDeviceConnectState;
			super.printLogMessage(
					super.getAdvancedLogInfo(mDeviceAddress, content, ActionEvent.Warning_Message, null, true));
			return;
		}

		if (!SystemBluetoothlayer.getInstance().isBluetoothEnabled())
		{
			String content = "unhandle connection request,bluetooth status error..";
			super.printLogMessage(
					super.getSupperLogInfo(mDeviceAddress, content, ActionEvent.Reconnect_Message, null, false));
			return;
		}

		// The blocking disconnect finishes before the retry is scheduled. The status is then reset
		// to FREE so connectDevice accepts the retry five seconds later.
		disconnectGattWithBlocking();

		cancelReconnectTask();
		mWorkingStatus = BusinessCentreStatus.FREE;
		mWorkerHandler.postDelayed(reconnectRunnable, 5000L);
	}

	// Worker handler messages are not used by this worker; the body is empty.
	@Override
	protected void parseHandlerMessage(Message msg)
	{

	}

}
