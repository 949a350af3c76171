/*
 * Runs one shared scan. startScan registers a single ScanCallback with the system LE scanner, and
 * every result, single or batched, goes through handleResult. handleResult records when the MAC
 * was last seen and passes a parsed LsDeviceInfo to the current listener. toDeviceInfo reads the
 * protocol and device type from the advertised service UUIDs. The last-seen times outlive a scan
 * and are looked up and removed by MAC without regard to case. scanning and listener are volatile
 * because the system calls the callback on its own thread.
 */
package com.calrovia.ble.business.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.protocol.IDeviceServiceProfiles;
import com.calrovia.ble.system.SystemBluetoothlayer;
import com.calrovia.ble.tools.PLogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans for advertising devices, tells what each one is from its advertised services, and keeps
 * when every device was last seen.
 */
public class BleScanCentre {

	/**
	 * Told about every device found.
	 */
	public interface OnScanResultListener {
		void onScanResult(LsDeviceInfo deviceInfo, BluetoothDevice device);
	}

	private static BleScanCentre instance;
	private final Map<String, Long> scanTimes = new ConcurrentHashMap<String, Long>();
	private volatile OnScanResultListener listener;
	private volatile boolean scanning;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			handleResult(result);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult r : results) {
				handleResult(r);
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			PLogUtil.e("scan failed, code=" + errorCode);
			// A failed start leaves no scan running, so the flag is cleared and isScanning reports
			// false; the listener stays set.
			scanning = false;
		}
	};

	public static synchronized BleScanCentre getInstance() {
		if (instance == null) {
			instance = new BleScanCentre();
		}
		return instance;
	}

	/**
	 * Starts a low-latency scan; false when Bluetooth is off or has no LE scanner.
	 */
	@SuppressWarnings("MissingPermission")
	public synchronized boolean startScan(OnScanResultListener resultListener) {
		BluetoothLeScanner scanner = getScanner();
		if (scanner == null) {
			return false;
		}
		// A running scan is stopped first, so the same callback is never registered twice with the
		// scanner.
		if (scanning) {
			stopScan();
		}
		this.listener = resultListener;
		try {
			ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			// With null filters every advertising device is reported, and toDeviceInfo sorts them
			// out.
			scanner.startScan(null, settings, scanCallback);
			scanning = true;
		} catch (SecurityException e) {
			PLogUtil.e("no permission to scan: " + e.getMessage());
			scanning = false;
		}
		return scanning;
	}

	@SuppressWarnings("MissingPermission")
	public synchronized void stopScan() {
		// The listener is dropped even when no scan runs, so no late result reaches a caller that
		// has stopped.
		listener = null;
		if (!scanning) {
			return;
		}
		scanning = false;
		BluetoothLeScanner scanner = getScanner();
		if (scanner != null) {
			try {
				scanner.stopScan(scanCallback);
			} catch (SecurityException e) {
				PLogUtil.e("no permission to stop scan: " + e.getMessage());
			}
		}
	}

	public boolean isScanning() {
		return scanning;
	}

	private BluetoothLeScanner getScanner() {
		BluetoothAdapter adapter = SystemBluetoothlayer.getInstance().getBluetoothAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return null;
		}
		return adapter.getBluetoothLeScanner();
	}

	private void handleResult(ScanResult result) {
		if (result == null || result.getDevice() == null) {
			return;
		}
		BluetoothDevice device = result.getDevice();
		String mac = device.getAddress();
		// Keyed by upper-case MAC, the same form that getScanCacheTime and removeScanCaching look
		// up.
		scanTimes.put(mac.toUpperCase(), System.currentTimeMillis());
		LsDeviceInfo info = toDeviceInfo(result);
		// Read once into a local, so a concurrent stopScan that sets the field to null cannot
		// strike between the check and the call.
		OnScanResultListener l = listener;
		if (l != null) {
			l.onScanResult(info, device);
		}
	}

	/**
	 * What an advertisement tells: name, address, RSSI, service and, from the service, protocol
	 * and device type (A600: the A6 band; FEE7: a WeChat-protocol scale).
	 */
	static LsDeviceInfo toDeviceInfo(ScanResult result) {
		LsDeviceInfo info = new LsDeviceInfo();
		String mac = result.getDevice().getAddress();
		info.setMacAddress(mac);
		info.setBroadcastID(mac.replace(":", "").toUpperCase());
		info.setRssi(result.getRssi());
		ScanRecord record = result.getScanRecord();
		String name = record == null ? null : record.getDeviceName();
		info.setDeviceName(name);
		// These defaults stay when no known service is advertised; if both known services appear,
		// the one later in the list sets the type.
		info.setProtocolType(ProtocolType.UNKNOWN.toString());
		info.setDeviceType(DeviceType.UNKNOWN.getValue());
		List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
		if (uuids != null) {
			for (ParcelUuid u : uuids) {
				if (IDeviceServiceProfiles.LSDEVICE_SERVICE_UUID_A6.equals(u.getUuid())) {
					info.setServiceUuid(shortUuid(u));
					info.setProtocolType(ProtocolType.LS_A6.toString());
					info.setDeviceType(DeviceType.LSA6.getValue());
				} else if (IDeviceServiceProfiles.PEDOMETER_SERVICE_UUID_WECHAT.equals(u.getUuid())) {
					info.setServiceUuid(shortUuid(u));
					info.setProtocolType(ProtocolType.WECHAT_WEIGHT_SCALE.toString());
					info.setDeviceType(DeviceType.WEIGHT_SCALE.getValue());
				}
			}
		}
		return info;
	}

	private static String shortUuid(ParcelUuid u) {
		// Characters 4 to 7 of the UUID string are the 16-bit short form:
		// 0000a600-0000-1000-8000-00805f9b34fb gives A600.
		return u.getUuid().toString().substring(4, 8).toUpperCase();
	}

	/**
	 * When the device was last seen advertising (ms), 0 if never.
	 */
	public long getScanCacheTime(String macAddress) {
		// Upper-casing lets a lower-case MAC find the time that handleResult stored.
		Long t = macAddress == null ? null : scanTimes.get(macAddress.toUpperCase());
		return t == null ? 0 : t;
	}

	public void removeScanCaching(String macAddress) {
		if (macAddress != null) {
			scanTimes.remove(macAddress.toUpperCase());
		}
	}
}
