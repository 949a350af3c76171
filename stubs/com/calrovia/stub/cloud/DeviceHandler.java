package com.calrovia.stub.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/device_service/". Keeps, in memory, the devices
 * the server knows (a band gets its device id when it is first paired), which user is bound to which
 * device (with the user's slot and whether it is the user's active band), every device a user ever
 * bound, and the device settings the app uploads. A device's model data (sale type, product type,
 * newest firmware, Wi-Fi method) comes from the server's product list below, chosen by the protocol
 * the band reports; product/list lists those products by product type code (bindStatus) for the
 * add-device screens. An A6 scale other than the maker's own (LS215-B) is an interconnect scale of a
 * partner seller: the operator puts sellers on the server by POST vender/publish (name, address,
 * phone and the model they sell, no token; reply {"id"}), a registered device of that model carries
 * its seller's id as "venderId", and vender/info (manufactureId) answers the seller. All other calls
 * need a valid access token.
 */
final class DeviceHandler extends ApiHandler {

    /** The products the server knows, by the protocol their devices report. */
    private static final class Product {
        final String name;
        final int bindMode;
        final String model;
        final String saleType;
        final String productTypeCode;
        final int communicationType;
        final String hardwareVersion;
        final String softwareVersion;
        final String newestFirmware;
        final int wifiConfigType;

        Product(String name, int bindMode, String model, String saleType, String productTypeCode, int communicationType,
                String hardwareVersion, String softwareVersion, String newestFirmware, int wifiConfigType) {
            this.name = name;
            this.bindMode = bindMode;
            this.model = model;
            this.saleType = saleType;
            this.productTypeCode = productTypeCode;
            this.communicationType = communicationType;
            this.hardwareVersion = hardwareVersion;
            this.softwareVersion = softwareVersion;
            this.newestFirmware = newestFirmware;
            this.wifiConfigType = wifiConfigType;
        }
    }

    private static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();

    static {
        // name on the add-device list, bind mode (3: found by a Bluetooth search, else by its QR code), model, ...
        PRODUCTS.put("LS_A6", new Product("ECG band A6", 3, "LS-A6", "LSA6", "04", 4, "A6_HW_1.0", "A6_1.0.1", "A6_1.0.2", 0));
        PRODUCTS.put("A5", new Product("Band M5", 3, "LS-M5", "M5", "04", 4, "M5_HW_1.0", "M5_2.0.0", "M5_2.0.0", 0));
        PRODUCTS.put("A6", new Product("Scale S9 Fit", 3, "LS215-B", "S9Fit", "02", 4, "S9_HW_1.0", "S9_1.0.0", "S9_1.0.0", 3));
        PRODUCTS.put("WECHAT_WEIGHT_SCALE", new Product("Scale Melody", 0, "LS-Melody", "MelodyBle", "01", 4, "MB_HW_1.0", "MB_1.0.0", "MB_1.0.0", 0));
        PRODUCTS.put("WIFI_SCALE", new Product("Wi-Fi scale i5", 0, "LS-i5", "i5Wifi", "01", 2, "I5_HW_1.0", "I5_1.0.0", "I5_1.0.0", 1));
        PRODUCTS.put("A6_INTERCONNECTION", new Product("Partner scale", 3, "", "InterConnection", "02", 4, "IC_HW_1.0", "IC_1.0.0", "IC_1.0.0", 0));
    }

    private static final class Binding {
        final String deviceId;
        final long userId;
        final int userNo;
        boolean active;
        long lastDataTime;
        long updated;
        boolean bound = true;

        Binding(String deviceId, long userId, int userNo) {
            this.deviceId = deviceId;
            this.userId = userId;
            this.userNo = userNo;
            this.updated = System.currentTimeMillis();
        }
    }

    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> venders = new LinkedHashMap<>();
    private final Map<String, String> productOfDevice = new LinkedHashMap<>();
    private final List<Binding> bindings = new ArrayList<>();
    /** deviceId -> settingClass -> setting */
    private final Map<String, Map<String, Map<String, Object>>> settings = new LinkedHashMap<>();
    private int nextSerial = 1;

