package com.calrovia.component.devicemanager.manager.helper;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;

/**
 * Finds stored devices by id or MAC and gives the SDK's device info for them; tells which devices
 * speak the A6 band protocol (their settings and reads are requests) and which are bound.
 */
public class DeviceIdHelper {

    private static final String PROTOCOL_LS_A6 = "LS_A6";

    private DeviceIdHelper() {
    }

    /**
     * A stored device by its id or by its MAC (with or without colons).
     */
    public static Device findDevice(String idOrMac) {
        if (idOrMac == null) {
            return null;
        }
        Device device = DeviceDbHelper.getDevice(idOrMac);
        return device != null ? device : DeviceDbHelper.getDeviceByMac(idOrMac.replace(":", "").toUpperCase());
    }

    public static LsDeviceInfo convertToLsDeviceInfo(Device device) {
        return device == null ? null : DeviceConfigConverter.convert(device);
    }

    public static LsDeviceInfo toLsDeviceInfo(Device device) {
        return convertToLsDeviceInfo(device);
    }

    public static LsDeviceInfo getProtocolDevice(Device device) {
        return convertToLsDeviceInfo(device);
    }

    /** The device to address a request to. */
    public static LsDeviceInfo getRequestAddress(Device device) {
        return convertToLsDeviceInfo(device);
    }

    public static LsDeviceInfo getLsDeviceInfo(String idOrMac) {
        return convertToLsDeviceInfo(findDevice(idOrMac));
    }

    public static LsDeviceInfo getProtocolDeviceById(String idOrMac) {
        return getLsDeviceInfo(idOrMac);
    }

    public static LsDeviceInfo getRequestAddressById(String idOrMac) {
        return getLsDeviceInfo(idOrMac);
    }

    /** True for devices of the A6 band protocol, which take settings and reads as requests. */
    public static boolean isNewProtocol(Device device) {
        return device != null && PROTOCOL_LS_A6.equalsIgnoreCase(device.getProtocolType());
    }

    public static boolean isProtocolDevice(String idOrMac) {
        return isNewProtocol(findDevice(idOrMac));
    }

    /** Devices this app can show and talk to: scales and the bands of the known sale types. */
    public static boolean isSupported(Device device) {
        return device != null && (device.isWeight() || device.getSaleType() == SaleType.LSA6
                || DeviceManager.isSpecialSaleType(device.getSaleType()));
    }

    /** Whether the logged-in user is bound to the device. */
    public static boolean isBound(Device device) {
        return device != null && DeviceDbHelper.getDeviceUser(device.getId(), LSAccountManager.getInstance().getUserIdWithLong()) != null;
    }

    public static boolean isDeviceBound(String idOrMac) {
        return isBound(findDevice(idOrMac));
    }

    /**
     * The sale type of a product model; for a model not known here, the sale type with the ordinal
     * given as defaultCode (e.g. "0" for Unknown).
     */
    public static SaleType getSaleType(String model, String defaultCode) {
        if (model != null) {
            String m = model.trim();
            if (m.equalsIgnoreCase("LS213-B")) {
                return SaleType.S5Mini;
            } else if (m.equalsIgnoreCase("LS215-B")) {
                return SaleType.S9Fit;
            } else if (m.equalsIgnoreCase("LS band 5") || m.equalsIgnoreCase("LS-M5")) {
                return SaleType.M5;
            } else if (m.equalsIgnoreCase("LS band 3")) {
                return SaleType.Mambo3;
            } else if (m.equalsIgnoreCase("ziva plus")) {
                return SaleType.MamboMid;
            } else if (m.equalsIgnoreCase("LS-A6")) {
                return SaleType.LSA6;
            }
            for (SaleType type : SaleType.values()) {
                if (type.name().equalsIgnoreCase(m)) {
                    return type;
                }
            }
        }
        try {
            return SaleType.values()[Integer.parseInt(defaultCode)];
        } catch (RuntimeException e) {
            return SaleType.Unknown;
        }
    }
}
