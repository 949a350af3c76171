/*
 * One-method callback with no failure path and no LogicCallback parent.
 */
package com.calrovia.component.weightmanager.manager;

import com.calrovia.component.weightmanager.database.module.WeightAllRecord;

import java.util.List;

public interface WeightAllRecordsCallback {
    void onRecordsLoaded(List<WeightAllRecord> records);
}
