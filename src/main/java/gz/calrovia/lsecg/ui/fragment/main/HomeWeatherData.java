package gz.calrovia.lsecg.ui.fragment.main;

import java.util.List;

/**
 * The cached weather reply (Gson): the forecast days under "weatherList".
 */
public class HomeWeatherData {
    private long updateTime;
    private List<HomeWeatherItemData> weatherList;

    public List<HomeWeatherItemData> getWeatherList() {
        return weatherList;
    }

    @Override
    public String toString() {
        return "HomeWeatherData{updateTime=" + updateTime + ", weatherList=" + weatherList + '}';
    }
}
