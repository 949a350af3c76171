package com.calrovia.businesslogic.account.module;

import java.util.Map;

/** WeChat login: the app id and the authorization code WeChat gave. */
public class WeixinLoginInfo extends LoginInfo {
    private String appId;
    private String code;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int getAccountType() {
        return 1;
    }

    @Override
    public Map<String, String> toParams() {
        return params("appId", appId, "code", code);
    }
}
