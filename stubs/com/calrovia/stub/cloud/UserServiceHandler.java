package com.calrovia.stub.cloud;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/user_service/". Registers accounts by mobile and
 * SMS code, checks whether a number is free, keeps each user's profile (read, updated and synced
 * by timestamp), changes and resets passwords, binds a mobile number or a third-party account and
 * lists the bindings. Passwords arrive and are kept in the account protocol's encoded form (hex
 * MD5); {@link #encode} gives that form for a login that sends the password as typed.
 */
final class UserServiceHandler extends ApiHandler {
    static final int WRONG_CODE = 10001;
    static final int WRONG_PASSWORD = 10002;
    static final int MOBILE_TAKEN = 10006;
    static final int NO_ACCOUNT = 10007;
    static final int NOT_YOURS = 10008;
    private static final int WECHAT = 1;
    private static final int QQ = 2;
    private static final String[] PROFILE_KEYS = {"name", "headImg", "sex", "birthday", "height", "weight",
            "waist", "weightUnit", "lengthUnit"};

    /** account id -> profile values; shared with the Taobao binding handler. */
    final Map<Long, Map<String, Object>> profiles = new HashMap<>();
    final Map<Long, String> taobao = new HashMap<>();

    UserServiceHandler(CloudState state) {
        super(state);
    }

    /** The account protocol's form of a password: lower-case hex MD5 of its UTF-8 bytes. */
    static String encode(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        switch (action) {
            case "registerByMobile": {
                String mobile = call.required("mobile");
                String password = call.required("password");
                if (!state.useSmsCode(mobile, call.required("authCode"))) {
                    throw new Failure(WRONG_CODE, "verification code wrong or expired");
                }
                CloudState.Account a;
                synchronized (state) {
                    if (state.accountByMobile(mobile) != null) {
                        throw new Failure(MOBILE_TAKEN, "mobile number already registered");
                    }
                    a = state.createAccount(mobile);
                    a.password = password;
                }
                String token = state.issueToken(a);
                call.cookie = "accessToken=" + token + "; Path=/";
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("userId", a.id);
                data.put("accessToken", token);
                data.put("accessTokenV2", token);
                data.put("expireAt", state.tokenExpiry(token));
                return data;
            }
            case "isMobileAvaible":
                if (state.accountByMobile(call.required("mobile")) != null) {
                    throw new Failure(MOBILE_TAKEN, "mobile number already registered");
                }
                return null;
            case "resetPasswordByMobile": {
                String mobile = call.required("mobile");
                String password = call.required("newPassword");
                if (!state.useSmsCode(mobile, call.required("authCode"))) {
                    throw new Failure(WRONG_CODE, "verification code wrong or expired");
                }
                CloudState.Account a = state.accountByMobile(mobile);
                if (a == null) throw new Failure(NO_ACCOUNT, "no account with this mobile number");
                synchronized (state) {
                    a.password = password;
                }
                return null;
            }
            case "getUserById": {
                CloudState.Account self = call.user();
                long id = Long.parseLong(call.required("userId"));
                if (id != self.id) throw new Failure(NOT_YOURS, "not your user");
                return profile(self);
            }
            case "updateUser": {
                CloudState.Account self = call.user();
                String id = call.text("id");
                if (id != null && Long.parseLong(id) != self.id) throw new Failure(NOT_YOURS, "not your user");
                synchronized (state) {
                    Map<String, Object> p = profile(self);
                    for (String key : PROFILE_KEYS) {
                        if (call.body.containsKey(key)) p.put(key, call.body.get(key));
                    }
                    p.put("updated", System.currentTimeMillis());
                    self.name = (String) p.get("name");
                }
                return null;
            }
            case "changePassword": {
                CloudState.Account self = call.user();
                synchronized (state) {
                    if (self.password == null || !self.password.equals(call.required("oldPassword"))) {
                        throw new Failure(WRONG_PASSWORD, "old password wrong");
                    }
                    self.password = call.required("newPassword");
                }
                return null;
            }
            case "bindMobile": {
                CloudState.Account self = call.user();
                String phone = call.required("phone");
                if (!state.useSmsCode(phone, call.required("authCode"))) {
                    throw new Failure(WRONG_CODE, "verification code wrong or expired");
                }
                synchronized (state) {
                    CloudState.Account owner = state.accountByMobile(phone);
                    if (owner != null && owner != self) {
                        throw new Failure(MOBILE_TAKEN, "mobile number already registered");
                    }
                    self.mobile = phone;
                    self.password = call.required("password");
                }
                return null;
            }
            case "bindThirdpartAccount": {
                CloudState.Account self = call.user();
                int type = call.number("openAccountType", WECHAT);
                String openId = call.required("openId");
                synchronized (state) {
                    CloudState.Account other = state.accountByThirdParty(type, openId);
                    if (other != null && other != self) {
                        throw new Failure(MOBILE_TAKEN, "account already bound to another user");
                    }
                    self.thirdParty.put(type, openId);
                }
                return null;
            }
            case "myThirdpartyBindings": {
                CloudState.Account self = call.user();
                Map<String, Object> data = new LinkedHashMap<>();
                synchronized (state) {
                    data.put("taobaoBinding", taobao.containsKey(self.id));
                    data.put("alipayBinding", 0);
                    data.put("qqBinding", self.thirdParty.containsKey(QQ));
                    data.put("wechatServiceNoBinding", self.thirdParty.containsKey(WECHAT));
                }
                return data;
            }
            case "syncFromServer": {
                CloudState.Account self = call.user();
                String ts = call.text("timestamp");
                long since = ts == null ? 0 : Long.parseLong(ts);
                List<Object> users = new ArrayList<>();
                synchronized (state) {
                    Map<String, Object> p = profile(self);
                    if (((Number) p.get("updated")).longValue() > since) users.add(p);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("users", users);
                data.put("managedUsers", new ArrayList<>());
                data.put("subscribedUsers", new ArrayList<>());
                return data;
            }
            default:
                throw new Failure(404, "no such path: /user_service/" + action);
        }
    }

    /** The account's profile, made on first use from the account. */
    private Map<String, Object> profile(CloudState.Account a) {
        synchronized (state) {
            Map<String, Object> p = profiles.get(a.id);
            if (p == null) {
                p = new LinkedHashMap<>();
                p.put("id", a.id);
                p.put("calroviaId", String.valueOf(a.id));
                p.put("name", a.name);
                p.put("sex", 1);
                p.put("height", 0);
                p.put("weight", 0);
                p.put("waist", 0);
                p.put("weightUnit", 0);
                p.put("lengthUnit", 0);
                p.put("created", System.currentTimeMillis());
                p.put("updated", System.currentTimeMillis());
                profiles.put(a.id, p);
            }
            p.put("mobile", a.mobile);
            return p;
        }
    }
}
