package com.calrovia.component.weightmanager.protocol;

/** Syncs the user's weight records, moods and targets from the cursor ts: newer ones (isNew) or older history. */
public class SyncWeightRequest extends WeightRequest {
    public SyncWeightRequest(long ts, boolean isNew) {
        addSyncValues(ts, isNew);
    }
}
