package com.calrovia.component.devicemanager.data.sleep.callback;

import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginData;

import java.util.List;

/**
 * Result of a query of raw sleep records.
 */
public interface SleepOriginDataCallback {

    void onResult(List<SleepOriginData> list);
}
