/*
 * Builds display labels for dates and answers calendar questions. A date label is "today" when the
 * date falls on the current day. When device sync is enabled, the label can also be one of two
 * relative-day strings. Every other date gets a month-day pattern in the app's default locale. The
 * remaining helpers compute month lengths with leap-year rules and compare dates by calendar
 * fields in the default time zone.
 */
package gz.calrovia.lsecg.utils;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;

import com.calrovia.utils.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils extends android.text.format.DateUtils {
    public enum DifferenceMode {
        Second,
        Minute,
        Hour,
        Day,
        WEEK,
        MONTH,
        YEAR
    }

    public static String formatDateLabel(Date date) {
        if (date == null) {
            return "";
        }
		/* 如果是今天，则返回今天 */
        if (DateTimeUtil.isSameDay(date, new Date(System
                .currentTimeMillis()))) {
            return CalroviaApplication
                    .getInstance()
                    .getString(
                            R.string.today);
        }

        // The two relative-day labels are only tried when this returns true. Otherwise, any date
        // that is not today goes straight to the month-day format.
        if(CalroviaApplication.isDeviceSyncEnabled()) {
            if (DateTimeUtil.isSameDay(date, DateTimeUtil.getOffsetDate(-1, 0, 0, 0))) {
                return CalroviaApplication
                        .getInstance()
                        .getString(R.string.yesterday);
            }
            if (DateTimeUtil.isSameDay(date, DateTimeUtil.getOffsetDate(-2, 0, 0, 0))) {
                return CalroviaApplication
                        .getInstance()
                        .getString(R.string.yesterday2);
            }
        }

        // A new formatter is built on every call, using the current pattern and locale.
        return DateTimeUtil.formatDate(
                new SimpleDateFormat(TimeFormatUtils.getMonthDayPattern(), AppLocaleUtil.getDefaultLocale()), date);
    }

    /**
     * 返回一个月的天数（闰年 2月29天，平年2月28天）
     */
    public static int getDaysInMonth(int year, int month) {

        String[] day31 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] day30 = {"4", "6", "9", "11"};
        List list31 = Arrays.asList(day31);
        List list30 = Arrays.asList(day30);

        // The month is matched as its decimal string, so only 1 to 12 are recognised as 1-based
        // months. Any other value, such as 0, 13 or -1, falls through to the February rules below.
        if(list31.contains(String.valueOf(month))){
            return 31;
        }
        if(list30.contains(String.valueOf(month))){
            return 30;
        }
        //年份无效时按29天处理
        if (year<=0) {
            return 29;
        }
        //闰年
        if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)){
            return 29;
        } else {
            return 28;
        }
    }

    /**
     * 判断给定日期是否是今天，只比较精确到天的日期
     */
    public static boolean isToday(Date date){
        if(date == null){
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // This compares era, year and day of year in the default calendar and time zone, so time
        // of day is ignored.
        return (now.get(Calendar.ERA) == ca.get(Calendar.ERA)) && (now.get(Calendar.YEAR) == ca.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) == ca.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isSameYear(Date date1,Date date2){
        if(date1 == null || date2==null){
            return false;
        }
        Calendar ca1 = Calendar.getInstance();
        ca1.setTime(date1);
        Calendar ca2 = Calendar.getInstance();
        ca2.setTime(date2);
        // Only the YEAR field is compared, and the era is not checked.
        return ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR);
    }
}
