package com.calrovia.component.weightmanager.protocol;

/** Syncs the user's weekly weight averages from the cursor ts: newer ones (isNew) or older history. */
public class SyncWeeklyWeightRequest extends WeightRequest {
    public SyncWeeklyWeightRequest(long ts, boolean isNew) {
        addSyncValues(ts, isNew);
    }
}
