package com.calrovia.utils;

import com.calrovia.foundation.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the app (records are dated "yyyy-MM-dd HH:mm:ss") and the app key.
 */
public final class AppInfoProvider {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private AppInfoProvider() {
    }

    /** The app key sent with uploaded data: the package name. */
    public static String getAppKey() {
        return AppContext.getContext() == null ? "" : AppContext.getContext().getPackageName();
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /** "MM-dd HH:mm", for the last sync time of a device. */
    public static SimpleDateFormat getShortDateFormat() {
        return getDateFormat("MM-dd HH:mm");
    }

    /** The day pattern, e.g. for one file a day. */
    public static String getDatePattern() {
        return DAY_PATTERN;
    }

    public static String format(String pattern, Date date) {
        return getDateFormat(pattern).format(date);
    }

    public static String formatDate(String pattern, Date date) {
        return format(pattern, date);
    }

    /** The date as a record stores it, "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    public static String formatTimestamp(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    /** Now, "HH:mm:ss.SSS", for log lines. */
    public static String getFormattedTime() {
        return format("HH:mm:ss.SSS", new Date());
    }

    public static String formatTime(SimpleDateFormat format, long time) {
        return format.format(new Date(time));
    }

    /** Milliseconds of a record date "yyyy-MM-dd HH:mm:ss", or 0 when it does not parse. */
    public static long parseDate(String date) {
        Date d = parseDate(new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US), date);
        return d == null ? 0L : d.getTime();
    }

    /** The date, or null when it does not parse. */
    public static Date parseDate(SimpleDateFormat format, String date) {
        if (date == null) {
            return null;
        }
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Midnight at the start of the date's day. */
    public static Date getDayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static boolean isSameDay(Date a, Date b) {
        return DateTimeUtil.isSameDay(a, b);
    }

    /** Full years from the birthday to today; 0 when unknown. */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** Age from a birthday "yyyy-MM-dd" (a longer date string is cut to the day). */
    public static int getAge(String birthday) {
        if (birthday == null || birthday.length() < DAY_PATTERN.length()) {
            return 0;
        }
        return getAge(parseDate(getDateFormat(DAY_PATTERN), birthday.substring(0, DAY_PATTERN.length())));
    }
}
