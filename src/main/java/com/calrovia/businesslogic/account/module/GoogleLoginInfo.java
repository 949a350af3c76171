package com.calrovia.businesslogic.account.module;

import java.util.Map;

/** Google login: the Google account and the token Google gave for it. */
public class GoogleLoginInfo extends LoginInfo {
    private final String account;
    private final String token;

    public GoogleLoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    @Override
    public int getAccountType() {
        return 3;
    }

    @Override
    public Map<String, String> toParams() {
        return params("openId", account, "openAccessToken", token);
    }
}
