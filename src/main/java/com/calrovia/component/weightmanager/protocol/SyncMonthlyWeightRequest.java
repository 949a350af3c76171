package com.calrovia.component.weightmanager.protocol;

/** Syncs the user's monthly weight averages from the cursor ts: newer ones (isNew) or older history. */
public class SyncMonthlyWeightRequest extends WeightRequest {
    public SyncMonthlyWeightRequest(long ts, boolean isNew) {
        addSyncValues(ts, isNew);
    }
}
