package com.calrovia.component.weightmanager.protocol;

import com.calrovia.component.weightmanager.database.module.WeightMoodRecord;

import java.util.List;

/** Uploads the moods noted for weight records. */
public class SetWeightMoodRequest extends WeightRequest {
    public SetWeightMoodRequest(List<WeightMoodRecord> moods) {
        addListValue("moods", moods);
    }
}
