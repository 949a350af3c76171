/*
 * Fetches weather for the logged-in user's device, caches it in preferences and pushes it to the
 * device, and offers static helpers that read that cache for the home screen. startLoadWeatherList
 * first tries the cached JSON through setWeatherDataToDevice, then throttles to one request per 20
 * seconds and sends either a city request or a latitude/longitude request with itself as callback.
 * processSuccessResponse and processFailResponse route the reply back to that callback, whose
 * onGetWeatherListSuccess pushes the data to the device and passes it on to every registered
 * delegate. Push times are tracked per device id in deviceWeatherState, and cleanWeatherList
 * resets this state together with the cache.
 */
package gz.calrovia.lsecg.logic.device.manage;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calrovia.utils.AppInfoProvider;
import com.calrovia.a.LocationHelper;
import com.calrovia.utils.PreferenceHelper;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.bean.WeatherData;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.device.protocol.GetWeatherListByLocationRequest;
import gz.calrovia.lsecg.logic.device.protocol.GetWeatherListCallback;
import gz.calrovia.lsecg.logic.device.protocol.GetWeatherListRequest;
import gz.calrovia.lsecg.logic.device.protocol.GetWeatherListResponse;
import gz.calrovia.lsecg.login4.selectcountry.CountryTextUtils;
import gz.calrovia.lsecg.ui.fragment.main.HomeWeatherData;
import gz.calrovia.lsecg.ui.fragment.main.HomeWeatherItemData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBusinessManager extends BaseAppLogicManager implements GetWeatherListCallback {

    /**
     * Minimum gap between two sent weather requests, 1000 * 20 = 20,000 ms; a call 15 s after the
     * last request is dropped, while one at 25 s goes through.
     */
    private static final long LOAD_WEATHER_DURATION = 1000 * 20;
    /**
     * Preferences key for the raw weather JSON: cacheWeatherData writes it, getCacheWeatherData
     * and setWeatherDataToDevice read it, and cleanWeatherList blanks it.
     */
    private static final String KEY_WEATHER_DATA = "weather_data";
    private static final String KEY_PUSH_WEATHER_TIME = "push_weather_time";
    /**
     * One hour, 1000 * 60 * 60 = 3,600,000 ms, used both as the freshness limit of the cached
     * weather and as the window compared against a device's last push time.
     */
    private static final long SUCCEED_LOAD_WEATHER_DURATION = 1000 * 60 * 60;

    private static DeviceBusinessManager sInstance;
    /**
     * Time of the last request actually sent; at 0 (initially or after cleanWeatherList) the next
     * call passes the throttle at once.
     */
    private long mLastLoadWeatherTime;

    /**
     * Outside listeners told of each weather result or failure; as a plain list, a callback added
     * twice is called twice and one remove drops only one copy.
     */
    private List<GetWeatherListCallback> mWeatherDelegateList = new ArrayList<>();

    private DeviceBusinessManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static DeviceBusinessManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceBusinessManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceBusinessManager();
                }
            }

        }
        return sInstance;
    }

    /**
     * Stores the JSON in its string form; nothing is written when data is null or the application
     * is not yet available.
     */
    public void cacheWeatherData(JSONObject data) {
        if(data == null || CalroviaApplication.getInstance() == null){
            return;
        }
        PreferenceHelper.putString(CalroviaApplication.getInstance(), KEY_WEATHER_DATA, data.toString());
    }

    /**
     * Parses the cached JSON into HomeWeatherData with Gson; returns null when nothing is cached,
     * including after cleanWeatherList stored an empty string.
     */
    public HomeWeatherData getCacheWeatherData(){
        if(CalroviaApplication.getInstance() == null){
            return null;
        }
        String jsonData = PreferenceHelper.getString(CalroviaApplication.getInstance(), KEY_WEATHER_DATA);
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        Gson gson = new Gson();
        HomeWeatherData homeWeatherData = gson.fromJson(jsonData, HomeWeatherData.class);
        Log.i("DEV",
              "DeviceBusinessManager getCacheWeatherData homeWeatherData = " + homeWeatherData);
        return homeWeatherData;
    }

    /**
     * Resets the success flag, per-device push times, the request throttle and the cached name
     * array, and blanks the stored JSON so later cache reads return null or false.
     */
    public void cleanWeatherList() {
        isGetWeatherSucceed = false;
        deviceWeatherState.clear();
        mLastLoadWeatherTime = 0;
        sWeatherName = null;
        PreferenceHelper.putString(CalroviaApplication.getInstance(), KEY_WEATHER_DATA, "");
    }

    public void startLoadWeatherList() {

        // setWeatherDataToDevice runs only while isGetWeatherSucceed is set; it pushes the cached
        // data and returns true only when that data is under an hour old, in which case no request
        // is sent.
        if (isGetWeatherSucceed && setWeatherDataToDevice()) {
            return;
        }
        if (System.currentTimeMillis() - mLastLoadWeatherTime < LOAD_WEATHER_DURATION) {
            return;
        }
        // With device sync enabled the request is by city name, otherwise by coordinates; a
        // missing city or coordinate ends the call without touching mLastLoadWeatherTime, so a
        // later call can retry immediately.
        if (CalroviaApplication.isDeviceSyncEnabled()) {
            String city = LocationHelper.getCity();
            if(TextUtils.isEmpty(city)){
                return;
            }
             getWeatherList(city, this);
        } else {
            String latitude = LocationHelper.getLatitude();
            String longitude = LocationHelper.getLongitude();
            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                return;
            }
            getWeatherListByLocation(latitude, longitude, this);
        }

        // Stamped only after a request was sent, so the 20 s throttle counts from this request.
        mLastLoadWeatherTime = System.currentTimeMillis();
    }

    public void addGetWeatherListDelegate(GetWeatherListCallback get) {
        if (get == null) {
            return;
        }
        mWeatherDelegateList.add(get);
    }

    public void removeGetWeatherListDelegate(GetWeatherListCallback get) {
        if (get == null) {
            return;
        }
        mWeatherDelegateList.remove(get);
    }

    /**
     * The reply comes back through processSuccessResponse or processFailResponse, which hand it to
     * delegate.
     */
    private void getWeatherList(String city, GetWeatherListCallback delegate) {
        if (delegate == null) {
            return;
        }
        GetWeatherListRequest request = new GetWeatherListRequest(city);
        sendRequest(request, delegate);
    }

    /**
     * Device id mapped to the time of its last successful weather push, written in the setWeather
     * success callback.
     */
    private HashMap<String, Long> deviceWeatherState = new HashMap<>();
    private boolean isGetWeatherSucceed;

    /**
     * The city from LocationHelper is sent along with the coordinates, although the caller only
     * checked that the coordinates are present.
     */
    private void getWeatherListByLocation(String latitude, String longitude,
                                          GetWeatherListCallback delegate) {
        if (delegate == null) {
            return;
        }
        String city = LocationHelper.getCity();
        GetWeatherListByLocationRequest request = new GetWeatherListByLocationRequest(city,
                                                                                      latitude,
                                                                                      longitude);
        sendRequest(request, delegate);
    }

    /**
     * Reached through handleGetWeatherListResponse when this manager sent the request; the device
     * push comes first, then the same object goes to each delegate. A null result is dropped and
     * delegates hear nothing.
     */
    @Override
    public void onGetWeatherListSuccess(WeatherData weatherData) {
        if (weatherData == null) {
            return;
        }
        setDeviceWeather(weatherData);
        for (GetWeatherListCallback delegate : mWeatherDelegateList) {
            delegate.onGetWeatherListSuccess(weatherData);
        }
    }

    /**
     * Parses the cached JSON with the same parser used for server responses and pushes it whatever
     * its age. Returns true only when its update time is within an hour of now in either
     * direction, e.g. updated 50 minutes ago gives true and 70 minutes ago false; an empty cache,
     * no application or bad JSON give false.
     */
    public boolean setWeatherDataToDevice() {
        if(CalroviaApplication.getInstance() == null){
            return false;
        }
        String jsonData = PreferenceHelper.getString(CalroviaApplication.getInstance(), KEY_WEATHER_DATA);
        if (TextUtils.isEmpty(jsonData)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            WeatherData weatherData = GetWeatherListResponse.parseWeatherData(jsonObject);
            long lastSetTime = weatherData.getUpdateTime();
            Log.i("DEV", "DeviceBusinessManager setWeatherDataToDevice weatherData = " + weatherData);
            setDeviceWeather(weatherData);
            if(Math.abs(System.currentTimeMillis() - lastSetTime) <= SUCCEED_LOAD_WEATHER_DURATION){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Sends the weather to the device bound to the logged-in user; nothing is sent when that user
     * has no device. The per-device time is recorded only on success, so a failed push leaves the
     * earlier entry in place.
     */
    private void setDeviceWeather(WeatherData weatherData) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        long loginUserId = CalroviaApplication.getLoginUserId2();
        final Device device = deviceManager.getDeviceByUserId(loginUserId);
        LogicServices.getInstance().getFileHelper().writeLog("start set device weather");
        if (device == null) {
            return;
        }
        // Overwrites the city on the passed object, so delegates notified after this call see this
        // city too.
        weatherData.setCity(LocationHelper.getCity());
        Long lastSetTime = deviceWeatherState.get(device.getId());
        // Pushes only when never pushed before or the last push is less than an hour old
        if (lastSetTime == null
                || Math.abs(System.currentTimeMillis() - lastSetTime) < SUCCEED_LOAD_WEATHER_DURATION) {
            final WeatherData finalWeatherData = weatherData;
            DeviceManager.getInstance().setWeather(device.getId(), weatherData, new DeviceSettingCallback() {
                @Override
                public void onSuccess() {
                    deviceWeatherState.put(device.getId(), System.currentTimeMillis());

                    Log.i("DEV",
                          "DeviceBusinessManager setWeatherData onSuccess weatherData = "
                                  + finalWeatherData);
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    Log.i("DEV",
                          "DeviceBusinessManager setWeatherData onFailed  weatherData = "
                                  + finalWeatherData);
                }
            });
        } else {
            LogicServices.getInstance().getFileHelper().writeLog("lastSetTime differ 1 hour return");
        }
    }

    /**
     * Clears the success flag, then forwards the error to each delegate.
     */
    @Override
    public void onGetWeatherListFailed(String error, int code) {
        isGetWeatherSucceed = false;
        if (mWeatherDelegateList == null || mWeatherDelegateList.isEmpty()) {
            return;
        }
        for (GetWeatherListCallback delegate : mWeatherDelegateList) {
            delegate.onGetWeatherListFailed(error, code);
        }

    }

    /**
     * The base class handles the response first; weather requests of either kind are then routed
     * to handleGetWeatherListResponse, with the delegate cast to GetWeatherListCallback and the
     * response to GetWeatherListResponse.
     */
    @Override
    protected void processSuccessResponse(BaseResponse response,
                                          com.calrovia.commonlogic.logicmanager.LogicCallback delegate,
                                          String operateCode,
                                          Intent monitorIntent) {
        super.processSuccessResponse(response, delegate, operateCode, monitorIntent);
        if (response == null || delegate == null) {
            return;
        }
        BaseRequest request = response.getmRequest();
        if (request == null) {
            return;
        }
        if (request instanceof GetWeatherListRequest) {
            handleGetWeatherListResponse((GetWeatherListCallback)delegate,
                                         (GetWeatherListResponse)response);
        }
        if (request instanceof GetWeatherListByLocationRequest) {
            handleGetWeatherListResponse((GetWeatherListCallback)delegate,
                                         (GetWeatherListResponse)response);
        }
    }

    private void handleGetWeatherListResponse(GetWeatherListCallback delegate,
                                              GetWeatherListResponse response) {
        if (delegate == null || response == null) {
            return;
        }
        // The parsed weather may be null; onGetWeatherListSuccess drops a null result.
        delegate.onGetWeatherListSuccess(response.getWeatherData());
    }

    @Override
    protected void processFailResponse(BaseResponse response,
                                       com.calrovia.commonlogic.logicmanager.LogicCallback delegate,
                                       String operateCode,
                                       Intent monitorIntent) {
        super.processFailResponse(response, delegate, operateCode, monitorIntent);
        if (response == null || delegate == null) {
            return;
        }
        BaseRequest request = response.getmRequest();
        if (request == null) {
            return;
        }
        // Failures of both request types are passed on from here.
        if (request instanceof GetWeatherListRequest
                || request instanceof GetWeatherListByLocationRequest) {
            ((GetWeatherListCallback)delegate).onGetWeatherListFailed(response.getErrorMsg(),
                                                                      response.getErrorCode());
        }
    }

    /**
     * Weather names from R.array.weather_list, loaded on first use and cleared by cleanWeatherList
     * so the next lookup reloads them.
     */
    private static String[] sWeatherName;

    public static String getCurrentDayWeatherName(HomeWeatherItemData weatherItemData){
        if(sWeatherName == null){
            sWeatherName = CalroviaApplication.getInstance().getResources().getStringArray(R.array.weather_list);
        }
        String weatherName = weatherItemData.getWeatherName();
        // Without device sync, a name in Chinese text is replaced by the array entry at the item's
        // type index; an index outside the array throws and is swallowed, leaving the original
        // name.
        if(!CalroviaApplication.isDeviceSyncEnabled() && CountryTextUtils.isChineseText(weatherName)){
            try{
                weatherName = sWeatherName[weatherItemData.getType()];
            }catch (Exception e){

            }

        }
        return weatherName;
    }

    /**
     * Returns the first cached day whose date stamp falls on today's calendar day, or null when
     * there is no cache, no list or no match.
     */
    public static HomeWeatherItemData getCurrentDayWeather(){
        DeviceBusinessManager manager = DeviceBusinessManager.getInstance();
        HomeWeatherData weatherData =  manager.getCacheWeatherData();
        if(weatherData == null){
            return null;
        }
        List<HomeWeatherItemData> weatherItemDataList = weatherData.getWeatherList();
        if(weatherItemDataList == null || weatherItemDataList.isEmpty()){
            return null;
        }
        Date now = new Date(System.currentTimeMillis());
        HomeWeatherItemData currentWeatherItemData= null;
        for(HomeWeatherItemData data : weatherItemDataList){
            if(AppInfoProvider.isSameDay(now, new Date(data.getDateStampLong()))){
                currentWeatherItemData = data;
                break;
            }
        }
        Log.i("DEV", "FragmentMain getCurrentDayWeather itemData = " + currentWeatherItemData);
        return currentWeatherItemData;
    }

    /**
     * Maps weather types 1 to 7 to home-screen icons; any other type returns 0.
     */
    public static int getWeatherHomeIconId(int type) {
        int resId = 0;
        switch (type) {
            case 1:
                resId = R.mipmap.ic_home_sunny;
                break;
            case 2:
                resId = R.mipmap.ic_home_cloud;
                break;
            case 3:
                resId = R.mipmap.ic_home_wind;
                break;
            case 4:
                resId = R.mipmap.ic_home_rain;
                break;
            case 5:
                resId = R.mipmap.ic_home_snow;
                break;
            case 6:
                resId = R.mipmap.ic_home_fog;
                break;
            case 7:
                resId = R.mipmap.ic_home_dust;
                break;

        }
        return resId;
    }

    /**
     * Same type mapping as getWeatherHomeIconId but with the other icon set; types outside 1 to 7
     * return 0.
     */
    public static int getWeatherIconId(int type) {
        int resId = 0;
        switch (type) {
            case 1:
                resId = R.mipmap.ic_sunny;
                break;
            case 2:
                resId = R.mipmap.ic_cloud;
                break;
            case 3:
                resId = R.mipmap.ic_wind;
                break;
            case 4:
                resId = R.mipmap.ic_rain;
                break;
            case 5:
                resId = R.mipmap.ic_snow;
                break;
            case 6:
                resId = R.mipmap.ic_fog;
                break;
            case 7:
                resId = R.mipmap.ic_dust;
                break;

        }
        return resId;
    }

}
