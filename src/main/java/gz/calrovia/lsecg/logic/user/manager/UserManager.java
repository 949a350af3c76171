/*
 * Sends the config, step-target and QQ sync requests through the base manager, and sorts each
 * reply by its response or request type in processSuccessResponse and processFailResponse. A
 * config reply replaces the cached app config and stores its JSON in preferences. It also puts the
 * location A/B test in ConfigStore, then tells the application context (when it is an
 * AppConfigListener) and the callback. getAppConfigProperties serves the in-memory config first
 * and falls back to the stored copy. WeChat observers sit in a locked list and are notified from a
 * copy of it.
 */
package gz.calrovia.lsecg.logic.user.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.config.ConfigStore;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.foundation.AppContext;
import com.calrovia.utils.PreferenceHelper;

import gz.calrovia.lsecg.logic.banner.manager.callback.QqSyncCallback;
import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.logic.user.database.module.MsgServerConfigProperties;
import gz.calrovia.lsecg.logic.user.protocol.GetAppConfigRequest;
import gz.calrovia.lsecg.logic.user.protocol.GetAppConfigResponse;
import gz.calrovia.lsecg.logic.user.protocol.GetTargetStepRequest;
import gz.calrovia.lsecg.logic.user.protocol.GetTargetStepResponse;
import gz.calrovia.lsecg.logic.user.protocol.SyncQqDataRequest;
import gz.calrovia.lsecg.utils.AppPropertyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's user-level logic on top of the user component: the server config (app switches, message
 * server, A/B tests), the step target, the QQ health sync and the WeChat binding observers.
 */
public class UserManager extends BaseAppLogicManager {
    /**
     * Where the app config is kept between launches (CalroviaApplication clears it when a load
     * brings none).
     */
    public static final String KEY_APP_CONFIG = "AppConfigProperties";
    /**
     * The A/B test store key AbTestManage reads the location test from.
     */
    private static final String KEY_ABTEST_LOCATION = "abtest_location";

    /**
     * Null until a config reply arrives or getAppConfigProperties reads the stored copy;
     * handleConfig overwrites it, even with null.
     */
    private AppConfigProperties mAppConfig;
    /**
     * Guarded by its own lock; addWechatObserver skips null and observers already present.
     */
    private final List<WechatBindObserver> mWechatObservers = new ArrayList<>();

    /**
     * Loads the config from the server. The callback (may be null) and the application, when it
     * listens for the app config, hear the result on the main thread.
     */
    public void reqConfigInfo(UserManagerCallback callback) {
        // The reply returns through processSuccessResponse or processFailResponse, which cast a
        // non-null callback to UserManagerCallback.
        sendRequest(new GetAppConfigRequest(), callback);
    }

