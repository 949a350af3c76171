package gz.calrovia.lsecg.logic.user.database.module;

import org.json.JSONObject;

/**
 * Server switches of the app: splash ads and the 12-minute run / 6-minute walk screen items.
 */
public class AppConfigProperties {
    private boolean splashAds;
    private boolean run12min;
    private boolean walk6min;

    /**
     * Missing switches read as off.
     */
    public static AppConfigProperties fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AppConfigProperties config = new AppConfigProperties();
        config.splashAds = json.optBoolean("splashAds");
        config.run12min = json.optBoolean("run12min");
        config.walk6min = json.optBoolean("walk6min");
        return config;
    }

    public boolean isSplashAds() {
        return splashAds;
    }

    public boolean isRun12min() {
        return run12min;
    }

    public boolean isWalk6min() {
        return walk6min;
    }
}
