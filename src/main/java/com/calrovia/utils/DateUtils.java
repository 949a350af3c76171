package com.calrovia.utils;

import java.util.Date;

/**
 * Date range checks.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /** Whether the date lies in [start, end], both ends included. */
    public static boolean isInRange(Date start, Date end, Date date) {
        if (start == null || end == null || date == null) {
            return false;
        }
        return !date.before(start) && !date.after(end);
    }
}
