package com.calrovia.component.devicemanager.data.weight.callback;

import com.calrovia.component.devicemanager.bean.datareceive.WeightData;

import java.util.List;

/**
 * Result of a query of stored weighings.
 */
public interface WeightDataCallback {

    void onWeightGetSucceed(List<WeightData> list);
}
