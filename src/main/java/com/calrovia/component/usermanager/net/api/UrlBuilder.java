package com.calrovia.component.usermanager.net.api;

import com.calrovia.component.usermanager.UserManager;

/**
 * Addresses of the verification-code service on the user service's server, with the app's
 * common parameters; no session is needed.
 */
public class UrlBuilder {

    public static String getSmsSendUrl() {
        return build("/sms_service/verify/sendCodeWithOptionalValidate");
    }

    public static String getSmsCheckUrl() {
        return build("/sms_service/verify/checkCode");
    }

    /** The picture code image; the caller appends "&mobile=...". */
    public static String getGraphValidateUrl() {
        return build("/sms_service/verify/graphValidateCode");
    }

    private static String build(String path) {
        return UserManager.getInstance().buildURL(path) + "&sessionId=nosession";
    }
}
