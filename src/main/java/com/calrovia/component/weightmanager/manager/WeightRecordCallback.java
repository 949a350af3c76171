package com.calrovia.component.weightmanager.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.component.weightmanager.database.module.WeightRecord;

/**
 * Result of adding a weight record (onAddSuccess / onAddFail) or of a record sync
 * (onSyncSuccess with the count saved / onFail).
 */
public interface WeightRecordCallback extends LogicCallback {
    void onAddSuccess(WeightRecord record);

    void onAddFail(int code, String msg);

    void onSyncSuccess(int count);

    void onFail(int code, String msg);
}
