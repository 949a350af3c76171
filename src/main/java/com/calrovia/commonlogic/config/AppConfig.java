package com.calrovia.commonlogic.config;

/**
 * The app's identity for the server (app type and name, from the config file) and the debug switch
 * (the config file's default, overridden by the stored "debug" setting).
 */
public class AppConfig {
    private static Boolean debug;

    public static int getAppType() {
        try {
            return Integer.parseInt(ServerConfig.getAppValue("type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getAppName() {
        return ServerConfig.getAppValue("name");
    }

    public static boolean isDebug() {
        if (debug == null) {
            String stored = ConfigStore.getInstance().getString("debug", null);
            setDebug(Boolean.parseBoolean(stored != null ? stored : ServerConfig.getAppValue("debug")));
        }
        return debug;
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
        LogicConfig.isDebug = isDebug;
    }
}
