/*
 * Stand-in for a Bluetooth LE device (the host that is not here), at the Android Bluetooth
 * boundary as Robolectric's Bluetooth shadows model it: the device advertises (a scan result the
 * phone's LE scanner reports), accepts the GATT connection the app opens, offers its services,
 * takes the app's characteristic writes and answers with notifications. Runs under Robolectric
 * only. FakeA6Band and FakeWechatScale hold the devices' protocols.
 */
package com.calrovia.stub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class FakeGattPeripheral {

	static final UUID CCCD = uuid16("2902");

	protected final String mac;
	protected final String name;
	private final HandlerThread radio;
	private final Handler handler;
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback appCallback;
	private volatile boolean connected;

	protected FakeGattPeripheral(String mac, String name) {
		this.mac = mac;
		this.name = name;
		radio = new HandlerThread("fake-" + name);
		radio.start();
		handler = new Handler(radio.getLooper());
	}

	/** The device's services, built anew for every connection. */
	protected abstract List<BluetoothGattService> buildServices();

	/** The service UUID the device advertises. */
	protected abstract UUID advertisedService();

	/** Bytes the app wrote to a characteristic (on the device's thread). */
	protected abstract void onWrite(UUID characteristic, byte[] value);

	/** The app switched a characteristic's notifications or indications. */
	protected void onNotificationsChanged(UUID characteristic, boolean enabled) {
	}

	protected void onConnected() {
	}

	protected void onDisconnected() {
	}

	/**
	 * Makes the device known to the phone and starts advertising: the next LE scan reports it.
	 * Connections the app opens to it are accepted.
	 */
	public void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
		shadowDevice.setName(name);
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
		ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
		scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55,
				SystemClock.elapsedRealtimeNanos()));
	}

	/** Flags, complete 16-bit service UUID list, complete local name. */
	private byte[] advertisement() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		out.write(0x01);
		out.write(0x06);
		int uuid = (int) (advertisedService().getMostSignificantBits() >>> 32) & 0xFFFF;
		out.write(3);
		out.write(0x03);
		out.write(uuid & 0xFF);
		out.write(uuid >> 8);
		byte[] n = name.getBytes();
		out.write(n.length + 1);
		out.write(0x09);
		out.write(n, 0, n.length);
		return out.toByteArray();
	}

	private void accept(final BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
		for (BluetoothGattService service : buildServices()) {
			shadowGatt.addDiscoverableService(service);
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				shadowGatt.allowCharacteristicNotification(c);
			}
		}
		appCallback = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new Tap(appCallback));
		gatt = newGatt;
		handler.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				onConnected();
				shadowGatt.notifyConnection(mac);
			}
		});
	}

	/**
	 * Sends a notification (or indication) of a characteristic to the app, if it is connected.
	 */
	protected void notifyApp(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
		BluetoothGatt g = gatt;
		BluetoothGattCallback cb = appCallback;
		if (g == null || cb == null || !connected) {
			return;
		}
		BluetoothGattService service = g.getService(serviceUuid);
		BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(characteristicUuid);
		if (c != null) {
			cb.onCharacteristicChanged(g, c, value.clone());
		}
	}

	protected void post(Runnable r) {
		handler.post(r);
	}

	protected void postDelayed(Runnable r, long delayMs) {
		handler.postDelayed(r, delayMs);
	}

	protected void removeCallbacks(Runnable r) {
		handler.removeCallbacks(r);
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Drops the link from the device's side, as when it goes out of range.
	 */
	public void dropConnection() {
		final BluetoothGatt g = gatt;
		if (g == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				ShadowBluetoothGatt shadowGatt = Shadow.extract(g);
				shadowGatt.notifyDisconnection(mac);
			}
		});
	}

	public void shutdown() {
		radio.quitSafely();
	}

	static UUID uuid16(String shortUuid) {
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}

	static BluetoothGattCharacteristic notifyCharacteristic(UUID uuid, boolean indicate) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
				indicate ? BluetoothGattCharacteristic.PROPERTY_INDICATE : BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		c.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}

	static BluetoothGattCharacteristic writeCharacteristic(UUID uuid) {
		return new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	/**
	 * Sits between the GATT link and the app's callback: what the app writes reaches the device,
	 * then the app hears of its completion.
	 */
	private final class Tap extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Tap(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
				connected = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onDisconnected();
					}
				});
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
			final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
			final UUID uuid = c.getUuid();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onWrite(uuid, value);
				}
			});
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			if (CCCD.equals(d.getUuid())) {
				final UUID uuid = d.getCharacteristic().getUuid();
				final boolean enabled = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onNotificationsChanged(uuid, enabled);
					}
				});
			}
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			app.onCharacteristicRead(g, c, value, status);
		}
	}
}
