/*
 * Turns a weather-list JSON reply into WeatherData. parseJsonData first hands the raw object to
 * DeviceBusinessManager's cache and then parses it with parseWeatherData, whose result
 * getWeatherData returns. Each weatherList entry becomes one WeatherFuture, in array order, and
 * the top-level updateTime is copied onto the WeatherData.
 */
package gz.calrovia.lsecg.logic.device.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.commonlogic.exception.ProtocolException;
import com.calrovia.component.devicemanager.bean.WeatherData;
import com.calrovia.component.devicemanager.bean.WeatherFuture;

import gz.calrovia.lsecg.logic.device.manage.DeviceBusinessManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWeatherListResponse extends BaseBusinessLogicResponse {
	private WeatherData mWeatherData;

	@Override
	protected void parseJsonData(JSONObject jsonObject)
			throws ProtocolException {
		if (jsonObject == null) {
			return;
		}
		// 缓存json数据
		DeviceBusinessManager.getInstance().cacheWeatherData(jsonObject);
		// This runs after caching, so a reply with an empty or missing weatherList is still cached
		// while mWeatherData stays null.
		mWeatherData = parseWeatherData(jsonObject);
	}

	/** 解析天气数据 */
	public static WeatherData parseWeatherData(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		long updateTime = jsonObject.optLong("updateTime");
		JSONArray weatherArr = jsonObject.optJSONArray("weatherList");
		// Returns null rather than an empty WeatherData when the list is absent or empty; a
		// missing updateTime falls back to 0 through optLong.
		if (weatherArr == null || weatherArr.length() == 0) {
			return null;
		}
		int len = weatherArr.length();
		WeatherData data = new WeatherData();
		data.setUpdateTime(updateTime);
		List<WeatherFuture> forecastList = new ArrayList<WeatherFuture>();
		for (int i = 0; i < len; i++) {
			JSONObject tmpObj = weatherArr.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the forecast list can be shorter
			// than the array.
			if (tmpObj == null) {
				continue;
			}
			// For example, {"type":1,"minTemperature":18,"maxTemperature":26,"aqi":40} gives a
			// WeatherFuture with state 1, temperature1 18, temperature2 26 and aqi 40; any missing
			// key reads as 0.
			int type = tmpObj.optInt("type");
			String typeName = tmpObj.optString("typeName");
			int minTem = tmpObj.optInt("minTemperature");
			int maxTem = tmpObj.optInt("maxTemperature");
			int aqi = tmpObj.optInt("aqi");
			WeatherFuture item = new WeatherFuture();
			item.setWeatherState(type);
			item.setTemperature1(minTem);
			item.setTemperature2(maxTem);
			item.setAqi(aqi);
			forecastList.add(item);
		}
		data.setWeatherFutures(forecastList);
		return data;
	}

	/**
	 * Null unless a reply with at least one usable weatherList entry has been parsed.
	 */
	public WeatherData getWeatherData() {
		return mWeatherData;
	}

}
