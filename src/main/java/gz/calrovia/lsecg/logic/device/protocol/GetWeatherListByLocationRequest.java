/*
 * Builds a location-based weather-list request with the city (only when non-empty), two coordinate
 * strings and the current time in milliseconds as nowDate.
 */
package gz.calrovia.lsecg.logic.device.protocol;

import android.text.TextUtils;

import gz.calrovia.lsecg.logic.base.protocol.BaseAppRequest;

public class GetWeatherListByLocationRequest extends BaseAppRequest
{
	private static final String KEY_CITY     = "city";
	private static final String KEY_NOW_DATE = "nowDate";

	public GetWeatherListByLocationRequest(String paramCity, String lon, String lat)
	{
		this.setmMethod(1);
		// TextUtils.isEmpty treats null and "" alike, so either one leaves the city key out of the
		// request entirely.
		if (!TextUtils.isEmpty(paramCity)) {
			addValue(KEY_CITY, paramCity);
		}
		addValue("lat", lon);
		addValue("lng", lat);
		addLongValue(KEY_NOW_DATE, System.currentTimeMillis());
	}

}
