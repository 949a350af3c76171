package com.calrovia.component.weightmanager.protocol;

/** Reads the user's weight target. */
public class GetWeightTargetRequest extends WeightRequest {
}
