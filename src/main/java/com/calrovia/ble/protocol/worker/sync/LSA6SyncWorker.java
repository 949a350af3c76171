/*
 * Manages one Bluetooth LE device over the A6 service: it connects, sets up notifications, writes
 * the local time zone, retries after dropped links, and then exchanges request, post and push
 * traffic. sendRequest gives each request a sid, registers its callback in mRequestCallbackMap
 * under address + oid + sid, and queues the write; child commands of a multi-command wait in
 * mWaitQueue and each is sent only after an earlier request completes, fails or reports progress.
 * Notifications are routed by characteristic to three parsers, whose listeners write acks, post
 * further blob parts, or hand verified packages to the worker handler. On the handler,
 * parseHandlerMessage completes the matching callback or forwards measurement data. Disconnecting
 * fails pending writes, then clears callbacks, the wait queue and parser timeouts.
 */
package com.calrovia.ble.protocol.worker.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.DelayedRequest;
import com.calrovia.ble.ReqestComand;
import com.calrovia.ble.RequestCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.business.BusinessCentreStatus;
import com.calrovia.ble.business.log.report.ActionEvent;
import com.calrovia.ble.business.push.msg.BasePushMessage;
import com.calrovia.ble.protobuf.bean.LSHANCS;
import com.calrovia.ble.protobuf.bean.LSHLogin;
import com.calrovia.ble.protocol.IDeviceServiceProfiles;
import com.calrovia.ble.protocol.LSA6Command;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.frame.ResponsePacket;
import com.calrovia.ble.protocol.frame.ResponseType;
import com.calrovia.ble.protocol.parser.LSGetProtocolParser;
import com.calrovia.ble.protocol.parser.LSPostProtocolParser;
import com.calrovia.ble.protocol.parser.LSPushProtocolParser;
import com.calrovia.ble.protocol.parser.OnLsGetParseListener;
import com.calrovia.ble.protocol.parser.OnLsPostParseListener;
import com.calrovia.ble.protocol.parser.OnLsPushParseListener;
import com.calrovia.ble.protocol.stack.ProtocolMessage;
import com.calrovia.ble.protocol.stack.ProtocolStackClassifier;
import com.calrovia.ble.protocol.stack.ProtocolWorkflow;
import com.calrovia.ble.protocol.worker.BaseDeviceWorker;
import com.calrovia.ble.protocol.worker.IBaseDeviceWorkerListener;
import com.calrovia.ble.protocol.worker.pair.LSA6PairWorker;
import com.calrovia.ble.system.SystemBluetoothlayer;
import com.calrovia.ble.system.gatt.common.BluetoothGattMessage;
import com.calrovia.ble.system.gatt.common.LSDeviceGattService;
import com.calrovia.ble.tools.HexUtil;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.ble.tools.PhoneCall;
import com.calrovia.ble.tools.lsa6.Lsa6pushHelper;
import com.calrovia.ble.tools.lsa6.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker for the A6 protocol: the base worker owns the GATT event queue and handler thread, and
 * this class adds request bookkeeping and parser routing on top of it.
 */
@SuppressLint({"DefaultLocale", "InlinedApi"})
public class LSA6SyncWorker extends BaseDeviceWorker {
    private static final String TAG = "LSA6SyncWorker";
    // Log tag used by get and post to record the raw hex of every outgoing packet.
    private static final String SEND = "sendcommand";
    private LSGetProtocolParser mDataGetHander;
    private LSPostProtocolParser mDataPostHander;
    private LSPushProtocolParser mDataPushHander;
    // Pending request callbacks, keyed by the MAC address followed by oid and sid written out as
    // decimal numbers; an entry is removed once its request succeeds or fails, so at most one
    // callback exists per key.
    private ConcurrentHashMap<String, RequestCallback> mRequestCallbackMap = new ConcurrentHashMap<String, RequestCallback>();
    // Child commands of a multi-command, sent one per sendDelayCommand call so that only one of
    // them is in flight at a time.
    private LinkedBlockingQueue<DelayedRequest> mWaitQueue = new LinkedBlockingQueue<DelayedRequest>();
    // Milliseconds to wait after a post for oid 76 or 79 completes before the device's push
    // confirmation is treated as missing.
    private static final long PUSH_TIMEOUT = 10000;
    // One shared timer instance, so only one push confirmation can be awaited at once; arming it
    // again cancels the earlier wait.
    private PostDelayRunable mPostDelayRunable = new PostDelayRunable();

