package com.calrovia.commonlogic.config;

/**
 * Switches read by the logic managers. isDebug follows {@link AppConfig#setDebug(boolean)}.
 */
public class LogicConfig {
    public static boolean isDebug = false;
}
