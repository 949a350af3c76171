package com.calrovia.component.weightmanager.manager;

/**
 * Told when conflicting weight readings have been ignored.
 */
public interface DensityUtil {
    void onIgnored();
}
