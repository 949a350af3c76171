package com.calrovia.component.devicemanager.util;

import java.util.Calendar;

/**
 * Day arithmetic in the phone's time zone.
 */
public class DateUtils2 {

    private DateUtils2() {
    }

    /**
     * The calendar day of a time as yyyyMMdd, e.g. 20240131, so two times are on the same day
     * exactly when the values are equal.
     */
    public static int getDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Midnight at the start of the day of a time, in milliseconds.
     */
    public static long getDayStartTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
