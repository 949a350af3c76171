package com.calrovia.common.airkiss;

/**
 * Told once per configuration, on the sending thread.
 */
public interface LSAirKissDelegate {

    void airKissCallBack(LSAirKiss airKiss, LSAirKissCode code);
}
