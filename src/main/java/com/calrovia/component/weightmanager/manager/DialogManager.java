/*
 * Four callback methods, a success and failure pair for each call. onGetTargetSuccess takes the
 * values GetWeightTargetResponse parses, leaving out userId.
 */
package com.calrovia.component.weightmanager.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

/**
 * Result of setting or reading the weight target.
 */
public interface DialogManager extends LogicCallback {
    void onSetTargetSuccess(double weight);

    void onSetTargetFail(int code, String msg);

    void onGetTargetSuccess(double weight, double originWeight, int goal, long updated);

    void onGetTargetFail(int code, String msg);
}
