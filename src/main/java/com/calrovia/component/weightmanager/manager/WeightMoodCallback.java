/*
 * Callback with a single success method that takes no arguments.
 */
package com.calrovia.component.weightmanager.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

public interface WeightMoodCallback extends LogicCallback {
    void onSuccess();
}
