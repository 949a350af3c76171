/*
 * Reads the weight records returned for a by-ids lookup from the "weights" array of the response
 * data.
 */
package com.calrovia.component.weightmanager.protocol;

import com.alibaba.fastjson.JSON;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.component.weightmanager.database.module.WeightRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WeightGetRecordsByIdsResponse extends BaseBusinessLogicResponse {
    /**
     * Starts as an empty list, so it stays empty rather than null when data is null or has no
     * "weights" array.
     */
    private List<WeightRecord> weightRecords = new ArrayList<>();

    @Override
    protected void parseJsonData(JSONObject data) {
        JSONArray list = data == null ? null : data.optJSONArray("weights");
        if (list != null) weightRecords = JSON.parseArray(list.toString(), WeightRecord.class);
    }

    public List<WeightRecord> getWeightRecords() {
        return weightRecords;
    }
}
