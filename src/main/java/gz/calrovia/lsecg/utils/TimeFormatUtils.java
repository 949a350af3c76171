/*
 * Date and time helpers: a per-thread reusable SimpleDateFormat, localized pattern strings read
 * from resources through ResourceHelper2, new formatters in the app's default locale, and an
 * hours:minutes:seconds text for a millisecond duration.
 */
package gz.calrovia.lsecg.utils;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;

import java.text.SimpleDateFormat;

/**
 * <p> 时间格式化工具
 *
 */
public class TimeFormatUtils {

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance. It starts with a
     * full date-time pattern in the app's default locale.
     */
    private static ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppLocaleUtil.getDefaultLocale());
        }
    };


    public static SimpleDateFormat getSharedFormat(String pattern) {
        // applyPattern changes this thread's shared instance. A formatter obtained earlier on the
        // same thread switches to the new pattern too, so do not hold one across calls with
        // different patterns.
        formatCache.get().applyPattern(pattern);
        return formatCache.get();
    }

    /**
     * 本地时分秒格式<br>
     * id: time_format_hour_min_sec
     *
     * @return
     */
    public static String getHourMinSecPattern() {
        return ResourceHelper2.getInstance().getString(R.string.time_format_hour_min_sec);
    }

    public static String getYearMonthDayPattern() {
        // Reads the same resource as getYearMonthDayLocalPattern.
        return ResourceHelper2.getInstance().getString(R.string.time_format_year_month_day_local);
    }

    /**
     * 本地年月日格式<br>
     * id: time_format_year_month_day_local
     *
     * @return
     */
    public static String getYearMonthDayLocalPattern() {
        return ResourceHelper2.getInstance().getString(R.string.time_format_year_month_day_local);
    }

    /**
     * 本地月日格式<br>
     * id: time_format_month_day_local
     *
     * @return
     */
    public static String getMonthDayPattern() {
        return ResourceHelper2.getInstance().getString(R.string.time_format_month_day_local);
    }

    public static SimpleDateFormat getMinuteFormat() {
        return createFormat(ResourceHelper2.getInstance().getString(R.string.time_format_mm));
    }

    public static SimpleDateFormat createFormat(String pattern) {
        // Returns a new instance on every call, so each caller can keep it without sharing state.
        return new SimpleDateFormat(pattern, AppLocaleUtil.getDefaultLocale());
    }

    /**
     * 本地年月日时分格式 id: time_format_year_month_day_hour_min2
     *
     * @return
     */
    public static String getYearMonthDayHourMinPattern() {
        return ResourceHelper2.getInstance().getString(R.string.time_format_year_month_day_hour_min2);
    }

    /**
     * 本地年月日时分格式 id: time_format_year_month_day_hour_min3
     *
     * @return
     */
    public static String getYearMonthDayHourMinAltPattern() {
        return ResourceHelper2.getInstance().getString(R.string.time_format_year_month_day_hour_min3);
    }

    public static String formatDuration(long time) {
        // Integer division truncates each unit. 3725000 ms gives 1 hour, 2 minutes and 5 seconds,
        // so "01:02:05". %02d pads to at least two digits, so 100 hours prints as "100".
        long hours = time / (1000 * 60 * 60);
        long minutes = (time - hours * (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (time - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
        return String.format("%02d%s%02d%s%02d", hours, ":", minutes, ":", seconds);
    }
}
