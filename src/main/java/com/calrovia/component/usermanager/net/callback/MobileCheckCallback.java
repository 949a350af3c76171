package com.calrovia.component.usermanager.net.callback;

public interface MobileCheckCallback {
    /** available: the mobile number is not registered yet; otherwise code and msg say why. */
    void onResult(boolean available, int code, String msg);
}
