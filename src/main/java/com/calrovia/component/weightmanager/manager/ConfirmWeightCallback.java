package com.calrovia.component.weightmanager.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

public interface ConfirmWeightCallback extends LogicCallback {
    /** userId: the user the claimed reading now belongs to. */
    void onConfirmSuccess(long userId);

    void onConfirmFail(int code, String msg);
}
