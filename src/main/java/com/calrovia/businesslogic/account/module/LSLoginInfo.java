package com.calrovia.businesslogic.account.module;

import java.util.Map;

/** Login with the app's own account: login name (mobile) and password. */
public class LSLoginInfo extends LoginInfo {
    private final String loginName;
    private final String password;

    public LSLoginInfo(String loginName, String password) {
        this.loginName = loginName;
        this.password = password;
    }

    @Override
    public int getAccountType() {
        return 0;
    }

    @Override
    public Map<String, String> toParams() {
        return params("loginName", loginName, "password", password);
    }
}
