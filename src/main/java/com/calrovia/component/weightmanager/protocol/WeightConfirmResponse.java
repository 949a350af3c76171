/*
 * Parses the claim result and keeps only the owner's userId, which stays 0 when data is null or
 * has no "userId" key.
 */
package com.calrovia.component.weightmanager.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;

import org.json.JSONObject;

/** The user the claimed reading now belongs to. */
public class WeightConfirmResponse extends BaseBusinessLogicResponse {
    private long userId;

    @Override
    protected void parseJsonData(JSONObject data) {
        if (data != null) userId = data.optLong("userId");
    }

    public long getUserId() {
        return userId;
    }
}
