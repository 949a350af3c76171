package com.calrovia.component.devicemanager.data.sleep.db;

import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginData;

import java.util.List;

/**
 * Storage of raw sleep records.
 */
public interface SleepOriginDataStore {

    void save(SleepOriginData data);

    /**
     * Records of a user not yet processed, oldest first.
     */
    List<SleepOriginData> getUntreated(long userId);

    int getUntreatedCount(long userId);

    void setProcessed(List<SleepOriginData> list);

    void setProcessedById(String id);

    void setProcessedByIds(List<String> ids);

    /**
     * Removes the records measured more than seven days ago.
     */
    void deleteSevenDaysBefore();
}
