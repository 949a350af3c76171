package gz.calrovia.lsecg.ui.fragment.main;

/**
 * One day of the cached weather list (read by Gson from the weather reply).
 */
public class HomeWeatherItemData {
    private int type;
    private String typeName;
    private long dateStamp;

    public int getType() {
        return type;
    }

    public String getWeatherName() {
        return typeName;
    }

    /**
     * The day, as epoch milliseconds.
     */
    public long getDateStampLong() {
        return dateStamp;
    }
}
