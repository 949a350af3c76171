package com.calrovia.ble.business.push;

import com.calrovia.ble.bean.AppMessage;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.business.push.msg.BasePushMessage;
import com.calrovia.ble.tools.PLogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands phone notifications to the workers of connected devices, keeps per device which
 * notification types are wanted, and the user info some devices ask for while measuring.
 */
public class PushCentre {

	/**
	 * What a worker reports back about a pushed message.
	 */
	public interface IPushCentreCallback {
		void onWriteSuccess(String macAddress, PacketProfile type);

		void onWriteFailure(String macAddress, PacketProfile type, int errorCode);
	}

	/**
	 * A worker that takes pushed messages.
	 */
	public interface IPushMessageReceiver {
		void onPushMessageNotify(BasePushMessage message);
	}

	private static PushCentre instance;
	private final Map<String, IPushMessageReceiver> receivers = new ConcurrentHashMap<String, IPushMessageReceiver>();
	private final Map<String, Map<MessageType, Boolean>> messageFilters = new ConcurrentHashMap<String, Map<MessageType, Boolean>>();
	private final Map<String, PedometerUserInfo> userInfos = new ConcurrentHashMap<String, PedometerUserInfo>();

	private final IPushCentreCallback callback = new IPushCentreCallback() {
		@Override
		public void onWriteSuccess(String macAddress, PacketProfile type) {
			PLogUtil.i("push " + type + " written to " + macAddress);
		}

		@Override
		public void onWriteFailure(String macAddress, PacketProfile type, int errorCode) {
			PLogUtil.e("push " + type + " to " + macAddress + " failed, code=" + errorCode);
		}
	};

	private PushCentre() {
	}

	public static synchronized PushCentre getInstance() {
		if (instance == null) {
			instance = new PushCentre();
		}
		return instance;
	}

	public IPushCentreCallback getPushCentreCallback() {
		return callback;
	}

	public void registerPushCentreListener(String broadcastId, IPushMessageReceiver receiver) {
		if (broadcastId != null && receiver != null) {
			receivers.put(broadcastId, receiver);
		}
	}

	public void unregisterPushCentreLisener(String broadcastId) {
		if (broadcastId != null) {
			receivers.remove(broadcastId);
		}
	}

	/**
	 * Hands a message to every registered worker whose device wants its type. A device with no
	 * filter for the type gets it.
	 */
	public void pushMessage(BasePushMessage message) {
		if (message == null) {
			return;
		}
		for (Map.Entry<String, IPushMessageReceiver> e : receivers.entrySet()) {
			if (isMessageEnabled(e.getKey(), message.getMessageType())) {
				e.getValue().onPushMessageNotify(message);
			}
		}
	}

	/**
	 * Keys are compared without colons and case, so a MAC and a broadcast id name the same device.
	 */
	public void setNotifyMessageFilter(String macAddress, AppMessage message) {
		if (macAddress == null || message == null || message.getType() == null) {
			return;
		}
		String key = key(macAddress);
		Map<MessageType, Boolean> filter = messageFilters.get(key);
		if (filter == null) {
			filter = new ConcurrentHashMap<MessageType, Boolean>();
			messageFilters.put(key, filter);
		}
		filter.put(message.getType(), message.isEnable());
	}

	public boolean isMessageEnabled(String macAddress, MessageType type) {
		if (macAddress == null || type == null) {
			return true;
		}
		Map<MessageType, Boolean> filter = messageFilters.get(key(macAddress));
		Boolean enabled = filter == null ? null : filter.get(type);
		return enabled == null || enabled;
	}

	public void setPedometerUserInfo(String macAddress, PedometerUserInfo userInfo) {
		if (macAddress == null) {
			return;
		}
		if (userInfo == null) {
			userInfos.remove(key(macAddress));
		} else {
			userInfos.put(key(macAddress), userInfo);
		}
	}

	public PedometerUserInfo getPedometerUserInfo(String macAddress) {
		return macAddress == null ? null : userInfos.get(key(macAddress));
	}

	private static String key(String macAddress) {
		return macAddress.replace(":", "").toUpperCase();
	}
}
