package com.calrovia.component.weightmanager.protocol;

import java.util.List;

/** Reads weight records by id; context says where the ids come from (e.g. a push message). */
public class WeightGetRecordsByIdsRequest extends WeightRequest {
    public WeightGetRecordsByIdsRequest(int context, List<String> ids) {
        addIntValue("context", context);
        addListValue("ids", ids);
    }
}
