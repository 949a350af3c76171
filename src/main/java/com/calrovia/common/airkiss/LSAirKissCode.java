package com.calrovia.common.airkiss;

/**
 * Result of an AirKiss Wi-Fi configuration.
 */
public enum LSAirKissCode {
    /** the device answered with the session's random byte */
    Success,
    /** no answer within the timeout */
    Timeout,
    /** the packets could not be sent */
    Failed
}