    DeviceHandler(CloudState state) {
        super(state);
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        if (action.equals("vender/publish")) {
            return publishVender(call);
        }
        long accountId = call.user().id;
        synchronized (this) {
            long userId = call.text("userId") == null ? accountId : Long.parseLong(call.text("userId"));
            switch (action) {
                case "device/getDeviceId":
                    return deviceId(call.required("mac"), call.text("name"), call.required("protocolType"));
                case "device/pair":
                    return bind(device(call.required("deviceId")), userId);
                case "device/bind":
                    return bind(deviceByCode(call.required("qrcode")), userId);
                case "device/getByQrcode":
                    return deviceByCode(call.required("qrcode"));
                case "device/getBySn":
                    return deviceByCode(call.required("sn"));
                case "device/unbind":
                    return unbind(call.required("deviceId"), userId);
                case "device/history":
                    return history(userId);
                case "device/lastDataTime": {
                    Binding b = binding(call.required("deviceId"), userId);
                    if (b == null) throw new Failure(10012, "device not bound to user");
                    return activeInfo(b);
                }
                case "device/setActive":
                    return setActive(call.required("deviceId"), userId);
                case "firmware/newest":
                    return newestFirmware(device(call.required("deviceId")), call.text("softwareVersion"));
                case "wifi/matching": {
                    Map<String, Object> device = device(call.required("deviceId"));
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("deviceId", device.get("id"));
                    m.put("wifiConfigType", PRODUCTS.get(productOfDevice.get(device.get("id"))).wifiConfigType);
                    return m;
                }
                case "product/list":
                    return productList(call.body.get("bindStatus"));
                case "vender/info": {
                    Map<String, Object> vender = venders.get(call.required("manufactureId"));
                    if (vender == null) throw new Failure(10014, "seller not found");
                    return vender;
                }
                case "setting/unit": {
                    String deviceId = (String) device(call.required("deviceId")).get("id");
                    putSetting(deviceId, "DeviceUnitCfg", "{\"unit\":" + call.number("unit", 1) + "}");
                    return null;
                }
                case "setting/upload":
                    return uploadSettings(call.required("settings"));
                case "sync/download":
                    return download(userId, call.text("ts") == null ? 0 : Long.parseLong(call.text("ts")));
                default:
                    throw new Failure(404, "no such path: /device_service/" + action);
            }
        }
    }

    /** The id of the band with this MAC; a band seen for the first time is registered. */
    private Map<String, Object> deviceId(String mac, String name, String protocolType) throws Failure {
        String key = protocolType.toUpperCase();
        if (key.equals("A6") && name != null && !name.equalsIgnoreCase("LS215-B")) key = "A6_INTERCONNECTION";
        Product product = PRODUCTS.get(key);
        if (product == null) throw new Failure(10010, "unknown product: " + protocolType);
        String id = mac.replace(":", "").toUpperCase();
        if (id.length() != 12) throw new Failure(10011, "bad mac: " + mac);
        if (!devices.containsKey(id)) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", id);
            d.put("sn", String.format("%s%010d", id.substring(0, 6), nextSerial++));
            d.put("qrcode", id);
            d.put("mac", id);
            d.put("name", name == null ? product.model : name);
            d.put("model", product.model.isEmpty() ? name : product.model);
            d.put("saleType", product.saleType);
            d.put("productTypeCode", product.productTypeCode);
            d.put("communicationType", product.communicationType);
            d.put("protocolType", protocolType);
            d.put("softwareVersion", product.softwareVersion);
            d.put("hardwareVersion", product.hardwareVersion);
            d.put("updated", System.currentTimeMillis());
            for (Map<String, Object> vender : venders.values()) {
                if (vender.get("model").equals(d.get("model"))) d.put("venderId", vender.get("id"));
            }
            devices.put(id, d);
            productOfDevice.put(id, key);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("deviceId", id);
        reply.put("mac", mac);
        return reply;
    }

