package com.calrovia.component.weightmanager.protocol;

/** Sets the user's target weight (kg). */
public class SetWeightTargetRequest extends WeightRequest {
    public SetWeightTargetRequest(double weight) {
        getmDataDict().put("weight", weight);
    }
}
