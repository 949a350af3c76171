/*
 * Parses one page of synced weight data into three typed lists plus the cursor fields; parse
 * converts each of the "weights", "moods" and "targets" arrays on its own, so any one of them may
 * be null while the others are filled.
 */
package com.calrovia.component.weightmanager.protocol;

import com.alibaba.fastjson.JSON;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;
import com.calrovia.component.weightmanager.database.module.WeightMoodRecord;
import com.calrovia.component.weightmanager.database.module.WeightRecord;
import com.calrovia.component.weightmanager.database.module.WeightTargetRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of synced weight data: the records with their moods and targets, the new cursor ts
 * (-1 when nothing came) and firstTs, the user's earliest measurement on the server (0 when the
 * user has none).
 */
public class SyncWeightResponse extends BaseBusinessLogicResponse {
    private long ts = -1;
    private long firstTs;
    private List<WeightRecord> list;
    private List<WeightMoodRecord> weightMoodRecordList;
    private List<WeightTargetRecord> weightTargetRecordList;

    @Override
    protected void parseJsonData(JSONObject data) {
        // With null data every field keeps its default: ts -1, firstTs 0 and all three lists null.
        if (data == null) return;
        ts = data.optLong("ts", -1);
        // optLong without a default gives 0 when "firstTs" is absent or is not a number.
        firstTs = data.optLong("firstTs");
        list = parse(data.optJSONArray("weights"), WeightRecord.class);
        weightMoodRecordList = parse(data.optJSONArray("moods"), WeightMoodRecord.class);
        weightTargetRecordList = parse(data.optJSONArray("targets"), WeightTargetRecord.class);
    }

    /**
     * Bridges org.json to fastjson by writing the array out as text and parsing that text into a
     * list of the given type; a null array gives null, not an empty list.
     */
    static <T> List<T> parse(JSONArray array, Class<T> type) {
        return array == null ? null : JSON.parseArray(array.toString(), type);
    }

    public long getTs() { return ts; }
    public long getFirstTs() { return firstTs; }
    public List<WeightRecord> getList() { return list; }
    public List<WeightMoodRecord> getWeightMoodRecordList() { return weightMoodRecordList; }
    public List<WeightTargetRecord> getWeightTargetRecordList() { return weightTargetRecordList; }
}
