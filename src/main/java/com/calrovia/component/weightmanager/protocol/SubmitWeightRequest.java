/*
 * Sends the records under weights. The one-record constructor wraps its argument in an immutable
 * one-element list and defers to the list constructor, so both forms build the same request.
 */
package com.calrovia.component.weightmanager.protocol;

import com.calrovia.component.weightmanager.database.module.WeightRecord;

import java.util.Collections;
import java.util.List;

/** Uploads weight records, new, changed or deleted. */
public class SubmitWeightRequest extends WeightRequest {
    public SubmitWeightRequest(List<WeightRecord> records) {
        addListValue("weights", records);
    }

    public SubmitWeightRequest(WeightRecord record) {
        this(Collections.singletonList(record));
    }
}
