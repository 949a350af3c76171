package com.calrovia.component.devicemanager.data.weight;

import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
import com.calrovia.component.devicemanager.data.weight.callback.WeightDataCallback;
import com.calrovia.component.devicemanager.data.weight.observer.WeightDataUpdateObserver;

import java.util.List;

/**
 * Weighings received from scales, kept until the weight component has taken them over.
 */
public interface WeightDataStore {

    void addBleWeightData(WeightData data);

    /**
     * All weighings not yet marked processed, oldest first, delivered on the main thread.
     */
    void getUntreatedWeightData(WeightDataCallback callback);

    void setWeightDataProcessed(List<WeightData> list);

    void setWeightDataProcessedByIds(List<String> ids);

    void addWeightDataUpdateObserver(WeightDataUpdateObserver observer);

    void removeWeightDataUpdateObserver(WeightDataUpdateObserver observer);
}
