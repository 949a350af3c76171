package com.calrovia.businesslogic.base.protocol;

import android.text.TextUtils;

import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.config.ClientConfig;
import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.foundation.AppContext;

import java.util.Locale;
import java.util.UUID;

/**
 * A business request: carries the app's common URL parameters (app type, client id, language,
 * request id, system type, version) and, once logged in, the access token.
 */
public abstract class BaseBusinessLogicRequest extends BaseRequest {
    private static String appLanguages;

    public static void setAppLanguages(String language) {
        appLanguages = language;
    }

    public static String getAppLanguages() {
        return appLanguages;
    }

    @Override
    protected void addCommonParameter() {
        addUrlParams("appType", String.valueOf(AppConfig.getAppType()));
        String clientId = ClientConfig.getInstance().getClientId();
        if (!TextUtils.isEmpty(clientId)) {
            addUrlParams("clientId", clientId);
        }
        addUrlParams("language", appLanguages != null ? appLanguages : Locale.getDefault().getLanguage());
        addUrlParams("requestId", UUID.randomUUID().toString().replace("-", ""));
        addUrlParams("systemType", "2");
        addUrlParams("version", AppContext.getVersionName());
        String token = LSAccountManager.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            addUrlParams("accessToken", token);
        }
    }
}
