/*
 * Sets up a logged-in app state with two stored band records that differ only in product type
 * code, then calls setSedentary so that each call fails one check later than the call before. In
 * turn these are Bluetooth off, an id not stored, the "02" record, and the "04" record with no
 * band connected. The set helper waits on TestSupport.waitFor until the callback gives a code,
 * using Integer.MIN_VALUE as the not-yet-answered mark. The battery query for an unknown id then
 * reports -1 for both level and status.
 */
package com.calrovia.component.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.foundation.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The checks a band setting runs before anything is sent, in their order: Bluetooth off (24),
 * device not stored (101), not a band (102), band not connected (7); and the battery of a device
 * that cannot be read (-1, -1). Nothing is kept locally when a check fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSettingCheckTest {

    @Test
    public void settingFailsWithTheCodeOfTheFirstUnmetCheck() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        TestSupport.storeLogin(9, "token-9");
        TestSupport.initLikeApplication(app, 9);
        // Product type "04" passes the band-type check and "02" fails it with 102; everything else
        // in the two records is the same.
        DeviceDbHelper.saveDevice(device("B10000000001", "04"));
        DeviceDbHelper.saveDevice(device("B10000000002", "02"));
        SedentaryCfg cfg = new SedentaryCfg();
        cfg.setEnable(true);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // This record exists and is a band, so only the disabled adapter can cause the 24.
        assertEquals(24, set("B10000000001", cfg));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This id differs from both stored ids in its last character, so the stored-device check
        // fails with 101.
        assertEquals(101, set("B1000000000F", cfg));
        assertEquals(102, set("B10000000002", cfg));
        // The "04" record passes every earlier check but no band was ever connected in this test,
        // so the result is 7.
        assertEquals(7, set("B10000000001", cfg));
        // None of the failed calls saved the setting locally.
        assertEquals(null, DeviceManager.getInstance().getSedentary("B10000000001"));

        final int[] battery = {Integer.MIN_VALUE, 0};
        DeviceManager.getInstance().queryBatteryVoltage("B1000000000F", (status, level) -> {
            // The callback's order is (status, level), so level goes to battery[0] and status to
            // battery[1].
            battery[0] = level;
            battery[1] = status;
        });
        TestSupport.waitFor(() -> battery[0] != Integer.MIN_VALUE);
        assertEquals(-1, battery[0]);
        assertEquals(-1, battery[1]);
    }

    private static int set(String deviceId, SedentaryCfg cfg) {
        // Integer.MIN_VALUE marks "no answer yet", because 0 means success and the failures are
        // positive codes.
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        DeviceManager.getInstance().setSedentary(deviceId, cfg, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.set(code);
            }
        });
        TestSupport.waitFor(() -> result.get() != Integer.MIN_VALUE);
        return result.get();
    }

    private static Device device(String id, String productTypeCode) {
        Device device = new Device();
        device.setId(id);
        // The id doubles as the MAC; the fields set here are the same for every record apart from
        // the product type code.
        device.setMac(id);
        device.setProductTypeCode(productTypeCode);
        device.setSaleType(SaleType.LSA6);
        device.setProtocolType("LS_A6");
        device.setCommunicationType(Device.COMMUNICATION_BLE);
        return device;
    }
}