    /** The products whose product type code is one of bindStatus (a list, as the app sends it). */
    private Map<String, Object> productList(Object bindStatus) throws Failure {
        if (!(bindStatus instanceof List)) throw new Failure(400, "bindStatus is not a list");
        List<Object> types = new ArrayList<>();
        for (Product p : PRODUCTS.values()) {
            // partner scales (no model of their own) are not listed: the menu's interconnect search finds them
            if (!((List<?>) bindStatus).contains(p.productTypeCode) || p.model.isEmpty()) continue;
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("name", p.name);
            t.put("model", p.model);
            t.put("bindMode", p.bindMode);
            t.put("communicationType", p.communicationType);
            types.add(t);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("deviceTypes", types);
        return reply;
    }

    private synchronized Map<String, Object> publishVender(Call call) throws Failure {
        Map<String, Object> vender = new LinkedHashMap<>();
        String id = "V" + (venders.size() + 1);
        vender.put("id", id);
        for (String key : new String[]{"name", "address", "phone", "model"}) {
            vender.put(key, call.required(key));
        }
        venders.put(id, vender);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", id);
        return reply;
    }

    private Map<String, Object> device(String deviceId) throws Failure {
        Map<String, Object> d = devices.get(deviceId);
        if (d == null) throw new Failure(10013, "device not found");
        return d;
    }

    /** A device by its QR code, serial number or id. */
    private Map<String, Object> deviceByCode(String code) throws Failure {
        for (Map<String, Object> d : devices.values()) {
            if (code.equals(d.get("qrcode")) || code.equals(d.get("sn")) || code.equals(d.get("id"))) {
                return d;
            }
        }
        throw new Failure(10013, "device not found");
    }

    private Binding binding(String deviceId, long userId) {
        for (Binding b : bindings) {
            if (b.bound && b.deviceId.equals(deviceId) && b.userId == userId) return b;
        }
        return null;
    }

    /**
     * Binds the user to the device (again): the user takes the lowest free slot, and the device
     * becomes the user's active one when no other of its product type is active.
     */
    private Map<String, Object> bind(Map<String, Object> device, long userId) {
        String deviceId = (String) device.get("id");
        Binding b = binding(deviceId, userId);
        int status = b == null ? 0 : 1;
        if (b == null) {
            int userNo = 1;
            for (Binding other : bindings) {
                if (other.bound && other.deviceId.equals(deviceId) && other.userNo >= userNo) userNo = other.userNo + 1;
            }
            b = new Binding(deviceId, userId, userNo);
            boolean hasActive = false;
            for (Binding other : bindings) {
                if (other.bound && other.userId == userId && other.active
                        && device.get("productTypeCode").equals(devices.get(other.deviceId).get("productTypeCode"))) {
                    hasActive = true;
                }
            }
            b.active = !hasActive;
            bindings.add(b);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("device", withActive(device, b));
        List<Object> users = new ArrayList<>();
        for (Binding other : bindings) {
            if (other.bound && other.deviceId.equals(deviceId)) users.add(deviceUser(other));
        }
        reply.put("deviceUsers", users);
        reply.put("deviceSettings", new ArrayList<Object>(settingsOf(deviceId).values()));
        reply.put("deviceUserExts", activeInfos(userId));
        reply.put("deviceStatus", status);
        return reply;
    }

    private Map<String, Object> unbind(String deviceId, long userId) throws Failure {
        Binding b = binding(deviceId, userId);
        if (b == null) throw new Failure(10012, "device not bound to user");
        b.bound = false;
        b.active = false;
        b.updated = System.currentTimeMillis();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("list", activeInfos(userId));
        return reply;
    }

    /** Every device the user ever bound, newest binding first. */
    private Map<String, Object> history(long userId) {
        List<Object> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (int i = bindings.size() - 1; i >= 0; i--) {
            Binding b = bindings.get(i);
            if (b.userId == userId && !seen.contains(b.deviceId)) {
                seen.add(b.deviceId);
                list.add(withActive(devices.get(b.deviceId), b));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("devices", list);
        return reply;
    }

    private Map<String, Object> setActive(String deviceId, long userId) throws Failure {
        Binding b = binding(deviceId, userId);
        if (b == null) throw new Failure(10012, "device not bound to user");
        Object type = devices.get(deviceId).get("productTypeCode");
        for (Binding other : bindings) {
            if (other.userId == userId && type.equals(devices.get(other.deviceId).get("productTypeCode"))) {
                other.active = other == b;
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("list", activeInfos(userId));
        return reply;
    }

    private Object newestFirmware(Map<String, Object> device, String softwareVersion) {
        Product product = PRODUCTS.get(productOfDevice.get(device.get("id")));
        String current = softwareVersion != null ? softwareVersion : (String) device.get("softwareVersion");
        if (product.newestFirmware.compareToIgnoreCase(current) <= 0) {
            return null;
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("deviceId", device.get("id"));
        f.put("softwareVersion", product.newestFirmware);
        f.put("hardwareVersion", product.hardwareVersion);
        f.put("fileUrl", "/firmware/" + product.model + "/" + product.newestFirmware + ".lsf");
        f.put("description", product.model + " firmware " + product.newestFirmware);
        return f;
    }

    private Object uploadSettings(String json) throws Failure {
        Object parsed;
        try {
            parsed = Json.parse(json);
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "bad settings: " + e.getMessage());
        }
        if (!(parsed instanceof List)) throw new Failure(400, "settings is not a list");
        for (Object o : (List<?>) parsed) {
            @SuppressWarnings("unchecked")
            Map<String, Object> s = (Map<String, Object>) o;
            String deviceId = String.valueOf(s.get("deviceId"));
            if (!devices.containsKey(deviceId)) continue;
            Map<String, Object> kept = new LinkedHashMap<>();
            kept.put("id", s.get("id"));
            kept.put("deviceId", deviceId);
            kept.put("settingClass", s.get("settingClass"));
            kept.put("content", s.get("content"));
            kept.put("deleted", s.get("deleted"));
            kept.put("updated", System.currentTimeMillis());
            settingsOf(deviceId).put(String.valueOf(s.get("settingClass")), kept);
        }
        return null;
    }

    private void putSetting(String deviceId, String settingClass, String content) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", deviceId + "_" + settingClass);
        s.put("deviceId", deviceId);
        s.put("settingClass", settingClass);
        s.put("content", content);
        s.put("updated", System.currentTimeMillis());
        settingsOf(deviceId).put(settingClass, s);
    }

    private Map<String, Map<String, Object>> settingsOf(String deviceId) {
        Map<String, Map<String, Object>> map = settings.get(deviceId);
        if (map == null) {
            map = new LinkedHashMap<>();
            settings.put(deviceId, map);
        }
        return map;
    }

    /** The user's devices, users, settings and active states changed after ts. */
    private Map<String, Object> download(long userId, long ts) {
        List<Object> deviceList = new ArrayList<>();
        List<Object> users = new ArrayList<>();
        List<Object> settingList = new ArrayList<>();
        long newest = ts;
        for (Binding b : bindings) {
            if (b.userId != userId || !b.bound) continue;
            Map<String, Object> d = devices.get(b.deviceId);
            if (b.updated > ts) {
                deviceList.add(withActive(d, b));
                users.add(deviceUser(b));
                newest = Math.max(newest, b.updated);
            }
            for (Map<String, Object> s : settingsOf(b.deviceId).values()) {
                long updated = ((Number) s.get("updated")).longValue();
                if (updated > ts) {
                    settingList.add(s);
                    newest = Math.max(newest, updated);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ts", newest);
        reply.put("devices", deviceList);
        reply.put("deviceUsers", users);
        reply.put("deviceSettings", settingList);
        reply.put("deviceUserExts", activeInfos(userId));
        return reply;
    }

    private Map<String, Object> withActive(Map<String, Object> device, Binding b) {
        Map<String, Object> d = new LinkedHashMap<>(device);
        d.put("active", b.bound && b.active);
        if (b.lastDataTime > 0) d.put("lastDataTime", b.lastDataTime);
        return d;
    }

    private Map<String, Object> deviceUser(Binding b) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", b.deviceId + "_" + b.userId);
        u.put("deviceId", b.deviceId);
        u.put("userId", b.userId);
        u.put("userNo", b.userNo);
        u.put("updated", b.updated);
        return u;
    }

    private Map<String, Object> activeInfo(Binding b) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("deviceId", b.deviceId);
        a.put("userId", b.userId);
        a.put("active", b.active);
        a.put("lastDataTime", b.lastDataTime);
        return a;
    }

    private List<Object> activeInfos(long userId) {
        List<Object> list = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.userId == userId && b.bound) list.add(activeInfo(b));
        }
        return list;
    }
}
