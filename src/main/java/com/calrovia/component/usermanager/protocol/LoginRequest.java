package com.calrovia.component.usermanager.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;

/**
 * Login with the app's own account: the login name (mobile) and the password. UserManager reads
 * both back from the request when the login succeeds.
 */
public class LoginRequest extends BaseBusinessLogicRequest {
    public final String name;
    public final String password;

    public LoginRequest(String name, String password) {
        this.name = name;
        this.password = password;
        setmMethod(METHOD_POST);
        addValue("loginName", name);
        addValue("password", password);
    }
}
