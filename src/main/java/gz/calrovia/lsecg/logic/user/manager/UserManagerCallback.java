/*
 * Callbacks through which a config request reports its outcome: a success and a failure method
 * each for the app config and the message server config, the raw reply data, and a failure of the
 * request as a whole.
 */
package gz.calrovia.lsecg.logic.user.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.logic.user.database.module.MsgServerConfigProperties;

import org.json.JSONObject;

/**
 * Results of UserManager.reqConfigInfo.
 */
public interface UserManagerCallback extends LogicCallback {
    /**
     * Every failure method here receives a message and an integer error code.
     */
    void onGetAppConfigSuccess(AppConfigProperties appConfig);

    void onGetMsgServerConfigSuccess(MsgServerConfigProperties msgServerConfig);

    /**
     * The raw "data" object of the config reply.
     */
    void onGetConfigJson(JSONObject dataJson);

    void onGetAppConfigFailed(String msg, int errorCode);

    void onGetMsgServerConfigFailed(String msg, int errorCode);

    void onRequestFailed(String msg, int errorCode);
}
