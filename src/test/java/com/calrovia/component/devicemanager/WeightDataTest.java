/*
 * Sends six inputs for user 11 through the receiver's listener proxy and checks which weighings
 * the store keeps and that marking them processed empties the untreated list. Setup stores the
 * login and initialises the component, then counts notifications from the WeightDataStore taken
 * from DeviceDataReceiver. The untreated list is read through a callback, so the helper waits for
 * it before returning.
 */
package com.calrovia.component.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
import com.calrovia.component.devicemanager.data.DeviceDataReceiver;
import com.calrovia.component.devicemanager.data.weight.WeightDataStore;
import com.calrovia.foundation.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Weighings from a scale: DeviceDataReceiver drops those with no weight or a time before 2013 or
 * over an hour ahead, stores the rest until the weight component marks them processed, and tells
 * its observers of each stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeightDataTest {

    @Test
    public void validWeighingsAreKeptUntilProcessed() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        TestSupport.storeLogin(11, "token-11");
        TestSupport.initLikeApplication(app, 11);
        WeightDataStore store = DeviceDataReceiver.getInstance().getWeightDataManager();
        final AtomicInteger updates = new AtomicInteger();
        store.addWeightDataUpdateObserver(updates::incrementAndGet);

        long now = System.currentTimeMillis() / 1000;
        // Kept: one minute old with a non-zero weight.
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveWeightData(weight(now - 60, 61.5));
        // Exactly one hour ahead is still accepted, as 62 comes back below.
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveWeightData(weight(now + 3600, 62));
        // 3700 s ahead is 100 s past the hour and is dropped.
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveWeightData(weight(now + 3700, 62.5));
        // The fixed early timestamp is expected to be refused; only 61.5 and 62 come back.
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveWeightData(weight(1356969600L, 63));
        // A weight of 0 is refused even though its time is in range.
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveWeightData(weight(now - 30, 0));
        // Null input must be ignored: it is neither stored nor notified, and it ends no other part
        // of the test.
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveWeightData(null);
        // Two of the six inputs are stored, so two observer calls mark that storing is done.
        TestSupport.waitFor(() -> updates.get() == 2);

        List<WeightData> untreated = untreated(store);
        assertEquals(2, untreated.size());
        assertEquals(61.5, untreated.get(0).getWeight(), 0.001);
        assertEquals(62, untreated.get(1).getWeight(), 0.001);

        // Both ways of marking are covered: one row by its database id and the other by the record
        // itself; after both, nothing is untreated.
        store.setWeightDataProcessedByIds(Collections.singletonList(untreated.get(0).getDbId()));
        store.setWeightDataProcessed(Collections.singletonList(untreated.get(1)));
        assertTrue(untreated(store).isEmpty());
    }

    /**
     * Turns the callback into a return value; done is set only after addAll, so the wait ends with
     * the list filled, and it is a one-element array because the lambda needs an effectively final
     * variable.
     */
    private static List<WeightData> untreated(WeightDataStore store) {
        final List<WeightData> result = new ArrayList<>();
        final boolean[] done = {false};
        store.getUntreatedWeightData(list -> {
            result.addAll(list);
            done[0] = true;
        });
        TestSupport.waitFor(() -> done[0]);
        return result;
    }

    /**
     * Builds a weighing for user 11, user number 1, on one fixed scale; only the time and weight
     * differ between calls.
     */
    private static WeightData weight(long time, double kg) {
        WeightData data = new WeightData();
        data.setDeviceId("S9000000000A");
        data.setUserId(11);
        data.setUserNo(1);
        data.setMeasurementTime(time);
        data.setWeight(kg);
        return data;
    }
}
