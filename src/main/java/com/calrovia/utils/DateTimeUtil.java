/*
 * Compares dates by calendar day and shifts the current time, using the device's default time
 * zone. A null date gives false in the comparison and "" in formatting.
 */
package com.calrovia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day comparisons and offsets.
 */
public final class DateTimeUtil {
    private DateTimeUtil() {
    }

    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // Year and day of year together identify a day; 31 Dec 2023 and 31 Dec 2024 share a
        // day-of-year number but not a year.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** Now moved by the given days, hours, minutes and seconds. */
    public static Date getOffsetDate(int days, int hours, int minutes, int seconds) {
        Calendar c = Calendar.getInstance();
        // Each add carries over into larger fields, so hours = 25 moves one day and one hour;
        // negative values move back.
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.add(Calendar.MINUTE, minutes);
        c.add(Calendar.SECOND, seconds);
        return c.getTime();
    }

    public static String formatDate(SimpleDateFormat format, Date date) {
        return date == null ? "" : format.format(date);
    }
}
