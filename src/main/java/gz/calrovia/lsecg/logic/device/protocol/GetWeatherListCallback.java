/*
 * Callback contract for a weather-list fetch: success hands over the parsed WeatherData, and
 * failure gives an error text with a numeric reason code.
 */
package gz.calrovia.lsecg.logic.device.protocol;

import com.calrovia.businesslogic.base.logicmanager.BaseCallback;
import com.calrovia.component.devicemanager.bean.WeatherData;

public interface GetWeatherListCallback extends BaseCallback
{
	public void onGetWeatherListSuccess(WeatherData data);

	public void onGetWeatherListFailed(String error, int reasonCode);
}
