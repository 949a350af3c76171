package gz.calrovia.lsecg.logic.device.manage;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.business.push.PushCentre;
import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.callback.DataReceiveListener;
import com.calrovia.component.devicemanager.callback.DeviceListener;
import com.calrovia.component.devicemanager.callback.SyncCallback;
import com.calrovia.component.devicemanager.callback.VoltageCallback;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.foundation.AppContext;
import com.calrovia.utils.PreferenceHelper;

import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.EcgManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the sport devices (bands): syncing the user's devices from the server and
 * telling the screens, the battery state of a band (cached per device), the phone's Bluetooth
 * switch, the user and unit settings the bands get, and the band's ECG events handed to the ECG manager.
 */
public class SportDeviceManager {
    private static final String KEY_LENGTH_UNIT = "device_length_unit_";

    private final List<CompletionListener> mSyncObservers = new ArrayList<>();
    private final List<DeviceStatusListener> mStatusObservers = new ArrayList<>();
    private final List<IntValueListener> mBluetoothObservers = new ArrayList<>();
    /**
     * deviceId -> {state, level} of the last battery answer.
     */
    private final Map<String, int[]> mVoltageCache = new HashMap<>();
    private BroadcastReceiver mBluetoothReceiver;

    /**
     * Hands the band's ECG events to the ECG manager and starts following the phone's Bluetooth switch.
     */
    public void init(Context context) {
        // the band's ECG events go on to the ECG manager
        final EcgManager ecg = LogicServices.getInstance().getEcgManager();
        DeviceManager.getInstance().addDataListener(new DataReceiveListener() {
            @Override
            public void onReceiveWatchEcg(PedometerEcgData data) {
                ecg.receiveEcgDetailData(data);
            }

            @Override
            public void onReceiveWatchSummaryEcg(PedometerEcgSummaryData data) {
                ecg.receivePedometerEcgSummaryData(data);
            }

            @Override
            public void onReceiveWatchEcgRealtimeStatus(PedometerEcgStatus status) {
                ecg.receiveWatchEcgRealtimeStatus(status);
            }

            @Override
            public void onReceiveWatchRealtimeEcg(PedometerEcgData data) {
                ecg.receiveWatchRealtimeEcg(data);
            }
        });
        // a device that connects gets the login user's body data
        DeviceManager.getInstance().setDeviceListener(new DeviceListener() {
            @Override
            public void onDeviceConnectStateChange(String deviceId, DeviceConnectState state) {
                if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                    handOnUserInfo(DeviceManager.getInstance().getDevice(deviceId));
                }
            }
        });
        if (mBluetoothReceiver != null) {
            return;
        }
        mBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                for (IntValueListener listener : copy(mBluetoothObservers)) {
                    listener.onIntValue(state);
                }
            }
        };
        context.getApplicationContext().registerReceiver(mBluetoothReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Gives the device component the login user's body data and hands it on to the user's
     * devices; nothing happens while logged out.
     */
    public void setDeviceUserInfo() {
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            return;
        }
        DeviceUserInfo info = DeviceManager.getInstance().getDeviceUserInfo();
        if (info == null) {
            info = new DeviceUserInfo();
        }
        info.setUserId(user.getId());
        DeviceManager.getInstance().saveDeviceUserInfo(info);
        UserManager.getInstance().syncUserInfoToDeviceManager(user);
        for (Device device : DeviceManager.getInstance().getDevices(user.getId())) {
            handOnUserInfo(device);
        }
    }

    /**
     * An A6 band gets the user info request (when connected); a WeChat-protocol device gets the
     * data with its next measurement's reply.
     */
    private static void handOnUserInfo(Device device) {
        if (device == null) {
            return;
        }
        DeviceManager manager = DeviceManager.getInstance();
        if (ProtocolType.LS_A6.toString().equals(device.getProtocolType())) {
            manager.setMioUserInfo(device.getId(), null);
        } else if (ProtocolType.WECHAT_WEIGHT_SCALE.toString().equals(device.getProtocolType())
                || ProtocolType.WECHAT_CALL_PEDOMETER.toString().equals(device.getProtocolType())) {
            DeviceUserInfo user = manager.getUserInfo();
            PedometerUserInfo info = new PedometerUserInfo();
            info.setBroadcastId(device.getMac());
            info.setWeight(user.getWeight());
            info.setHeight(user.getHeight() / 100.0);
            info.setAge(user.getAge());
            PushCentre.getInstance().setPedometerUserInfo(device.getMacConvert(), info);
        }
    }

    /**
     * Loads the user's devices from the server; the sync observers hear when it succeeded.
     */
    public void syncDeviceinfo() {
        DeviceManager.getInstance().syncFromServer(new SyncCallback() {
            @Override
            public void onSuccess() {
                notifySyncObserver();
            }

            @Override
            public void onFail(int code, String msg) {
                DeviceManager.getInstance().logDeviceMessage("device sync failed " + code + " " + msg);
            }
        });
    }

    public void registerSyncObserver(CompletionListener observer) {
        add(mSyncObservers, observer);
    }

    public void unregisterSyncObserver(CompletionListener observer) {
        remove(mSyncObservers, observer);
    }

    /**
     * Tells the sync observers that the user's devices changed.
     */
    public void notifySyncObserver() {
        for (CompletionListener observer : copy(mSyncObservers)) {
            observer.onComplete();
        }
    }

    public void registerDeviceStatusChange(DeviceStatusListener listener) {
        add(mStatusObservers, listener);
    }

    public void unregisterDeviceStatusChange(DeviceStatusListener listener) {
        remove(mStatusObservers, listener);
    }

    public void addBluetoothStateChangedObserver(IntValueListener listener) {
        add(mBluetoothObservers, listener);
    }

    public void removeBluetoothStateChangedObserver(IntValueListener listener) {
        remove(mBluetoothObservers, listener);
    }

    /**
     * Whether the login user's active band is one of the Mambo models with user settings
     * (Mid, Watch, Gold, MT, 3).
     */
    public boolean isHasMid() {
        Device device = DeviceManager.getInstance().getActiveDevice(UserManager.getInstance().getLoginUserId());
        if (device == null) {
            return false;
        }
        SaleType type = device.getSaleType();
        return type == SaleType.MamboMid || type == SaleType.MamboWatch || type == SaleType.MamboGold
                || type == SaleType.MamboMT || type == SaleType.Mambo3;
    }

    /**
     * The last battery answer of the device as {state, level}, or null before the first.
     */
    public int[] getCacheVoltageStatus(String deviceId) {
        synchronized (mVoltageCache) {
            int[] v = mVoltageCache.get(deviceId);
            return v == null ? null : v.clone();
        }
    }

    /**
     * Asks the band for its battery; the answer is cached, handed to the callback and, with the
     * device's status, to the status listeners.
     */
    public void checkDeviceVoltageStatus(final String deviceId, final VoltageCallback callback) {
        DeviceManager.getInstance().queryBatteryVoltage(deviceId, new VoltageCallback() {
            @Override
            public void onVoltageChanged(int state, int level) {
                synchronized (mVoltageCache) {
                    mVoltageCache.put(deviceId, new int[]{state, level});
                }
                if (callback != null) {
                    callback.onVoltageChanged(state, level);
                }
                DeviceStatus status = DeviceManager.getInstance().getDeviceStatus(deviceId);
                if (status != null) {
                    for (DeviceStatusListener listener : copy(mStatusObservers)) {
                        listener.onDeviceStatus(status);
                    }
                }
            }
        });
    }

    /**
     * Keeps the distance unit the login user's bands show; force stores it even when unchanged.
     */
    public void setDeviceLengthUnit(boolean force, LengthUnit unit) {
        if (unit == null) {
            return;
        }
        Context context = AppContext.getContext();
        String key = KEY_LENGTH_UNIT + UserManager.getInstance().getLoginUserId();
        if (force || !unit.name().equals(PreferenceHelper.getString(context, key, null))) {
            PreferenceHelper.putString(context, key, unit.name());
            DeviceManager.getInstance().logDeviceMessage("device length unit " + unit);
        }
    }

    private static <T> void add(List<T> list, T item) {
        synchronized (list) {
            if (item != null && !list.contains(item)) {
                list.add(item);
            }
        }
    }

    private static <T> void remove(List<T> list, T item) {
        synchronized (list) {
            list.remove(item);
        }
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
