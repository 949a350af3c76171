/*
 * Keeps one shared instance that holds the application context given to initialize, and each
 * adapter call looks the adapter up again through that context. Device lookup, bond checks and
 * GATT connects return null or false instead of throwing when the address is bad, Bluetooth is
 * missing or permission is denied. The on/off receiver is registered at most once and passes each
 * final state to the listeners added through addBluetoothStateListener.
 */
package com.calrovia.ble.system;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calrovia.ble.tools.PLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The SDK's access to the phone's Bluetooth: adapter state, devices, GATT links and the adapter's
 * on/off broadcasts.
 */
public class SystemBluetoothlayer {

	/**
	 * Told when the phone's Bluetooth is switched on or off.
	 */
	public interface OnBluetoothStateListener {
		void onBluetoothStateChange(boolean enabled);
	}

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static SystemBluetoothlayer instance;
	private Context context;
	private BroadcastReceiver stateReceiver;
	private final List<OnBluetoothStateListener> stateListeners = new ArrayList<OnBluetoothStateListener>();

	private SystemBluetoothlayer() {
	}

	public static synchronized SystemBluetoothlayer getInstance() {
		if (instance == null) {
			instance = new SystemBluetoothlayer();
		}
		return instance;
	}

	public void initialize(Context context) {
		if (context != null) {
			// The application context is kept rather than the caller's, since the singleton
			// outlives any activity; a null context leaves the earlier one in place.
			this.context = context.getApplicationContext();
		}
	}

	public Context getContext() {
		return context;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		if (context != null) {
			// The manager's adapter is preferred. Without a context or manager, the default
			// adapter is the fallback, which may be null.
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null && manager.getAdapter() != null) {
				return manager.getAdapter();
			}
		}
		return BluetoothAdapter.getDefaultAdapter();
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = getBluetoothAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isSupportLowEnergy() {
		// Returns false before initialize, since the LE feature check needs the context.
		return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& getBluetoothAdapter() != null;
	}

	/**
	 * The device of a MAC address. Null when the address is not valid or Bluetooth is missing.
	 */
	public BluetoothDevice getRemoteDevice(String macAddress) {
		if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
			return null;
		}
		BluetoothAdapter adapter = getBluetoothAdapter();
		return adapter == null ? null : adapter.getRemoteDevice(macAddress);
	}

	/**
	 * Whether the phone holds a system bond with the device (checked when a worker connects).
	 */
	@SuppressWarnings("MissingPermission")
	public boolean getSystemBinding(String macAddress) {
		BluetoothAdapter adapter = getBluetoothAdapter();
		if (adapter == null || macAddress == null) {
			return false;
		}
		try {
			Set<BluetoothDevice> bonded = adapter.getBondedDevices();
			if (bonded != null) {
				for (BluetoothDevice d : bonded) {
					// Addresses are compared ignoring case. A SecurityException is logged and
					// counts as not bonded.
					if (macAddress.equalsIgnoreCase(d.getAddress())) {
						return true;
					}
				}
			}
		} catch (SecurityException e) {
			PLogUtil.e("no permission to read bonded devices: " + e.getMessage());
		}
		return false;
	}

	@SuppressWarnings("MissingPermission")
	public BluetoothGatt connectGatt(Context ctx, BluetoothDevice device, BluetoothGattCallback callback) {
		Context c = ctx != null ? ctx : context;
		try {
			// From API 23 the LE transport is forced; autoConnect is false in both branches, and a
			// denied permission gives null.
			if (Build.VERSION.SDK_INT >= 23) {
				return device.connectGatt(c, false, callback, BluetoothDevice.TRANSPORT_LE);
			}
			return device.connectGatt(c, false, callback);
		} catch (SecurityException e) {
			PLogUtil.e("no permission to connect: " + e.getMessage());
			return null;
		}
	}

	public synchronized void addBluetoothStateListener(OnBluetoothStateListener listener) {
		// Null and repeated listeners are ignored, so each listener is told once per change.
		if (listener != null && !stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	/**
	 * Listens to the adapter's on/off broadcasts and tells the state listeners.
	 */
	public synchronized void registerBluetoothBroadcastReceiver(Context ctx) {
		// Only one receiver is registered at a time. The context is set from ctx first, so
		// registering and unregistering both use it.
		if (stateReceiver != null || ctx == null) {
			return;
		}
		initialize(ctx);
		stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				// Turning-on and turning-off states are skipped; only the final ON or OFF reaches
				// listeners, as true or false.
				if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
					List<OnBluetoothStateListener> copy;
					// Listeners are copied under the lock and called outside it, so one may add a
					// listener during the callback without breaking the loop.
					synchronized (SystemBluetoothlayer.this) {
						copy = new ArrayList<OnBluetoothStateListener>(stateListeners);
					}
					for (OnBluetoothStateListener l : copy) {
						l.onBluetoothStateChange(state == BluetoothAdapter.STATE_ON);
					}
				}
			}
		};
		context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public synchronized void unregisterBluetoothBroadcastReceiver() {
		if (stateReceiver != null && context != null) {
			context.unregisterReceiver(stateReceiver);
		}
		// Cleared even when nothing was unregistered, so a later register call sets up a new
		// receiver.
		stateReceiver = null;
	}
}
