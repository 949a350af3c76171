package com.calrovia.commonlogic.exception;

/**
 * A server reply that cannot be read as the protocol describes.
 */
public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
