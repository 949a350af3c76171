package gz.calrovia.lsecg.ui.fragment.main;

import java.util.List;

/**
 * The cached weather reply (read by Gson): the days of the forecast.
 */
public class HomeWeatherData {
    private long updateTime;
    private List<HomeWeatherItemData> weatherList;

    public List<HomeWeatherItemData> getWeatherList() {
        return weatherList;
    }

    @Override
    public String toString() {
        return "HomeWeatherData{updateTime=" + updateTime + ", days=" + (weatherList == null ? 0 : weatherList.size()) + "}";
    }
}
