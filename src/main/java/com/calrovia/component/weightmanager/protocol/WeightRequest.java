package com.calrovia.component.weightmanager.protocol;

import com.alibaba.fastjson.JSON;
import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Base of the weight service requests: POSTs, with lists of records sent as JSON arrays.
 */
abstract class WeightRequest extends BaseBusinessLogicRequest {

    WeightRequest() {
        setmMethod(METHOD_POST);
    }

    void addListValue(String key, List<?> list) {
        try {
            getmDataDict().put(key, new JSONArray(JSON.toJSONString(list)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A sync from the cursor ts: newer records (isNew) or older history. */
    void addSyncValues(long ts, boolean isNew) {
        addLongValue("ts", ts);
        getmDataDict().put("isNew", isNew);
    }
}
