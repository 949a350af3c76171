package com.calrovia.component.usermanager.net.bean;

/**
 * How the current user logged in, read back from AccountPrefs.
 */
public class LoginMsg {
    public static final String LOGIN_TYPE_LS = "login_type_ls";
    public static final String LOGIN_TYPE_WX = "login_type_wx";

    private String loginType;
    private String loginName;
    private String password;

    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public boolean isLSAccount() {
        return LOGIN_TYPE_LS.equals(loginType);
    }

    public boolean isWeChatAccount() {
        return LOGIN_TYPE_WX.equals(loginType);
    }
}
