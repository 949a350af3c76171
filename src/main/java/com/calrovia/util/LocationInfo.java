/*
 * Keeps the last location fix in one array of nine strings, in the order of set's parameters. set
 * builds a new array and publishes it in one volatile write, so each read sees a complete fix. Two
 * separate getter calls may still read from different fixes if set runs between them.
 */
package com.calrovia.util;

/**
 * The phone's last known location, as sent with requests ("" until a location is set).
 */
public final class LocationInfo {
    /**
     * Slots: 0 latitude, 1 longitude, 2 country, 3 countryCode, 4 province, 5 provinceCode, 6
     * city, 7 cityCode, 8 areaCode.
     */
    private static volatile String[] values = {"", "", "", "", "", "", "", "", ""};

    private LocationInfo() {
    }

    /** Keeps the last location fix; nulls are kept as "". */
    public static void set(String latitude, String longitude, String country, String countryCode,
                           String province, String provinceCode, String city, String cityCode, String areaCode) {
        String[] v = {latitude, longitude, country, countryCode, province, provinceCode, city, cityCode, areaCode};
        for (int i = 0; i < v.length; i++) {
            if (v[i] == null) {
                v[i] = "";
            }
        }
        // Published only after the nulls are replaced, so readers never see null.
        values = v;
    }

    public static String latitude() {
        return values[0];
    }

    public static String longitude() {
        return values[1];
    }

    public static String country() {
        return values[2];
    }

    public static String countryCode() {
        return values[3];
    }

    public static String province() {
        return values[4];
    }

    public static String provinceCode() {
        return values[5];
    }

    public static String city() {
        return values[6];
    }

    public static String cityCode() {
        return values[7];
    }

    public static String areaCode() {
        return values[8];
    }
}
