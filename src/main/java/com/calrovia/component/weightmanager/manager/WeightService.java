/*
 * init declares Exception, so callers must catch it or pass it on. addWeight answers through its
 * callback, while getWeightRecordByUserId returns one page of records directly.
 */
package com.calrovia.component.weightmanager.manager;

import com.calrovia.component.weightmanager.UserInfo;
import com.calrovia.component.weightmanager.database.module.WeightRecord;

import java.util.List;

/**
 * The weight manager's service face.
 */
public interface WeightService {
    void init(UserInfo userInfo, boolean isSetWeightListener, WeightManager.UpdateWeightListener... updateWeightListeners) throws Exception;

    void setCanUploadData(WeightManager.UploadDataListener listener);

    void addWeight(WeightRecord record, WeightRecordCallback callback);

    List<WeightRecord> getWeightRecordByUserId(long userId, int currentPage, int pageSize);
}
