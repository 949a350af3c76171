package com.calrovia.commonlogic.config;

/**
 * The server environment chosen at start-up (CalroviaApplication.changeDomain fills it from the stored
 * settings CONFIG_PATH and CONFIG_DOMAIN). With a custom domain, {@link #domainUrl} is the server's
 * address; otherwise the server comes from the config file at {@link #configPath} (an assets path).
 */
public class DomainConfig {
    public static String configPath = "config/Default.xml";
    public static String domain = "";
    public static String domainUrl = "";
    public static boolean customDomain = false;
}
