package gz.calrovia.lsecg.ui.fragment.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One forecast day of the weather reply (Gson): its date, weather type and the type's name.
 */
public class HomeWeatherItemData {
    /** The day: epoch milliseconds, or a date "yyyy-MM-dd". */
    private String dateStamp;
    private int type;
    private String typeName;

    public int getType() {
        return type;
    }

    public String getWeatherName() {
        return typeName;
    }

    /** The day in epoch milliseconds; 0 when the date is missing or unreadable. */
    public long getDateStampLong() {
        if (dateStamp == null || dateStamp.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(dateStamp);
        } catch (NumberFormatException notNumeric) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateStamp).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
    }

    @Override
    public String toString() {
        return "HomeWeatherItemData{dateStamp=" + dateStamp + ", type=" + type + ", typeName=" + typeName + '}';
    }
}
