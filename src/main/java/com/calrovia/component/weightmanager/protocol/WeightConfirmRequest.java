package com.calrovia.component.weightmanager.protocol;

/** Claims a conflicting scale reading as the user's own. */
public class WeightConfirmRequest extends WeightRequest {
    public WeightConfirmRequest(String baseWeightId) {
        addValue("id", baseWeightId);
    }
}