    public LSA6SyncWorker(LSA6PairWorker lsPairWorker) {
    }

    // The parsers are not created here; connectDevice builds them, so sendRequest and the
    // notification routing rely on a connect call having happened first.
    public LSA6SyncWorker(String keyBroadcastId, LsDeviceInfo deviceInfo, Context context) {
        super(keyBroadcastId);
        super.initialize(keyBroadcastId, deviceInfo, context);
        reconnectCount = 0;
        currentProtocolMessageQueue = null;
        currentProtocolMessage = null;
    }

    @Override
    public void onPushMessageNotify(BasePushMessage obj) {
        if (obj == null || obj.getPushType() == null) {
            return;
        }
        PacketProfile type = obj.getPushType();
        printLogMessage(getPrintLogInfo("on push command notify with obj >>" + obj.toString(), 3));
        if (DeviceConnectState.CONNECTED_SUCCESS == mDeviceConnectState) {
            if (PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER != type) {
                writePushMessage(obj);
            }
        } else {
            getPushCentreCallback().onWriteFailure(mDeviceAddress, obj.getPushType(), 7);
        }

    }

    // Turns a push message into command bytes and sends them through sendRequest; a null result
    // from the helper sends nothing. The callbacks do nothing, so the result only matters for
    // removing the map entry and starting the next waiting request.
    private void writePushMessage(BasePushMessage obj) {
        byte[] arr = Lsa6pushHelper.getCommand(obj);
        if (arr != null) {
            ReqestComand request = new ReqestComand((byte) 70, (byte) 2);
            request.setConent(arr);
            sendRequest(mDeviceInfo, request, new RequestCallback() {

                @Override
                public void onSuccess(DeviceDataPackage dp, LsDeviceInfo device) {

                }

                @Override
                public void onFail(int errorcode) {

                }
            });
        }
    }

