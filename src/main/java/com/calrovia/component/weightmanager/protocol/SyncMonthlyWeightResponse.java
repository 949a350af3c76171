/*
 * Takes ts, firstTs and the averages array from data and turns the array into monthly records with
 * SyncWeightResponse.parse. With no data object, the fields keep their starting values: ts -1,
 * firstTs 0, list null.
 */
package com.calrovia.component.weightmanager.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.component.weightmanager.database.module.WeightAverageMonthlyRecord;

import org.json.JSONObject;

import java.util.List;

/** A page of the user's monthly weight averages with the new cursor ts (-1 when nothing came) and firstTs. */
public class SyncMonthlyWeightResponse extends BaseBusinessLogicResponse {
    private long ts = -1;
    private long firstTs;
    private List<WeightAverageMonthlyRecord> weightRecords;

    @Override
    protected void parseJsonData(JSONObject data) {
        if (data == null) return;
        // Falls back to -1 for a missing or non-numeric ts, the same value used when data is null.
        ts = data.optLong("ts", -1);
        firstTs = data.optLong("firstTs");
        weightRecords = SyncWeightResponse.parse(data.optJSONArray("averages"), WeightAverageMonthlyRecord.class);
    }

    public long getTs() { return ts; }
    public long getFirstTs() { return firstTs; }
    public List<WeightAverageMonthlyRecord> getWeightRecords() { return weightRecords; }
}
