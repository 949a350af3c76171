package com.calrovia.commonlogic.protocolmanager;

/**
 * A request as the transport sees it: where it goes.
 */
public interface RequestProtocol {
    String getUrl();
}