    @Override
    protected void parseHandlerMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.arg1 == 5) {
            callbackRequestFail(mDeviceAddress, (byte)msg.what, (byte)msg.arg2, 11);
        }

        if (msg.arg1 == 1 && msg.obj != null) {
            DeviceDataPackage obj = (DeviceDataPackage) msg.obj;
            callbackDataPackage(obj);
        }
    }

    // Completes a request from a decoded package, or forwards it as measurement data. Nothing
    // happens when no process listener is set.
    private void callbackDataPackage(DeviceDataPackage dp) {
        // 解析ok回调数据
        if (dp == null) {
            this.printLogMessage(getGeneralLogInfo(mDeviceAddress, "failed to call back data package,is null...", ActionEvent.Warning_Message, null, true));
            return;
        }

        if (getDeviceProcessListener() != null) {
            // A non-zero data type marks a request response; the synthetic package built in
            // onBlobResponseSuccess uses 2, so it completes the callback under its own sid.
            if (dp.getDataType() != 0) {
                callbackRequestSuccess(mDeviceAddress, dp.getOid(), dp.getSid(), dp, mDeviceInfo);
            } else {
                byte oid = dp.getOid();
                // requests with these oids are confirmed by a push from the device
                if (oid == 76 || oid == 79) {
                    PLogUtil.v("postdelayrunable remove==>" + mPostDelayRunable);
                    mWorkerHandler.removeCallbacks(mPostDelayRunable);
                    byte sid = (byte) (getSidByPush(oid));
                    PLogUtil.e("push响应：sid==" + sid + " ;oid=" + dp.getOid());
                    callbackRequestSuccess(mDeviceAddress, dp.getOid(), sid, dp, mDeviceInfo);
                } else {
                    getDeviceProcessListener().onLsa6DeviceMeasureDataNotify(mDeviceInfo, dp, null);
                }
            }
        }
    }

    // Returns the sid of the first pending callback that reports the same oid, or 0 when none
    // does. ConcurrentHashMap has no defined iteration order, so which entry wins among several
    // with that oid is not fixed.
    private int getSidByPush(int oid) {
        Iterator<String> it = mRequestCallbackMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            RequestCallback callback = mRequestCallbackMap.get(key);
            if (callback.isSameOid(oid)) {
                return callback.getSid();
            }
        }
        return 0;
    }

    @Override
    protected void postDeviceReconnectMessage() {
        if (!SystemBluetoothlayer.getInstance().isBluetoothEnabled()) {
            printLogMessage(getSupperLogInfo(mDeviceAddress, "failed to reconnect device,bluetooth status error..", ActionEvent.Reconnect_Message, null, false));
            return;
        }
        if (reconnectCount >= 3) {
            String logmsg = "no permission to reconnect=" + this.mDeviceAddress + "; count=" + reconnectCount;
            printLogMessage(getGeneralLogInfo(mDeviceAddress, logmsg, ActionEvent.Reconnect_Message, null, true));
            cancelDeviceConnected(DisconnectStatus.REQUEST);
            clearWorkerHandler();
            getDeviceProcessListener().onCancelReconnectReauest(mDeviceInfo, this);
            return;
        }

        initConnectionTimeout();
        // connectDevice refuses to start unless the status is FREE, so the status must be reset
        // before the call below.
        this.mWorkingStatus = BusinessCentreStatus.FREE;
        reconnectCount += 1;
        String logmsg = "reconnect device with count=" + reconnectCount;
        this.printLogMessage(getSupperLogInfo(mDeviceAddress, logmsg, ActionEvent.Reconnect_Message, null, true));
        Queue<ProtocolMessage> queue = ProtocolStackClassifier.getDataSyncProtocolStack(this.mDeviceInfo);
        connectDevice(mDeviceAddress, queue, BusinessCentreStatus.SYNCING);
    }

    @Override
    public void connectBluetoothDevice(BluetoothDevice device, Queue<ProtocolMessage> queue, boolean forceConnect, BusinessCentreStatus status) {
    }

    @Override
    public void connectDevice(String keyId, Queue<ProtocolMessage> queue, BusinessCentreStatus status) {
        if (BusinessCentreStatus.FREE != mWorkingStatus) {
            String logmsg = "failed to send connect device request,status error=" + mWorkingStatus;
            PLogUtil.e(TAG, logmsg);
            printLogMessage(getGeneralLogInfo(mDeviceInfo.getMacAddress(), logmsg, ActionEvent.Warning_Message, null, false));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(keyId) || queue == null) {
            String logmsg = "failed to send connect device request with address=" + keyId;
            PLogUtil.e(TAG, logmsg);
            printLogMessage(getGeneralLogInfo(mDeviceInfo.getMacAddress(), logmsg, ActionEvent.Warning_Message, null, false));
            return;
        }
        // New parsers are made on every connect and bound to this address, so the listeners below
        // always feed the parsers of the current connection.
        mDataGetHander = new LSGetProtocolParser(this, keyId, onGetPraseListener);
        mDataPostHander = new LSPostProtocolParser(this, keyId, onPostPraseListener);
        mDataPushHander = new LSPushProtocolParser(this, keyId, onPushPraseListener);
        updateDeviceConnectState(DeviceConnectState.CONNECTING);
        SystemBluetoothlayer.getInstance().getSystemBinding(keyId);
        super.connectWithAddress(keyId, queue, mProtocolHandlerListener, status);
    }

    // Handles the request channel: the parser hands over ack bytes to write and fully decoded
    // measurements.
    private OnLsGetParseListener onGetPraseListener = new OnLsGetParseListener() {

        @Override
        public void onRquestneedSendAck(String key, byte oId, byte sId, byte[] requesPacket, int errorcode) {
            get(requesPacket, oId, sId);
            // The ack is written first, even when the parser reports an error; on error the
            // pending request is failed and the GATT queue is emptied, dropping any writes still
            // waiting in it.
            if (errorcode != 0) {
                callbackRequestFail(key, oId, sId, errorcode);
                clearBluetoothGattEventQueue();
            }
        }

        @Override
        public void onMeasuredData(String key, DeviceDataPackage dp, byte oId, byte sId) {
            sendCallbackMsg(dp);
        }
    };

    // Moves a package onto the worker handler thread, where parseHandlerMessage picks it up
    // through arg1 1. Null or unverified packages are dropped without any callback.
    private void sendCallbackMsg(DeviceDataPackage obj) {
        if (obj != null && obj.isVerified()) {
            Message msg = mWorkerHandler.obtainMessage();
            msg.arg1 = 1;
            msg.obj = obj;
            mWorkerHandler.sendMessage(msg);
        }
    }

    // Calls onFail on the callback for this key, if present. Whether the callback exists or
    // throws, the entry is removed and the next waiting request is sent, so a failure never leaves
    // the wait queue stuck.
    private void callbackRequestFail(String key, byte oId, byte sId, int errorcode) {
        PLogUtil.i(TAG, "fail ,responsekey=" + key + oId + sId);
        PLogUtil.i(TAG, "fail ,responseMap:\n" + getRequestString());
        RequestCallback callback = getRequestCallback(key, oId, sId);
        if (callback != null) {
            try {
                callback.onFail(errorcode);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {// 失败时，也要移除队列数据
                mRequestCallbackMap.remove(key + oId + sId);
                sendDelayCommand();
            }
        } else {
            mRequestCallbackMap.remove(key + oId + sId);
            sendDelayCommand();
        }
    }

    // Reports blob progress, passing the errorcode value to onProgress. The callback stays
    // registered because the post is still going on, but the next waiting request is released here
    // too.
    private void callbackRequestProgress(String key, byte oId, byte sId, int errorcode, int progress) {
        PLogUtil.i(TAG, "post" + key + oId + sId + ";progress =" + errorcode);

        RequestCallback callback = getRequestCallback(key, oId, sId);
        if (callback != null) {
            try {
                callback.onProgress(errorcode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendDelayCommand();
    }

    // Mirrors callbackRequestFail: it calls onSuccess, then always removes the entry and sends the
    // next waiting request, even if the callback throws.
    private void callbackRequestSuccess(String key, byte oId, byte sId, DeviceDataPackage dp, LsDeviceInfo deviceInfo) {
        PLogUtil.i(TAG, "success , responsekey=" + key + oId + sId);
        PLogUtil.i(TAG, "success , responseMap:\n" + getRequestString());
        RequestCallback callback = getRequestCallback(key, oId, sId);
        if (callback != null) {
            try {
                callback.onSuccess(dp, deviceInfo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mRequestCallbackMap.remove(key + oId + sId);
                sendDelayCommand();
            }
        } else {
            mRequestCallbackMap.remove(key + oId + sId);
            sendDelayCommand();
        }
    }

    // Takes one request from the head of the wait queue and sends it; an empty queue does nothing.
    // It is called after every completion, failure and progress report, which keeps queued child
    // commands going out in order.
    private void sendDelayCommand() {
        if (mWaitQueue.isEmpty()) {
            return;
        }
        DelayedRequest request = mWaitQueue.remove();
        PLogUtil.i(TAG, "sendDelayCommand==>" + request);
        sendRequest(request.getDeviceInfo(), request.getCommad(), request.getRequestCallback());
    }

    // Builds the same address + oid + sid key as makeCallbackKey. An empty map returns null at
    // once.
    public RequestCallback getRequestCallback(String key, byte oId, byte sId) {
        if (mRequestCallbackMap.isEmpty()) {
            return null;
        }
        return mRequestCallbackMap.get(key + oId + sId);
    }

    // Queues every part of the blob as a separate write on the post characteristic.
    // Synchronization keeps the parts of two concurrent posts from mixing in the GATT queue. An
    // empty blob list writes nothing.
    public synchronized void post(LSA6Command.Blob blob, byte oId, byte sId) {
        ArrayList<byte[]> blobList = blob.getBlobList();
        if (blobList.size() > 0) {
            for (byte[] data : blobList) {
                PLogUtil.f(SEND, "post ready to write===>" + HexUtil.encodeHexStr(data));
                writeCommandToDevice(data, IDeviceServiceProfiles.LSDEVICE_SERVICE_UUID_A6, IDeviceServiceProfiles.LSDEVICE_POST_WRITE_DATA_UUID, oId, sId);
            }
        }
    }

    // Writes ack bytes for the device's push channel on the push write characteristic.
    public void push(byte[] data, byte oId, byte sId) {
        writeCommandToDevice(data, IDeviceServiceProfiles.LSDEVICE_SERVICE_UUID_A6, IDeviceServiceProfiles.LSDEVICE_PUSH_WRITE_DATA_UUID, oId, sId);
    }

    // Runs one step of the connection workflow. Notification setup first disables A620 to A622;
    // the DISABLE_CHARACTERISTIC status then enables them again, and ENABLE_DONE moves on to the
    // next step. The time step posts the current time zone data as oid 5.
    private void handleProtocolWorkingflow(ProtocolWorkflow workingflow) {
        switch (workingflow) {
            case SET_INDICATE_FOR_CHARACTERISTICS:
                isSetNotifyDone = false;
                List<String> flags = new ArrayList<String>();
                flags.add("A620");
                flags.add("A621");
                flags.add("A622");
                super.disableCharacteristic(flags, mDeviceGattService.getEnableCharacteristics());
                break;
            case WRITE_UTC_TIME:
                long time = System.currentTimeMillis() / 1000L;
                LSHLogin.LSHBondStatus lshlogin = TimeZoneUtils.getCurrentTimezoneTime();
                // Emptying the GATT queue first makes the time post the first write after setup.
                clearBluetoothGattEventQueue();
                byte sid = LSA6Command.generPostSid();
                LSA6Command.Blob blob = LSA6Command.createBlob(lshlogin.toByteArray(), (byte) 5, sid, false);
                post(blob, (byte) 5, sid);
                // The state becomes connected as soon as the time post is queued, before the
                // device has acked it.
                updateDeviceConnectState(DeviceConnectState.CONNECTED_SUCCESS);
                break;
            default:
                break;
        }
    }

    // Enables notifications on A620, A621 and A622; it is called when disabling them has reported
    // back, which finishes the disable-then-enable sequence.
    public void enableCharateric() {
        List<String> flags = new ArrayList<String>();
        flags.add("A620");
        flags.add("A621");
        flags.add("A622");
        super.enableCharacteristic(flags, mDeviceGattService.getEnableCharacteristics());
    }

    @SuppressLint("InlinedApi")
    public void get(byte[] data, byte oId, byte sId) {
        PLogUtil.f(SEND, "get ready to write===>" + HexUtil.encodeHexStr(data));
        writeCommandToDevice(data, IDeviceServiceProfiles.LSDEVICE_SERVICE_UUID_A6, IDeviceServiceProfiles.LSDEVICE_REQUEST_WRITE_DATA_UUID, oId, sId);
    }

    // Adds the write to the base GATT queue, then asks the base to process the next event.
    // onCharacteristicWrite asks again after each write completes, so queued writes go out one
    // after another.
    protected void writeCommandToDevice(byte[] msgData, UUID serviceUUID, UUID characteristicUUID, byte oId, byte sId) {
        addResponsePacketWithBytes(msgData, serviceUUID, characteristicUUID, 1, oId, sId, ResponseType.REQUEST_LSA6);
        this.handleNextBluetoothGattEvent();
    }

    // Receives connection and GATT events from the base worker and drives the workflow, the write
    // chain and notification parsing.
    private IBaseDeviceWorkerListener mProtocolHandlerListener = new IBaseDeviceWorkerListener() {

        @Override
        public void onConnectionStateChange(String keyId, DeviceConnectState deviceConnectState) {
            PLogUtil.f("连接状态", "Thread:" + Thread.currentThread().getName() + " broadcastId:" + keyId + " DeviceConnectState:" + deviceConnectState);
            updateDeviceConnectState(deviceConnectState);
            if (DeviceConnectState.DISCONNECTED == deviceConnectState) {
                if (isProactiveDisconnect()) {
                    cancelDeviceConnected(DisconnectStatus.REQUEST);
                    clearWorkerHandler();
                } else {
                    if (mWorkerHandlerThread != null) {
                        cancelReconnectTask();
                        mWorkingStatus = BusinessCentreStatus.FREE;
                        mWorkerHandler.postDelayed(reconnectRunnable, 5000);
                    }

                }
            }
        }

        @Override
        public void onServicesDiscover(LSDeviceGattService service) {
            ProtocolWorkflow flow = getNextWorkingflow();
            handleProtocolWorkingflow(flow);
        }

        @Override
        public void onConnectionRequestNotify(String keyId) {
            initConnectionTimeout();
        }

        @Override
        public void onCharacteristicWrite(UUID serviceUUID, UUID characteristicUUID, byte[] msgData, ResponseType responseType) {
            PLogUtil.i("onCharacteristicWrite:" + characteristicUUID + "msgData = " + HexUtil.encodeHexStr(msgData) + "\n");
            handleNextBluetoothGattEvent();
        }

        @Override
        public void onCharacteristicStatusChange(CharacteristicStatus status, boolean success, UUID serviceUUID, UUID characteristicUUID) {
            if (CharacteristicStatus.ENABLE_DONE == status) {
                isSetNotifyDone = true;
                ProtocolWorkflow flow = getNextWorkingflow();
                handleProtocolWorkingflow(flow);
            } else if (CharacteristicStatus.DISABLE_CHARACTERISTIC == status) {
                enableCharateric();
            }
        }

        @Override
        public void onCharacteristicChange(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
            if (serviceUUID.equals(IDeviceServiceProfiles.LSDEVICE_SERVICE_UUID_A6)) {
                if (characteristicUUID.equals(IDeviceServiceProfiles.LSDEVICE_REQUEST_NOTIFY_DATA_UUID)) {
                    mDataGetHander.parsingDataPackage(characteristicUUID, data);
                } else if (characteristicUUID.equals(IDeviceServiceProfiles.LSDEVICE_POST_NOTIFY_DATA_UUID)) {
                    mDataPostHander.parsingDataPackage(characteristicUUID, data);
                } else if (characteristicUUID.equals(IDeviceServiceProfiles.LSDEVICE_PUSH_NOTIFY_DATA_UUID)) {
                    mDataPushHander.parsingDataPackage(characteristicUUID, data);
                }
            }
        }
    };

    @Override
    protected void postConnectionTimeoutMessage() {

    }

    @Override
    protected void postEnableCharacteristicTimeout(BluetoothGattMessage value) {

    }

    @Override
    protected void postDisableCharacteristicTimeout(BluetoothGattMessage value) {

    }

    @Override
    protected void postReadCharacteristicTimeout(BluetoothGattMessage value) {

    }

    @Override
    protected void postWriteCharacteristicTimeout(BluetoothGattMessage value) {
        if (value != null && value.getDataPacket() != null) {
            ResponsePacket pack = value.getDataPacket();
            byte oid = (byte) pack.getOid();
            byte sid = (byte) pack.getSid();
            callbackRequestFail(mDeviceAddress, oid, sid, 1);
        }
    }

    // Stores every state but notifies the listener only for connected, disconnected and failed, so
    // intermediate states such as CONNECTING are silent.
    private void updateDeviceConnectState(DeviceConnectState state) {
        this.setDeviceConnectState(state);
        if (DeviceConnectState.CONNECTED_SUCCESS == state || DeviceConnectState.DISCONNECTED == state || DeviceConnectState.CONNECTED_FAILED == state) {
            System.err.println("callback device connect state >>" + state);
            if (this.getDeviceProcessListener() != null) {
                getDeviceProcessListener().onDeviceConnectStateChange(this.getDeviceBroadcastId(), state, this);
            }
        }
    }

    @Override
    public void disconnect() {
        cancelDeviceConnected(DisconnectStatus.REQUEST);
        super.requestCancelConnection();
    }

    // Stops pending ack timeouts in all three parsers, so it requires that connectDevice has
    // already created them.
    private void removeLsa6parserTimeout() {
        mDataGetHander.removeAckTimeoutEvent();
        mDataPostHander.removeAckTimeoutEvent();
        mDataPushHander.removeAckTimeoutEvent();
    }

    // Clears handler runnables, fails and drops pending requests, and reports the call service as
    // unavailable. The GATT link is closed here only for statuses other than REQUEST, since a
    // requested disconnect closes it elsewhere.
    private void cancelDeviceConnected(DisconnectStatus disconnectStatus) {
        super.clearAllHandlerRunnable();
        checkUnfinishedResponsePacket();
        if (this.getDeviceProcessListener() != null) {
            getDeviceProcessListener().onDeviceCallServiceStateChange(this.mDeviceAddress, CallerServiceState.UNAVAILABLE);
        }
        if (DisconnectStatus.REQUEST != disconnectStatus) {
            super.disconnectGatt(disconnectStatus);
        }
    }

    // Fails every queued write with code 24 so its callback hears onFail before state is dropped.
    // The finally block then clears callbacks, the wait queue, push helper state, parser timeouts
    // and the GATT queue, even if the drain throws.
    private void checkUnfinishedResponsePacket() {
        try {
            Queue<BluetoothGattMessage> historyQueue = super.getBluetoothGattEventQueue();
            if (historyQueue != null && historyQueue.size() != 0) {
                while (!historyQueue.isEmpty()) {
                    BluetoothGattMessage value = historyQueue.remove();
                    if (value != null && CharacteristicStatus.WRITE_CHARACTERISTIC == value.getAction()) {
                        ResponsePacket packet = value.getDataPacket();
                        if (packet != null) {
                            callbackRequestFail(mDeviceAddress, (byte) packet.getOid(), (byte) packet.getSid(), 24);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRequestCallbackMap.clear();
            mWaitQueue.clear();
            Lsa6pushHelper.clear();
            removeLsa6parserTimeout();
            clearBluetoothGattEventQueue();
        }

    }

    // A multi-command queues all its children under one shared callback and sends the first. A
    // single command gets a new sid, from the get counter for method 1 or the post counter
    // otherwise. It is registered only if no pending request holds that channel; if one does, it
    // returns without calling the callback. Method 1 writes a request start on the request
    // channel, and other methods post a blob; both start the matching parser's ack timeout.
    public void sendRequest(LsDeviceInfo deviceInfo, ReqestComand commad, RequestCallback callback) {
        byte sId = 0;
        String key;
        if (commad.isMutliComand()) {
            for (ReqestComand comand : commad.getChildCommands()) {
                mWaitQueue.add(new DelayedRequest(deviceInfo, comand, callback));
            }
            sendDelayCommand();
        } else {
            if (commad.method == 1) {
                sId = LSA6Command.generGetSid();
            } else {
                sId = LSA6Command.generPostSid();
            }
            key = makeCallbackKey(deviceInfo.getMacAddress(), commad.oid, sId);
            PLogUtil.i("sendRequestkey=" + key + ", oid=" + commad.oid + ",sid =" + sId);
            PLogUtil.i("sendRequestkey=通道==>" + getRequestString());
            if (checkChanelReady(sId, commad.method)) {
                callback.setChanel(commad.method, commad.oid, sId);
                mRequestCallbackMap.put(key, callback);
            } else {
                return;
            }
            if (commad.method == 1) {
                get(LSA6Command.getStartACKArray(commad.getContent(), commad.oid, sId), commad.oid, sId);
                mDataGetHander.startAckTimeoutEvent(commad.oid, sId);
            } else {
                // Method 3 marks the blob as having further parts.
                boolean hasMore = (commad.method == 3);
                post(LSA6Command.createBlob(commad.getContent(), commad.oid, sId, hasMore), commad.oid, sId);
                mDataPostHander.startAckTimeoutEvent(commad.oid, sId);
            }
        }
    }

    // Asks each pending callback whether it holds this sid on method 1 for a get, or on method 2
    // or 3 for any other method. A match means the channel is busy, and an empty map always
    // reports ready.
    private boolean checkChanelReady(byte sId, int method) {
        String key;
        Iterator<String> it = mRequestCallbackMap.keySet().iterator();
        while (it.hasNext()) {
            key = (String) it.next();
            RequestCallback cb = mRequestCallbackMap.get(key);
            if (method == 1) {
                if (cb.isSameChannel(sId, method)) {
                    return false;
                }
            } else if (cb.isSameChannel(sId, (byte) 2, (byte) 3)) {
                return false;
            }
        }
        return true;
    }

    // Lists pending keys and callbacks, one per line, for the success and failure logs.
    private String getRequestString() {
        StringBuffer buffer = new StringBuffer();
        Iterator<String> it = mRequestCallbackMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            buffer.append(key + "==>" + mRequestCallbackMap.get(key) + "\n");
        }
        return buffer.toString();
    }

    // The bytes are added to the string as signed decimals: address 00:11:22:33:44:55 with oid 72
    // and sid 3 gives 00:11:22:33:44:55723.
    private String makeCallbackKey(String deviceAddress, byte oid, byte soid) {
        return deviceAddress + oid + soid;
    }

    // Drops all pending callbacks without calling onFail and empties the GATT queue; the wait
    // queue is left as it is.
    public void clearRequest() {
        mRequestCallbackMap.clear();
        clearBluetoothGattEventQueue();
    }

    // Timeout task for the push confirmation. It holds the oid, sid, code and key last set by
    // onBlobResponseSuccess and, when run, fails that request.
    public class PostDelayRunable implements Runnable {
        private byte oid;
        private byte sid;
        private int errorcode;
        private String address;

        public PostDelayRunable() {

        }

        public void setReponse(byte oid, byte sid, int errorcode, String address) {
            this.errorcode = errorcode;
            this.oid = oid;
            this.sid = sid;
            this.address = address;
        }

        @Override
        public void run() {
            callbackRequestFail(address, oid, sid, errorcode);
        }
    }

    // Handles the post channel: errors, acks that call for the next blob parts, and completion of
    // the whole blob.
    private OnLsPostParseListener onPostPraseListener = new OnLsPostParseListener() {

        @Override
        public void onBlobResponseError(byte oid, byte sid, byte errorcode) {
            PLogUtil.e("post发送失败 ，错误码：" + errorcode + LSA6Command.getErrorDesc(errorcode));
            clearBluetoothGattEventQueue();
            callbackRequestFail(mDeviceAddress, oid, sid, errorcode);
        }

        @Override
        public void onBlobResponseAck(String key, byte oId, byte sId, int errorcode, final LSA6Command.Blob blobObject) {
            post(blobObject, oId, sId);
            callbackRequestProgress(mDeviceAddress, oId, sId, errorcode, 0);
        }

        @Override
        public void onBlobResponseSuccess(String key, byte[] content, byte oId, byte sId, int sequence) {
            PLogUtil.e("post已经发送完毕");
            DeviceDataPackage dp = new DeviceDataPackage();
            dp.setPacketCommand(oId + "");
            dp.setOid(oId);
            dp.setSid(sId);
            dp.setDataType(2);
            dp.setVerified(true);
            // these oids wait for a push response from the device before succeeding
            if (oId == 76 || oId == 79) {
                PLogUtil.v("postdelayrunable send==>" + mPostDelayRunable);
                mWorkerHandler.removeCallbacks(mPostDelayRunable);
                mPostDelayRunable.setReponse(oId, sId, 1, key);
                mWorkerHandler.postDelayed(mPostDelayRunable, PUSH_TIMEOUT);
            } else {
                sendCallbackMsg(dp);
            }
        }

    };

    // Handles the push channel: acks, measurements and control point commands from the device.
    private OnLsPushParseListener onPushPraseListener = new OnLsPushParseListener() {

        @Override
        public void onRquestneedSendAck(String key, byte oId, byte sId, byte[] requesPacket) {
            push(requesPacket, oId, sId);
        }

        @Override
        public void onMeasuredData(String key, byte oId, byte sId, DeviceDataPackage dp) {
            sendCallbackMsg(dp);
        }

        @Override
        public void onPushData(String key, byte oId, byte sId, DeviceDataPackage dp) {
            try {
                LSHANCS.LSHControlPoint lShControlPoint = LSHANCS.LSHControlPoint.parseFrom(dp.getContentData());
                PLogUtil.i(lShControlPoint.toString());
                switch (lShControlPoint.getCommandIDValue()) {
                    case 0:
                        // 获取消息详情
                        byte[] data = Lsa6pushHelper.getCommandDetail(lShControlPoint.getNotificationUID());
                        ReqestComand comand = new ReqestComand((byte) 0x48, (byte) 0x02);
                        comand.setConent(data);
                        sendRequest(mDeviceInfo, comand, new RequestCallback() {
                            @Override
                            public void onSuccess(DeviceDataPackage dp, LsDeviceInfo device) {

                            }

                            @Override
                            public void onFail(int errorCode) {

                            }
                        });

                        break;
                    case 2:
                        switch (lShControlPoint.getCateGoryIDValue()) {
                            case 1:
                                if (lShControlPoint.getParam() == 0) {
                                    PhoneCall.stopCall(appContext);
                                    // 拒接来电响应
                                } else {
                                    // 接听来电响应
                                    PhoneCall.receiveCall(appContext);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
