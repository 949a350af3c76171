package gz.calrovia.lsecg.logic.location;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calrovia.foundation.AppContext;
import com.calrovia.util.LocationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's location through the AMap location and search SDKs: one-shot location requests told
 * to the observers, the location the app keeps (also set in LocationInfo, which requests and the
 * weather read), and the points of interest around a location.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Radius of the POI search around a location, in metres.
     */
    private static final int POI_RADIUS = 1000;

    private final List<LocationObserver> mObservers = new ArrayList<>();
    private final Map<String, List<PoiItem>> mPoiLists = new HashMap<>();
    private AMapLocationClient mClient;
    private LatLonPoint mCurrentLocation;
    private AMapLocation mAMapLocation;
    private String mCityCode;
    private String mAdCode;
    private String mProvince;

    /**
     * The user has seen and accepted the agreement: the AMap location and search libraries refuse
     * every call (new AMapLocationClient, new PoiSearch) until they are told so.
     */
    public static void agreePrivacy(Context context) {
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
    }

    public void addLocationObserver(LocationObserver observer) {
        synchronized (mObservers) {
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    /**
     * Asks for one location fix; the observers hear it (or the error) on the main thread.
     */
    public void requestCurrentLocation() {
        try {
            if (mClient == null) {
                mClient = new AMapLocationClient(AppContext.getContext().getApplicationContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setOnceLocation(true);
                mClient.setLocationOption(option);
                mClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        dispatch(location);
                    }
                });
            }
            mClient.startLocation();
        } catch (Exception e) {
            Log.w(TAG, "location unavailable: " + e);
            notifyError(-1, String.valueOf(e.getMessage()));
        }
    }

    private void dispatch(AMapLocation location) {
        if (location == null) {
            notifyError(-1, "no location");
            return;
        }
        if (location.getErrorCode() != 0) {
            notifyError(location.getErrorCode(), location.getErrorInfo());
            return;
        }
        for (LocationObserver observer : observers()) {
            observer.onLocationChanged(location);
        }
    }

    private void notifyError(int code, String msg) {
        for (LocationObserver observer : observers()) {
            observer.onLocationError(code, msg);
        }
    }

    private List<LocationObserver> observers() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }

    public void setCurrentLocation(LatLonPoint point) {
        mCurrentLocation = point;
    }

    /**
     * Keeps the fix; its place is what requests and the weather are sent with from now on.
     */
    public void setAMapLocation(AMapLocation location) {
        mAMapLocation = location;
        if (location != null) {
            LocationInfo.set(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    location.getCountry(), null, location.getProvince(), null, location.getCity(),
                    location.getCityCode(), location.getAdCode());
        }
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public void setAdCode(String adCode) {
        mAdCode = adCode;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    /**
     * Searches the points of interest around the point in the city; when they have arrived,
     * loadPOIList(point) gives them.
     */
    public void requestPOIByLocation(final LatLonPoint point, String cityCode, final PoiCallback callback) {
        if (point == null) {
            if (callback != null) {
                callback.onPoiError(-1, "no location");
            }
            return;
        }
        try {
            PoiSearch.Query query = new PoiSearch.Query("", "", cityCode);
            PoiSearch search = new PoiSearch(AppContext.getContext().getApplicationContext(), query);
            search.setBound(new PoiSearch.SearchBound(point, POI_RADIUS));
            search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int code) {
                    // 1000 is the search SDK's success code.
                    boolean ok = code == 1000 && result != null;
                    synchronized (mPoiLists) {
                        mPoiLists.put(key(point), ok ? new ArrayList<>(result.getPois()) : new ArrayList<PoiItem>());
                    }
                    if (callback != null) {
                        if (ok) {
                            callback.onPoiLoaded(true);
                        } else {
                            callback.onPoiError(code, "poi search failed");
                        }
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem item, int code) {
                }
            });
            search.searchPOIAsyn();
        } catch (Exception e) {
            Log.w(TAG, "poi search unavailable: " + e);
            if (callback != null) {
                callback.onPoiError(-1, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * The points found around the point, or null when none were searched there.
     */
    public List<PoiItem> loadPOIList(LatLonPoint point) {
        if (point == null) {
            return null;
        }
        synchronized (mPoiLists) {
            return mPoiLists.get(key(point));
        }
    }

    private static String key(LatLonPoint point) {
        return point.getLatitude() + "," + point.getLongitude();
    }
}
