package com.calrovia.stub.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/sessions_service/". Logs in by SMS code, by the
 * carrier's one-key token, by password or by a third-party account; binds a mobile number to a
 * third-party account (merging two accounts when the user picks one); logs out. A login issues an
 * access token (also set as the "accessToken" cookie); logging in with a new number opens an account.
 */
final class SessionHandler extends ApiHandler {
    static final int WRONG_CODE = 10001;
    static final int WRONG_PASSWORD = 10002;
    static final int UNKNOWN_ONEKEY_TOKEN = 10003;
    static final int NOT_VERIFIED = 10004;
    static final int INVALID_QQ_TOKEN = 10005;
    /** The one-key gateway's numbers are national; an account's number carries the calling code. */
    private static final String CARRIER_CALLING_CODE = "86";

    SessionHandler(CloudState state) {
        super(state);
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        switch (action) {
            case "loginByAuth": {
                String mobile = call.required("loginName");
                if (!state.useSmsCode(mobile, call.required("authCode"))) {
                    throw new Failure(WRONG_CODE, "verification code wrong or expired");
                }
                return loginByMobile(mobile, call);
            }
            case "loginByMobileFlash":
                return loginByMobile(CARRIER_CALLING_CODE + onekeyMobile(call), call);
            case "getMobileByFlash": {
                String mobile = onekeyMobile(call);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("mobile", mobile);
                data.put("mobileNo", mobile);
                return data;
            }
            case "login": {
                CloudState.Account a = state.accountByMobile(call.required("loginName"));
                if (a == null || a.password == null || !a.password.equals(UserServiceHandler.encode(call.required("password")))) {
                    throw new Failure(WRONG_PASSWORD, "account or password wrong");
                }
                return session(a, 0, call);
            }
            case "loginByThirdParty": {
                int type = call.number("accountType", 0);
                String identity = identity(call);
                CloudState.Account a = state.accountByThirdParty(type, identity);
                boolean exist = a != null;
                if (a == null) {
                    a = state.createAccount(null);
                    a.thirdParty.put(type, identity);
                }
                Map<String, Object> data = session(a, type, call);
                data.put("exist", exist);
                return data;
            }
            case "logout":
                call.user();
                state.revokeToken(call.query.get("accessToken"));
                return null;
            case "loginByMobileWithThirdBinding":
                return loginByMobileWithThirdBinding(call);
            case "bindMobileAfterThirdLogin":
                return bindMobileAfterThirdLogin(call);
            default:
                throw new Failure(404, "no such path: /sessions_service/" + action);
        }
    }

    private String onekeyMobile(Call call) throws Failure {
        String mobile = state.mobileForOnekeyToken(call.required("token"));
        if (mobile == null) throw new Failure(UNKNOWN_ONEKEY_TOKEN, "one-key token unknown");
        return mobile;
    }

    /**
     * The third-party identity: the open id, or the authorization code for types that send one; a
     * WeChat code (accountType 1) is exchanged with WeChat's sign-in service for the user's open id.
     * A QQ open id (accountType 2) comes with the access token QQ gave that user, or is refused.
     */
    private String identity(Call call) throws Failure {
        String openId = call.text("openId");
        if (openId != null && call.number("accountType", 0) == 2
                && !openId.equals(state.qqOpenId(call.text("openAccessToken")))) {
            throw new Failure(INVALID_QQ_TOKEN, "QQ access token invalid");
        }
        if (openId != null) return openId;
        String code = call.required("code");
        if (call.number("accountType", 0) != 1) return code;
        String weChatUser = state.weChatOpenId(code);
        if (weChatUser == null) throw new Failure(WeChatHandler.INVALID_CODE, "invalid code");
        return weChatUser;
    }