    /**
     * The last loaded app config, or the one kept from an earlier launch; null when none.
     */
    public AppConfigProperties getAppConfigProperties() {
        if (mAppConfig == null) {
            // The stored copy is read only while nothing is cached, so a config loaded from the
            // server wins over it.
            String json = PreferenceHelper.getString(AppContext.getContext(), KEY_APP_CONFIG, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    mAppConfig = AppConfigProperties.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    // A corrupt stored copy counts as no config; because mAppConfig stays null,
                    // the next call tries to parse it again.
                    mAppConfig = null;
                }
            }
        }
        return mAppConfig;
    }

    /**
     * Loads the user's step target into the app properties.
     */
    public void getTargetStep(long userId, LogicCallback callback) {
        // On success, processSuccessResponse stores targetStep under the user id it reads back
        // from the request.
        sendRequest(new GetTargetStepRequest(userId), callback);
    }

    public void syncQQdata(String userId, String source, String type, long time, QqSyncCallback callback) {
        // On success the QqSyncCallback is given the request's time back, which tells the caller
        // which sync finished.
        sendRequest(new SyncQqDataRequest(userId, source, type, time), callback);
    }

    public void addWechatObserver(WechatBindObserver observer) {
        synchronized (mWechatObservers) {
            if (observer != null && !mWechatObservers.contains(observer)) {
                mWechatObservers.add(observer);
            }
        }
    }

    public void removeWechatObserver(WechatBindObserver observer) {
        synchronized (mWechatObservers) {
            mWechatObservers.remove(observer);
        }
    }

    /**
     * Tells the WeChat observers that the login user's WeChat binding has changed.
     */
    public void notifyWechatObserver() {
        List<WechatBindObserver> observers;
        synchronized (mWechatObservers) {
            // Observers are called on a copy, so refreshSync may add or remove observers without a
            // ConcurrentModificationException.
            observers = new ArrayList<>(mWechatObservers);
        }
        for (WechatBindObserver observer : observers) {
            observer.refreshSync();
        }
    }

    @Override
    protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // Config and step-target replies are matched by response type, the QQ sync by request
        // type; a reply of any other kind gets no handling here.
        if (response instanceof GetAppConfigResponse) {
            handleConfig(((GetAppConfigResponse) response).data, (UserManagerCallback) callback);
        } else if (response instanceof GetTargetStepResponse) {
            long userId = ((GetTargetStepRequest) response.getmRequest()).getUserId();
            AppPropertyUtil.setTargetStep(userId, ((GetTargetStepResponse) response).targetStep);
        } else if (response.getmRequest() instanceof SyncQqDataRequest && callback != null) {
            ((QqSyncCallback) callback).onQqSyncSuccess(((SyncQqDataRequest) response.getmRequest()).getTime());
        }
    }

    private void handleConfig(JSONObject data, UserManagerCallback callback) {
        // optJSONObject gives null for a missing appConfig, and fromJson then returns null, so the
        // cached config is cleared.
        AppConfigProperties config = AppConfigProperties.fromJson(data.optJSONObject("appConfig"));
        mAppConfig = config;
        Context context = AppContext.getContext();
        JSONObject appConfigJson = data.optJSONObject("appConfig");
        // The raw JSON is stored, not the parsed object; getAppConfigProperties parses it again
        // after a restart.
        PreferenceHelper.putString(context, KEY_APP_CONFIG, appConfigJson == null ? null : appConfigJson.toString());
        JSONObject abtest = data.optJSONObject("abtest");
        JSONObject location = abtest == null ? null : abtest.optJSONObject("location");
        // The location test is kept as a JSON string, or null when the reply has no
        // abtest.location object.
        ConfigStore.getInstance().putString(KEY_ABTEST_LOCATION, location == null ? null : location.toString());
        MsgServerConfigProperties msgServerConfig = MsgServerConfigProperties.fromJson(data.optJSONObject("msgServerConfig"));

        // The application context hears the config before the callback does, and hears it even
        // when the callback is null.
        if (context instanceof AppConfigListener) {
            ((AppConfigListener) context).onAppConfigLoaded(config);
        }
        if (callback == null) {
            return;
        }
        // The callback first gets the whole data object, then one success-or-failed call for the
        // app config and one for the message server config.
        callback.onGetConfigJson(data);
        if (config != null) {
            callback.onGetAppConfigSuccess(config);
        } else {
            // The request itself succeeded, so the failure carries CODE_SUCCESS; only that section
            // of the reply is missing.
            callback.onGetAppConfigFailed("no app config", BaseResponse.CODE_SUCCESS);
        }
        if (msgServerConfig != null) {
            callback.onGetMsgServerConfigSuccess(msgServerConfig);
        } else {
            callback.onGetMsgServerConfigFailed("no message server config", BaseResponse.CODE_SUCCESS);
        }
    }

    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
        // The base handling runs first; after it, a failed config load is told to the application
        // context and then to the callback.
        super.processFailResponse(response, callback, key, data);
        if (response.getmRequest() instanceof GetAppConfigRequest) {
            Context context = AppContext.getContext();
            if (context instanceof AppConfigListener) {
                ((AppConfigListener) context).onAppConfigFailed(response.getErrorMsg(), response.getErrorCode());
            }
            if (callback != null) {
                ((UserManagerCallback) callback).onRequestFailed(response.getErrorMsg(), response.getErrorCode());
            }
        } else if (response.getmRequest() instanceof SyncQqDataRequest && callback != null) {
            ((QqSyncCallback) callback).onQqSyncError(response.getErrorMsg(), response.getErrorCode());
        }
    }
}
