package com.calrovia.foundation.error;

/**
 * An error code with its message, handed to a callback.
 */
public class ErrorInfo {
    public static final int NETWORK_UNAVAILABLE = 3;

    private final int code;

    public ErrorInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        switch (code) {
            case NETWORK_UNAVAILABLE:
                return "network unavailable";
            default:
                return "error " + code;
        }
    }
}
