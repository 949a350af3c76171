/*
 * Delegate interface receiving the raw splash response JSON, or the server's error message and
 * code.
 */
package gz.calrovia.lsecg.logic.splash.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

import org.json.JSONObject;

public interface SplashResponseCallback extends LogicCallback {
    void onSplashResponse(JSONObject jsonObject);

    void onSplashRequestFailed(String errMsg,int errCode);
}
