package com.calrovia.stub.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/app_service/", the app's own settings. Keeps in
 * memory what the operator published and answers the app from it:
 * <ul>
 * <li>splash/publish (POST: appName, img, time, title, url, onlineTimeSetting, offlineTimeSetting,
 * showCount) adds a splash (reply {"id"}); splash/getSplashInfo lists them as {"list": [...]}.</li>
 * <li>version/publish (POST: version, tipType, updatedType, updatedContent, headImgUrl, gray,
 * downloadUrl, url, apkMd5) sets the newest release; version/getLatestInfo and config/getAppConfig
 * offer it as "versionInfo" only to an app whose "version" parameter is older.</li>
 * <li>config/publish (POST: splashAds, run12min, walk6min, msgHost, msgPort) sets the app switches;
 * config/getAppConfig answers {"appConfig", "msgServerConfig", "abtest": {"location": {...}}}.</li>
 * <li>user/setTargetStep and user/getTargetStep (token): the user's daily step target.</li>
 * <li>qq/syncData (token): records the user's QQ health sync and answers its time.</li>
 * </ul>
 */
final class AppServiceHandler extends ApiHandler {
    private final List<Map<String, Object>> splashes = new ArrayList<>();
    private Map<String, Object> release;
    private final Map<String, Object> appConfig = new LinkedHashMap<>();
    private Map<String, Object> msgServer;
    private final Map<Long, Integer> targetSteps = new HashMap<>();
    private final Map<Long, Long> qqSyncTimes = new HashMap<>();

    AppServiceHandler(CloudState state) {
        super(state);
    }

    @Override
    protected synchronized Object handle(String action, Call call) throws Failure {
        switch (action) {
            case "splash/publish":
                return publishSplash(call);
            case "splash/getSplashInfo": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("list", new ArrayList<>(splashes));
                return data;
            }
            case "version/publish":
                release = new LinkedHashMap<>();
                release.put("version", call.required("version"));
                for (String key : new String[]{"updatedContent", "headImgUrl", "downloadUrl", "url", "apkMd5"}) {
                    release.put(key, call.text(key));
                }
                for (String key : new String[]{"tipType", "updatedType", "gray"}) {
                    release.put(key, call.number(key, 0));
                }
                return null;
            case "version/getLatestInfo": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("versionInfo", newerRelease(call));
                return data;
            }
            case "config/publish":
                for (String key : new String[]{"splashAds", "run12min", "walk6min"}) {
                    appConfig.put(key, call.flag(key));
                }
                if (call.text("msgHost") != null) {
                    msgServer = new LinkedHashMap<>();
                    msgServer.put("host", call.text("msgHost"));
                    msgServer.put("port", call.number("msgPort", 0));
                }
                return null;
            case "config/getAppConfig":
                return config(call);
            case "user/setTargetStep": {
                int target = call.number("targetStep", -1);
                if (target <= 0) throw new Failure(400, "targetStep must be positive");
                targetSteps.put(call.user().id, target);
                return null;
            }
            case "user/getTargetStep": {
                Integer target = targetSteps.get(call.user().id);
                if (target == null) throw new Failure(404, "no step target set");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("targetStep", target);
                return data;
            }
            case "qq/syncData": {
                CloudState.Account user = call.user();
                long time = Long.parseLong(call.required("time"));
                qqSyncTimes.put(user.id, time);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("time", time);
                return data;
            }
            default:
                throw new Failure(404, "no such path: /app_service/" + action);
        }
    }

    private Object publishSplash(Call call) throws Failure {
        Map<String, Object> splash = new LinkedHashMap<>();
        long id = splashes.size() + 1;
        splash.put("id", id);
        splash.put("appName", call.text("appName"));
        splash.put("img", call.required("img"));
        splash.put("time", call.number("time", 3));
        splash.put("title", call.text("title"));
        splash.put("url", call.text("url"));
        splash.put("showCount", call.number("showCount", 0));
        splash.put("onlineTimeSetting", Long.parseLong(call.required("onlineTimeSetting")));
        splash.put("offlineTimeSetting", Long.parseLong(call.required("offlineTimeSetting")));
        splash.put("created", System.currentTimeMillis());
        splashes.add(splash);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        return data;
    }

    private Object config(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (!appConfig.isEmpty()) {
            data.put("appConfig", new LinkedHashMap<>(appConfig));
        }
        if (msgServer != null) {
            data.put("msgServerConfig", msgServer);
        }
        Map<String, Object> location = new LinkedHashMap<>();
        Object newer = newerRelease(call);
        if (newer != null) {
            location.put("versionInfo", newer);
        }
        Map<String, Object> abtest = new LinkedHashMap<>();
        abtest.put("location", location);
        data.put("abtest", abtest);
        return data;
    }

    /** The published release when it is newer than the app's "version" parameter, else null. */
    private Object newerRelease(Call call) {
        if (release == null) return null;
        String running = call.text("version");
        return running == null || compare((String) release.get("version"), running) > 0 ? release : null;
    }

    /** Compares dotted versions ("2.10.1" > "2.9") number by number; other text compares as text. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p.trim()), Long.parseLong(q.trim()));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) return c;
        }
        return 0;
    }
}
