package com.calrovia.component.weightmanager.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;

import java.util.List;

/**
 * Result of a daily, weekly or monthly average sync: the average records received.
 */
public interface AverageRecordsCallback extends LogicCallback {
    void onSuccess(List<?> records);

    void onFail(int code, String msg);
}