    /**
     * The number is the caller's: a code sent to it, or the carrier vouched for it (one-key). A code
     * stays valid while the server asks to unbind or to choose an account, so the user's answer can
     * repeat it; it is used up by the bind (useCode).
     */
    private void verifyMobile(String mobile, Call call) throws Failure {
        String code = call.text("authCode");
        if (code != null ? state.hasSmsCode(mobile, code) : state.isCarrierVerified(mobile)) return;
        if (code != null) throw new Failure(WRONG_CODE, "verification code wrong or expired");
        // some screens send the code, or the account's password, as "password"
        String password = call.text("password");
        if (password != null && state.hasSmsCode(mobile, password)) return;
        CloudState.Account owner = state.accountByMobile(mobile);
        if (owner == null || password == null || !password.equals(owner.password)) {
            throw new Failure(NOT_VERIFIED, "mobile number not verified");
        }
    }

    private void useCode(String mobile, Call call) {
        for (String key : new String[]{"authCode", "password"}) {
            if (call.text(key) != null) state.useSmsCode(mobile, call.text(key));
        }
    }

    private Map<String, Object> loginByMobile(String mobile, Call call) {
        CloudState.Account a = state.accountByMobile(mobile);
        boolean exist = a != null;
        if (a == null) a = state.createAccount(mobile);
        Map<String, Object> data = session(a, 0, call);
        data.put("exist", exist);
        data.put("mobile", a.mobile);
        data.put("mobileNo", a.mobile);
        return data;
    }

    private Object loginByMobileWithThirdBinding(Call call) throws Failure {
        String mobile = call.required("mobile");
        verifyMobile(mobile, call);
        int type = call.number("accountType", 0);
        String identity = identity(call);
        CloudState.Account a = state.accountByMobile(mobile);
        if (a == null) a = state.createAccount(mobile);
        String bound = a.thirdParty.get(type);
        if (bound != null && !bound.equals(identity) && !call.flag("forceUnbind")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("needUnbind", true);
            return data;
        }
        useCode(mobile, call);
        CloudState.Account previous = state.accountByThirdParty(type, identity);
        if (previous != null && previous != a) previous.thirdParty.remove(type);
        a.thirdParty.put(type, identity);
        Map<String, Object> data = session(a, type, call);
        data.put("needUnbind", false);
        return data;
    }

    private Object bindMobileAfterThirdLogin(Call call) throws Failure {
        CloudState.Account self = call.user();
        String mobile = call.required("mobile");
        verifyMobile(mobile, call);
        CloudState.Account owner = state.accountByMobile(mobile);
        Map<String, Object> data;
        if (owner == null || owner == self) {
            useCode(mobile, call);
            self.mobile = mobile;
            data = session(self, 0, call);
        } else if (!call.flag("forceUnbind")) {
            data = new LinkedHashMap<>();
            data.put("needUnbind", true);
        } else if (call.text("baseAccountId") == null) {
            data = new LinkedHashMap<>();
            data.put("needChooseAccount", true);
            data.put("firstAccount", summary(self));
            data.put("secondAccount", summary(owner));
        } else {
            long baseId = Long.parseLong(call.text("baseAccountId"));
            if (baseId != self.id && baseId != owner.id) throw new Failure(400, "baseAccountId is neither account");
            useCode(mobile, call);
            CloudState.Account kept = baseId == self.id ? self : owner;
            CloudState.Account other = kept == self ? owner : self;
            state.merge(kept, other);
            kept.mobile = mobile;
            data = session(kept, 0, call);
        }
        return data;
    }

    private Map<String, Object> session(CloudState.Account a, int loginType, Call call) {
        String token = state.issueToken(a);
        call.cookie = "accessToken=" + token + "; Path=/";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(a.id));
        data.put("accessToken", token);
        data.put("expireAt", state.tokenExpiry(token));
        data.put("loginType", loginType);
        data.put("userType", 0);
        data.put("hasMobile", a.mobile != null);
        data.put("needInfo", a.name == null);
        data.put("nickName", a.name);
        data.put("gray", false);
        return data;
    }

    private static Map<String, Object> summary(CloudState.Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", a.id);
        m.put("name", a.name);
        m.put("calroviaId", String.valueOf(a.id));
        m.put("lastTime", a.lastTime);
        m.put("point", 0);
        m.put("stepTotal", 0);
        return m;
    }
}
