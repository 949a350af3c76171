/*
 * Static pass-throughs that return LocationInfo's city, latitude and longitude as strings. The
 * private constructor keeps the class from being instantiated.
 */
package com.calrovia.a;

import com.calrovia.util.LocationInfo;

/**
 * The last known location, read from {@link LocationInfo}.
 */
public final class LocationHelper {
    private LocationHelper() {
    }

    public static String getCity() {
        return LocationInfo.city();
    }

    public static String getLatitude() {
        return LocationInfo.latitude();
    }

    public static String getLongitude() {
        return LocationInfo.longitude();
    }
}
