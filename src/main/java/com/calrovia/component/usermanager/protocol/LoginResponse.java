package com.calrovia.component.usermanager.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;

import org.json.JSONObject;

/**
 * The session a login or registration opened: the user id and access token(s).
 */
public class LoginResponse extends BaseBusinessLogicResponse {
    public long userId;
    public String accessToken;
    public String accessTokenV2;

    @Override
    protected void parseJsonData(JSONObject data) {
        if (data == null) return;
        userId = data.optLong("userId");
        accessToken = data.optString("accessToken", null);
        accessTokenV2 = data.optString("accessTokenV2", null);
    }

    @Override
    public String toString() {
        return "LoginResponse{userId=" + userId + "}";
    }
}
