package com.calrovia.component.weightmanager.protocol;

import com.calrovia.component.weightmanager.database.module.WeightRecord;

import java.util.List;

/** Uploads scale readings that belong to no user of this phone, for the owner to claim. */
public class SubmitConflictWeightRequest extends WeightRequest {
    public SubmitConflictWeightRequest(List<WeightRecord> records) {
        addListValue("weights", records);
    }
}
