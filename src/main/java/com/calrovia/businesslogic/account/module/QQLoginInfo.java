package com.calrovia.businesslogic.account.module;

import java.util.Map;

/** QQ login: the open id, its access token and when that expires. */
public class QQLoginInfo extends LoginInfo {
    private String openId;
    private String openAccessToken;
    private long expireTime;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenAccessToken(String openAccessToken) {
        this.openAccessToken = openAccessToken;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public int getAccountType() {
        return 2;
    }

    @Override
    public Map<String, String> toParams() {
        return params("openId", openId, "openAccessToken", openAccessToken, "expireTime", String.valueOf(expireTime));
    }
}
