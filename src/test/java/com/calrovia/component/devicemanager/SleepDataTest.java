/*
 * Feeds two raw sleep records for user 8 into the device component and checks that the device
 * manager's start removes only the older one. The test first stores a login and sets the component
 * up the way the application would, then counts notifications from SleepDataManager. Both records
 * enter through the receiver's listener proxy, and storing happens off the test thread, so each
 * step is polled with TestSupport.waitFor. The single untreated row left at the end is read back
 * through a callback and compared field by field.
 */
package com.calrovia.component.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.calrovia.component.devicemanager.bean.datareceive.SleepingData;
import com.calrovia.component.devicemanager.data.DeviceDataReceiver;
import com.calrovia.component.devicemanager.data.sleep.SleepDataManager;
import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginData;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.foundation.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Raw sleep from a band: DeviceDataReceiver stores it through SleepDataManager (observers are told),
 * and the start of the device manager after login purges what was measured over seven days ago.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SleepDataTest {

    /**
     * Every count here is read for user 8, so the login, the loaded devices and each record built
     * by the helper carry that same id.
     */
    @Test
    public void rawSleepIsStoredAndOldSleepPurgedAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext gets this test's application before any component is set up with it.
        AppContext.init(app);
        TestSupport.storeLogin(8, "token-8");
        TestSupport.initLikeApplication(app, 8);
        final AtomicInteger updates = new AtomicInteger();
        // The observer only counts calls, so the first wait needs exactly two, one for each stored
        // record.
        SleepDataManager.getInstance().addSleepOriginDataUpdateObserver(updates::incrementAndGet);

        // Measurement times are in seconds, hence the division by 1000; the second record is 8 *
        // 24 * 3600 = 691200 s, eight days, old.
        long now = System.currentTimeMillis() / 1000;
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveSleepingData(sleep(now - 3600, "0a0b0c"));
        DeviceDataReceiver.getInstance().getListenerProxy().onReceiveSleepingData(sleep(now - 8 * 24 * 3600, "010203"));
        // Waiting on both the row count and the notifications means neither is still pending when
        // the purge starts.
        TestSupport.waitFor(() -> SleepDataManager.getInstance().getUntreatedSleepOriginDataCount(8) == 2 && updates.get() == 2);

        // Starting the manager is what runs the purge here: the eight-day-old record is past seven
        // days and goes, the hour-old one stays, so the count drops from 2 to 1.
        DeviceManager.getInstance().startDeviceManager();
        TestSupport.waitFor(() -> SleepDataManager.getInstance().getUntreatedSleepOriginDataCount(8) == 1);

        final List<SleepOriginData> left = new ArrayList<>();
        // Rows come back through a callback that may run later, so the list is filled by addAll
        // and then polled until it is not empty.
        SleepDataManager.getInstance().getUntreatedSleepOriginData(8, left::addAll);
        TestSupport.waitFor(() -> !left.isEmpty());
        // The survivor must be the hour-old record with its hex, its time and its unprocessed flag
        // unchanged.
        assertEquals("0a0b0c", left.get(0).getHexData());
        assertEquals(now - 3600, left.get(0).getMeasurementTime());
        assertFalse(left.get(0).isProcessed());
    }

    /**
     * Builds a record for user 8 on one fixed device; dataLen is the byte count of the hex at two
     * characters a byte, so "0a0b0c" gives 3.
     */
    private static SleepingData sleep(long measurementTime, String hex) {
        SleepingData data = new SleepingData();
        data.setUserId(8);
        data.setDeviceId("A6000000000A");
        data.setMeasurementTime(measurementTime);
        data.setHexData(hex);
        data.setDataLen(hex.length() / 2);
        data.setTimeOffset(300);
        return data;
    }
}
