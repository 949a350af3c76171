package com.calrovia.utils;

/**
 * New ids for device settings.
 */
public final class IdGenerator {
    private IdGenerator() {
    }

    public static String generate() {
        return DeviceInfoProvider.generateId();
    }
}
