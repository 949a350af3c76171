package com.calrovia.commonlogic.logicmanager;

/**
 * Why a request failed.
 */
public enum RequestFailType {
    /** No reply: no connection, timeout, I/O error. */
    NETWORK_ERROR,
    /** A reply that is not the protocol's JSON. */
    PARSE_ERROR,
    /** The server refused the request (HTTP error or a result code other than 200). */
    SERVER_ERROR,
    /** The access token is missing, expired or unknown (401). */
    TOKEN_ERROR
}
