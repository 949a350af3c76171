/*
 * Builds a sync download request that carries a "ts" timestamp. When the base class gathers its
 * common parameters, the request also adds app, device, locale, location and timezone details as
 * URL parameters. Each value is read at the moment addCommonParameter runs.
 */
package com.calrovia.component.devicemanager.protocol;

import com.calrovia.util.LocationInfo;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.util.DensityUtil;
import com.calrovia.util.screen.ScreenInfo;
import gz.calrovia.lsecg.utils.NetworkUtils;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;
import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.foundation.AppContext;

import java.util.Locale;
import java.util.TimeZone;

public class SyncDownloadRequest extends BaseBusinessLogicRequest {
    private static final String kRequestParam_Ts = "ts";

    /**
     * Stores the caller's timestamp as a long under "ts" and selects method code 1 in the base
     * request.
     */
    public SyncDownloadRequest(long ts) {
        setmMethod(1);
        addLongValue(kRequestParam_Ts,ts);
    }

    @Override
    protected void addCommonParameter() {
        // The base class's common parameters are added first, and this device and location data is
        // appended after them.
        super.addCommonParameter();
        addUrlParams("appType", String.valueOf(AppConfig.getAppType()));
        addUrlParams("latitude", LocationInfo.latitude());
        addUrlParams("longitude", LocationInfo.longitude());
        addUrlParams("network_type", NetworkUtils.getNetworkType());
        addUrlParams("openudid", "");
        addUrlParams("systemType", "2");
        addUrlParams("version", "");
        addUrlParams("osversion", DensityUtil.getOsVersion());
        addUrlParams("platform", "android");
        addUrlParams("screenwidth",String.valueOf(ScreenInfo.getWidth(AppContext.getApplication().getApplicationContext())));
        addUrlParams("screenheight",String.valueOf(ScreenInfo.getHeight(AppContext.getApplication().getApplicationContext())));
        addUrlParams("devicemodel",DensityUtil.getDeviceModel());
        // The one local variable is reused for country, language and area, and a null value from
        // Locale becomes "".
        String country = java.util.Locale.getDefault().getCountry();
        addUrlParams("os_country", country == null ? "" : country);
        country = java.util.Locale.getDefault().getLanguage();
        addUrlParams("os_langs", country == null ? "" : country);
        addUrlParams("promotion_channel", AppContext.getChannel());
        addUrlParams("requestId", DeviceInfoProvider.getRequestId());
        addUrlParams("channel",AppContext.getChannel());
        country = java.util.Locale.getDefault().getCountry();
        addUrlParams("area", country == null ? "" : country);
        // The app's own language wins over the system one: a null from getAppLanguages falls back
        // to the default locale's language (for example "en"), and only a null from that becomes
        // "".
        String s = getAppLanguages();
        if (s == null) {
            s = java.util.Locale.getDefault().getLanguage();
        }
        addUrlParams("language", s == null ? "" : s);
        addUrlParams("city", LocationInfo.city());
        addUrlParams("cityCode", LocationInfo.cityCode());
        addUrlParams("province", LocationInfo.province());
        addUrlParams("provinceCode", LocationInfo.provinceCode());
        addUrlParams("areaCode", LocationInfo.areaCode());
        addUrlParams("country", LocationInfo.country());
        addUrlParams("countryCode", LocationInfo.countryCode());
        // The timezone parameter is left out entirely when no default TimeZone is available, and
        // is otherwise sent as its ID.
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            addUrlParams("timezone", tz.getID());
        }
    }
}
