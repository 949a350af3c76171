package com.calrovia.businesslogic.base.logicmanager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

/**
 * Base of the business listeners handed to {@link BaseAppLogicManager#sendRequest}.
 */
public interface BaseCallback extends LogicCallback {
}
