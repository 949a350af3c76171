/*
 * Supplies fixed pattern strings: a year-month-day date and a 24-hour hour:minute time.
 */
package gz.calrovia.lsecg.utils;

public class DatePatterns {

    /**
     * 日期格式（年月日）
     */
    public static String getDatePattern() {
        return "yyyy-MM-dd";
    }

    public static final String getTimePattern()
    {
        return "HH:mm";
    }
}
