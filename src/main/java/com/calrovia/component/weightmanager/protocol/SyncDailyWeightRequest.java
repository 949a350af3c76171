package com.calrovia.component.weightmanager.protocol;

/** Syncs the user's daily weight averages from the cursor ts: newer ones (isNew) or older history. */
public class SyncDailyWeightRequest extends WeightRequest {
    public SyncDailyWeightRequest(long ts, boolean isNew) {
        addSyncValues(ts, isNew);
    }
}
