package com.calrovia.component.weightmanager.manager;

import com.calrovia.component.weightmanager.database.module.WeightRecord;

import java.util.List;

/**
 * Observer of weight changes registered with WeightManager.addWeightObserver.
 */
public interface initialized {
    void onWeightChanged(List<WeightRecord> records);

    void onConflictWeightChanged();
}
