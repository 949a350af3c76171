/*
 * Outcome of a random code check: success, wrong code, or other.
 */
package com.calrovia.component.devicemanager.constant;

/**
 * 手环随机码校验结果
 */
public enum PairRandomStatus {
    SUCCESS,
    FAIL_CHECK_RANDOM_CODE_ERR,
    OTHER
}
