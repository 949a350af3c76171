package com.calrovia.stub.cloud;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): what the server keeps, in memory. Accounts (mobile,
 * password, bound third-party identities), the access tokens it issued, the SMS codes it sent, the
 * one-key tokens the carrier issued for phone numbers and the access tokens QQ gave its users. All
 * methods are synchronized on this object.
 */
final class CloudState {
    static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    static final long SMS_LIFE_MS = 5 * 60 * 1000;

    static final class Account {
        final long id;
        String mobile;
        String password;
        String name;
        long lastTime;
        /** accountType -> identity (open id or code) of the bound third-party accounts. */
        final Map<Integer, String> thirdParty = new HashMap<>();

        Account(long id) {
            this.id = id;
        }
    }

    private static final class Issued {
        final String value;
        final long expireAt;

        Issued(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Issued> tokens = new HashMap<>();      // token -> account id
    private final Map<String, Issued> smsCodes = new HashMap<>();    // mobile digits -> code
    private final Map<String, String> onekeyTokens = new HashMap<>(); // one-key token -> mobile
    private final Map<String, Issued> weChatCodes = new HashMap<>(); // WeChat sign-in code -> open id
    private final Map<String, Issued> qqTokens = new HashMap<>();    // QQ access token -> open id
    private long nextId = 10001;

    static String digits(String mobile) {
        return mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
    }

    synchronized String sendSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(digits(mobile), new Issued(code, System.currentTimeMillis() + SMS_LIFE_MS));
        return code;
    }

    /** The last code sent to this number, or null (what the phone would show). */
    synchronized String lastSmsCode(String mobile) {
        Issued i = smsCodes.get(digits(mobile));
        return i == null ? null : i.value;
    }

    /**
     * Checks and uses up a code sent to this number. The number may carry a country prefix that the
     * number the code was sent to lacks (the app asks for the code with the number as typed).
     */
    synchronized boolean useSmsCode(String mobile, String code) {
        String key = smsCodeKey(mobile, code);
        if (key == null) return false;
        smsCodes.remove(key);
        return true;
    }

    /** Whether the code is valid for this number, without using it up. */
    synchronized boolean hasSmsCode(String mobile, String code) {
        return smsCodeKey(mobile, code) != null;
    }

    private String smsCodeKey(String mobile, String code) {
        String d = digits(mobile);
        for (Map.Entry<String, Issued> e : smsCodes.entrySet()) {
            if (!e.getKey().isEmpty() && d.endsWith(e.getKey()) && e.getValue().value.equals(code)
                    && e.getValue().expireAt > System.currentTimeMillis()) {
                return e.getKey();
            }
        }
        return null;
    }

    synchronized String issueOnekeyToken(String mobile) {
        String token = newSecret();
        onekeyTokens.put(token, mobile);
        return token;
    }

    synchronized String mobileForOnekeyToken(String token) {
        return token == null ? null : onekeyTokens.get(token);
    }

    synchronized boolean isCarrierVerified(String mobile) {
        String d = digits(mobile);
        for (String m : onekeyTokens.values()) {
            if (!digits(m).isEmpty() && d.endsWith(digits(m))) return true;
        }
        return false;
    }

    /** WeChat's side: the code a sign-in of this WeChat user gives the app (valid 5 minutes). */
    synchronized String issueWeChatCode(String openId) {
        String code = newSecret();
        weChatCodes.put(code, new Issued(openId, System.currentTimeMillis() + SMS_LIFE_MS));
        return code;
    }

    /** The WeChat user a valid code was given for, or null; the code stays valid. */
    synchronized String weChatOpenId(String code) {
        Issued i = code == null ? null : weChatCodes.get(code);
        return i == null || i.expireAt < System.currentTimeMillis() ? null : i.value;
    }

    /** Like weChatOpenId, but the code is used up (WeChat's code-for-token exchange). */
    synchronized String useWeChatCode(String code) {
        String openId = weChatOpenId(code);
        if (openId != null) weChatCodes.remove(code);
        return openId;
    }

    /** QQ's side: the access token QQ gives the app for this QQ user (valid 30 days). */
    synchronized String issueQqToken(String openId) {
        String token = newSecret();
        qqTokens.put(token, new Issued(openId, System.currentTimeMillis() + TOKEN_LIFE_MS));
        return token;
    }

    /** The QQ user a valid access token was given for, or null. */
    synchronized String qqOpenId(String token) {
        Issued i = token == null ? null : qqTokens.get(token);
        return i == null || i.expireAt < System.currentTimeMillis() ? null : i.value;
    }

    synchronized String issueWeChatToken() {
        return newSecret();
    }

    synchronized Account accountByMobile(String mobile) {
        String d = digits(mobile);
        for (Account a : accounts.values()) {
            if (a.mobile != null && digits(a.mobile).equals(d)) return a;
        }
        return null;
    }

    synchronized Account accountByThirdParty(int type, String identity) {
        for (Account a : accounts.values()) {
            if (identity != null && identity.equals(a.thirdParty.get(type))) return a;
        }
        return null;
    }

    synchronized Account account(long id) {
        return accounts.get(id);
    }

    synchronized Account createAccount(String mobile) {
        Account a = new Account(nextId++);
        a.mobile = mobile;
        accounts.put(a.id, a);
        return a;
    }

    /** Folds the other account into the kept one (identities, mobile) and removes it with its tokens. */
    synchronized void merge(Account kept, Account other) {
        for (Map.Entry<Integer, String> e : other.thirdParty.entrySet()) {
            if (!kept.thirdParty.containsKey(e.getKey())) kept.thirdParty.put(e.getKey(), e.getValue());
        }
        if (kept.mobile == null) kept.mobile = other.mobile;
        accounts.remove(other.id);
        tokens.values().removeIf(i -> i.value.equals(String.valueOf(other.id)));
    }

    synchronized String issueToken(Account a) {
        String token = newSecret();
        tokens.put(token, new Issued(String.valueOf(a.id), System.currentTimeMillis() + TOKEN_LIFE_MS));
        a.lastTime = System.currentTimeMillis();
        return token;
    }

    synchronized long tokenExpiry(String token) {
        return tokens.get(token).expireAt;
    }

    /** The account of a valid token, or null (unknown, expired, or its account removed). */
    synchronized Account accountForToken(String token) {
        Issued i = token == null ? null : tokens.get(token);
        if (i == null || i.expireAt < System.currentTimeMillis()) return null;
        return accounts.get(Long.parseLong(i.value));
    }

    synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    private String newSecret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }
}
