package com.calrovia.component.weightmanager.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;

import org.json.JSONObject;

/**
 * The user's weight target: target and starting weight (kg), goal (1 lose, 2 gain, 0 keep) and
 * when it was set. All read as 0 when the user has none.
 */
public class GetWeightTargetResponse extends BaseBusinessLogicResponse {
    private long userId;
    private double weight;
    private double originWeight;
    private int goal;
    private long updated;

    @Override
    protected void parseJsonData(JSONObject data) {
        if (data == null) return;
        userId = data.optLong("userId");
        weight = data.optDouble("weight", 0);
        originWeight = data.optDouble("originWeight", 0);
        goal = data.optInt("goal");
        updated = data.optLong("updated");
    }

    public long getUserId() { return userId; }
    public double getWeight() { return weight; }
    public double getOriginWeight() { return originWeight; }
    public int getGoal() { return goal; }
    public long getUpdated() { return updated; }
}
