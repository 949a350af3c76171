package com.calrovia.component.devicemanager;

import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.stub.device.FakeA6Band;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The A6 band stand-in, taking also the setting requests of the device component (oids 42-47, one
 * DATA packet each) and keeping their content, as a band keeps what the app sets.
 */
class SettingsBand extends FakeA6Band {

    private static final UUID SERVICE = UUID.fromString("0000a600-0000-1000-8000-00805f9b34fb");
    private static final UUID POST_NOTIFY = UUID.fromString("0000a621-0000-1000-8000-00805f9b34fb");
    private static final UUID POST_WRITE = UUID.fromString("0000a624-0000-1000-8000-00805f9b34fb");

    final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();

    SettingsBand(String mac, String name) {
        super(mac, name);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] v) {
        if (POST_WRITE.equals(characteristic) && v.length >= 5 && (v[0] & 0xF0) == 0x20 && (v[0] & 0x01) != 0
                && v[2] >= DeviceConfigConverter.OID_REMINDER && v[2] <= DeviceConfigConverter.OID_WEATHER) {
            int len = (v[3] & 0xFF) | ((v[4] & 0xFF) << 8);
            if (len <= v.length - 5) {
                byte[] content = new byte[len];
                System.arraycopy(v, 5, content, 0, len);
                settings.put((int) v[2], content);
                notifyApp(SERVICE, POST_NOTIFY, new byte[]{0x30, v[1], v[2], 1, 0, 0});
                return;
            }
        }
        super.onWrite(characteristic, v);
    }
}
