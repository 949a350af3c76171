package com.calrovia.businesslogic.account.module;

import java.util.Map;

/** Facebook login: the Facebook account and the token Facebook gave for it. */
public class FacebookLoginInfo extends LoginInfo {
    private final String account;
    private final String token;

    public FacebookLoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    @Override
    public int getAccountType() {
        return 4;
    }

    @Override
    public Map<String, String> toParams() {
        return params("openId", account, "openAccessToken", token);
    }
}
