/*
 * Builds a weather-list request from a city name alone, stamped with the current time in
 * milliseconds as nowDate.
 */
package gz.calrovia.lsecg.logic.device.protocol;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

public class GetWeatherListRequest extends BaseAppRequest {

	private static final String KEY_CITY = "city";
	private static final String KEY_NOW_DATE = "nowDate";

	public GetWeatherListRequest(String paramCity) {
		this.setmMethod(1);
		// Unlike the location-based request, the city is added here without an emptiness check.
		addValue(KEY_CITY, paramCity);
		addLongValue(KEY_NOW_DATE, System.currentTimeMillis());
	}

}
