/*
 * Callback giving a list of WeightRecord on success, or a code and message on failure.
 */
package com.calrovia.component.weightmanager.manager;

import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.component.weightmanager.database.module.WeightRecord;

import java.util.List;

public interface WeightByIdsCallback extends LogicCallback {
    void onSuccess(List<WeightRecord> records);

    void onFail(int code, String msg);
}
