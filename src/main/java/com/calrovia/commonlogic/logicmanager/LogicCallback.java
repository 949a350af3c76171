package com.calrovia.commonlogic.logicmanager;

/**
 * The caller's listener handed with a request; the manager hands it back with the reply to its
 * processSuccessResponse / processFailResponse, which cast it to the listener type they know.
 */
public interface LogicCallback {
}
