package com.calrovia.ble.protocol;

import java.util.UUID;

/**
 * GATT services and characteristics of the devices.
 * <p>
 * The A6 band (service A600) has three channels, each a notify characteristic from the device and a
 * write characteristic to it: request (A620 / A623) for the app's gets, post (A621 / A624) for the
 * app's posts, push (A622 / A625) for what the band sends on its own.
 * <p>
 * WeChat-protocol devices use service FEE7: FEC7 (write), FEC8 (indicate), FEC9 (read).
 */
public interface IDeviceServiceProfiles {

	UUID LSDEVICE_SERVICE_UUID_A6 = uuid16("A600");
	UUID LSDEVICE_REQUEST_NOTIFY_DATA_UUID = uuid16("A620");
	UUID LSDEVICE_POST_NOTIFY_DATA_UUID = uuid16("A621");
	UUID LSDEVICE_PUSH_NOTIFY_DATA_UUID = uuid16("A622");
	UUID LSDEVICE_REQUEST_WRITE_DATA_UUID = uuid16("A623");
	UUID LSDEVICE_POST_WRITE_DATA_UUID = uuid16("A624");
	UUID LSDEVICE_PUSH_WRITE_DATA_UUID = uuid16("A625");

	UUID PEDOMETER_SERVICE_UUID_WECHAT = uuid16("FEE7");
	UUID PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID = uuid16("FEC7");
	UUID PEDOMETER_WECHAT_INDICATE_CHARACTERISTIC_UUID = uuid16("FEC8");
	UUID PEDOMETER_WECHAT_READ_CHARACTERISTIC_UUID = uuid16("FEC9");

	UUID DEVICEINFO_SERVICE_UUID = uuid16("180A");
	UUID DEVICEINFO_MODEL_NUMBER_UUID = uuid16("2A24");
	UUID DEVICEINFO_SERIAL_NUMBER_UUID = uuid16("2A25");
	UUID DEVICEINFO_FIRMWARE_VERSION_UUID = uuid16("2A26");
	UUID DEVICEINFO_HARDWARE_VERSION_UUID = uuid16("2A27");
	UUID DEVICEINFO_SOFTWARE_VERSION_UUID = uuid16("2A28");
	UUID DEVICEINFO_MANUFACTURER_UUID = uuid16("2A29");

	/** Client characteristic configuration descriptor. */
	UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = uuid16("2902");

	static UUID uuid16(String shortUuid) {
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}
}
