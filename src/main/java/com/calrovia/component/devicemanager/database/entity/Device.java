/*
 * Describes a bound device and travels between Android components as a Parcelable whose parcel
 * holds one string, the object's fastjson JSON. The derived answers come from raw fields:
 * getDeviceType, isWeight and isPedometer from productTypeCode, isWifi and isBluetooth from
 * communicationType, canSetUnit from both plus saleType, and getMacConvert from the stored mac.
 * getFunction returns a fixed snapshot of two of its fields.
 */
package com.calrovia.component.devicemanager.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.calrovia.component.devicemanager.bean.PdctProertyValue;
import com.calrovia.component.devicemanager.constant.DeviceType;
import com.calrovia.component.devicemanager.constant.SaleType;
import java.util.Date;
import java.util.List;

/**
 * A bound device as the server describes it; mac is kept without colons.
 */
public class Device implements Parcelable {

    /** Screens hand a device on in intents and fragment arguments: it travels as its JSON. */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote, so both sides must keep to
            // one string per device.
            return JSON.parseObject(in.readString(), Device.class);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole device becomes one JSON string; createFromParcel expects exactly this.
        dest.writeString(JSON.toJSONString(this));
    }

    /**
     * Matched against the ID column by DeviceDbHelper's device queries.
     */
    private String id;
    private String sn;
    private String qrcode;
    private String mac;
    private String name;
    private String model;
    private SaleType saleType;
    private String productTypeCode;
    /**
     * Compared with COMMUNICATION_BLE (4) and COMMUNICATION_WIFI (2); any other value is neither.
     */
    private int communicationType;
    private String protocolType;
    private String softwareVersion;
    private String hardwareVersion;
    private String venderId;
    private String defaultImgUrl;
    private String shadowImgUrl;
    private int callRemindDelay;
    private boolean batteryPercentage;
    private List<PdctProertyValue> dialProperties;
    private boolean active;
    private Date lastDataTime;
    /**
     * Set on first save by DeviceDbHelper.saveDevice while still 0, and used there to order a
     * user's devices.
     */
    private long updated;
    private boolean uploadFlag;
    /**
     * Soft-delete flag; DeviceDbHelper's device queries skip rows where it is set.
     */
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public SaleType getSaleType() {
        return saleType;
    }

    public void setSaleType(SaleType saleType) {
        this.saleType = saleType;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public int getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(int communicationType) {
        this.communicationType = communicationType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getVenderId() {
        return venderId;
    }

    public void setVenderId(String venderId) {
        this.venderId = venderId;
    }

    public String getDefaultImgUrl() {
        return defaultImgUrl;
    }

    public void setDefaultImgUrl(String defaultImgUrl) {
        this.defaultImgUrl = defaultImgUrl;
    }

    public String getShadowImgUrl() {
        return shadowImgUrl;
    }

    public void setShadowImgUrl(String shadowImgUrl) {
        this.shadowImgUrl = shadowImgUrl;
    }

    public int getCallRemindDelay() {
        return callRemindDelay;
    }

    public void setCallRemindDelay(int callRemindDelay) {
        this.callRemindDelay = callRemindDelay;
    }

    public boolean isBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(boolean batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public List<PdctProertyValue> getDialProperties() {
        return dialProperties;
    }

    public void setDialProperties(List<PdctProertyValue> dialProperties) {
        this.dialProperties = dialProperties;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getLastDataTime() {
        return lastDataTime;
    }

    public void setLastDataTime(Date lastDataTime) {
        this.lastDataTime = lastDataTime;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean isUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** 通信方式：蓝牙 */
    public static final int COMMUNICATION_BLE = 4;
    /** 通信方式：WIFI */
    public static final int COMMUNICATION_WIFI = 2;

    /**
     * Fixed capabilities of the device model.
     */
    public static class Function {
        /**
         * Values copied in when getFunction is called.
         */
        private final int callRemindDelay;
        private final boolean batteryPercentage;

        Function(int callRemindDelay, boolean batteryPercentage) {
            this.callRemindDelay = callRemindDelay;
            this.batteryPercentage = batteryPercentage;
        }

        /** seconds the band waits before it vibrates for a call */
        public int getCallRemindDelay() {
            return callRemindDelay;
        }

        /** true when the device reports its battery as a percentage rather than a raw level */
        public boolean isBatteryPercentage() {
            return batteryPercentage;
        }
    }

    public Function getFunction() {
        // A new snapshot on each call, so later setter calls do not change a Function already
        // handed out.
        return new Function(callRemindDelay, batteryPercentage);
    }

    /**
     * The MAC with colons, as the Bluetooth layer uses it: "A1B2C3D4E5F6" gives "A1:B2:C3:D4:E5:F6".
     */
    public String getMacConvert() {
        // Returned unchanged when null, already containing a colon or not 12 characters long, so
        // "A1B2C3" stays as it is.
        if (mac == null || mac.contains(":") || mac.length() != 12) {
            return mac;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            // Takes two characters per pass at i = 0, 2, …, 10 and puts a colon before every pair
            // but the first: six pairs, five colons.
            sb.append(i == 0 ? "" : ":").append(mac, i, i + 2);
        }
        // Uppercased here, so "a1b2c3d4e5f6" gives "A1:B2:C3:D4:E5:F6"; the early return keeps the
        // stored case.
        return sb.toString().toUpperCase();
    }

    /**
     * Kind of device by product type code: 01 weight scale, 02 fat scale, 04 band; null for others.
     */
    public DeviceType getDeviceType() {
        // Exact string comparison, so "1" is not "01"; a null code falls through to null.
        if ("01".equals(productTypeCode)) {
            return DeviceType.WEIGHT;
        } else if ("02".equals(productTypeCode)) {
            return DeviceType.FAT_SCALE;
        } else if ("04".equals(productTypeCode)) {
            return DeviceType.PEDOMETER;
        }
        return null;
    }

    public boolean isWeight() {
        // Both scale codes count, so WEIGHT and FAT_SCALE devices are weight devices.
        return "01".equals(productTypeCode) || "02".equals(productTypeCode);
    }

    public boolean isPedometer() {
        return "04".equals(productTypeCode);
    }

    public boolean isWifi() {
        return communicationType == COMMUNICATION_WIFI;
    }

    public boolean isBluetooth() {
        return communicationType == COMMUNICATION_BLE;
    }

    /**
     * Scales whose unit the app can change: by Bluetooth on S9Fit and InterConnection, through
     * the server on Wi-Fi scales.
     */
    public boolean canSetUnit() {
        // Non-scales always give false; a Wi-Fi fat scale (code "02", communicationType 2) gives
        // true whatever its sale type.
        return isWeight() && (isWifi() || saleType == SaleType.S9Fit || saleType == SaleType.InterConnection);
    }

    @Override
    public String toString() {
        // Lists only the fields shown here; sn, qrcode, versions other than software, and the
        // flags besides active are left out.
        return "Device{id=" + id + ", mac=" + mac + ", name=" + name + ", model=" + model + ", saleType=" + saleType
                + ", productTypeCode=" + productTypeCode + ", protocolType=" + protocolType + ", softwareVersion=" + softwareVersion
                + ", active=" + active + "}";
    }
}
