/*
 * Two tests of phone step counting for user 7. The first stores a pending step record, adds a
 * recording data listener and starts the step counter. It then runs the DeviceService that
 * DeviceManager asked for, feeds three step-counter totals, and checks the counted steps, the
 * delivery of the stored record and the baseline reset on shutdown. The second seeds yesterday's
 * MobileStep with no listener set, feeds one reading and checks that yesterday's counted steps are
 * kept as a StepData dated at that day's start. It then checks that sendStoredData hands stored
 * data to the listener passed to it.
 */
package com.calrovia.component.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.calrovia.component.devicemanager.bean.datareceive.WalkingData;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.MobileStep;
import com.calrovia.component.devicemanager.database.entity.StepData;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.DeviceService;
import com.calrovia.component.devicemanager.manager.StepCounterManager;
import com.calrovia.component.devicemanager.receiver.ShutdownReceiver;
import com.calrovia.component.devicemanager.util.DateUtils2;
import com.calrovia.foundation.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Phone step counting: DeviceManager switches it on, DeviceService registers the step sensor,
 * StepCounterManager turns the sensor totals into steps and hands stored steps to the data
 * listener; the shutdown broadcast resets the baseline, since the sensor counts from 0 after a
 * reboot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneStepTest {

    @Test
    public void sensorTotalsAreCountedAndDeliveredAndShutdownResetsBaseline() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        TestSupport.storeLogin(7, "token-7");
        TestSupport.initLikeApplication(app, 7);
        // Without the step-counter feature the service would have no sensor to register.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensorManager = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The sensor is added to the shadow manager so the service can find and register it.
        shadowOf(sensorManager).addSensor(sensor);
        // steps stored before the app was stopped, not yet handed on
        DeviceDbHelper.saveStepData(StepData.newInstance(7, 300, 210, 12.5));

        final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
        DeviceManager.getInstance().addDataListener(TestSupport.recordingListener(calls));
        DeviceManager.getInstance().startStepCounter();

        // startStepCounter only asks for the service to start; the test takes the recorded intent
        // and runs the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DeviceService.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand runs the service lifecycle in which it registers
        // StepCounterManager as the sensor listener.
        Robolectric.buildService(DeviceService.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf(sensorManager).hasListener(StepCounterManager.getInstance(), sensor));

        // The totals are 1000, 1005 and 1012. 1000 is the baseline, 1005 is the first reading in
        // this process and moves the baseline, and 1012 - 1005 = 7 steps are counted.
        for (int total : new int[]{1000, 1005, 1012}) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{total}).build(), sensor);
        }
        // the first reading is the baseline, the first one of this process moves it: 7 steps counted
        TestSupport.waitFor(() -> StepCounterManager.getInstance().getCurrentStep().getCacheStep() == 7);
        TestSupport.waitFor(() -> calls.size() == 1);
        assertEquals("onReceiveWalkingDataFromMobile", calls.get(0)[0]);
        WalkingData delivered = (WalkingData) calls.get(0)[1];
        // What is delivered is the stored 300-step record, not the 7 sensor steps.
        assertEquals(300, delivered.getStep());
        assertEquals(7, delivered.getUserId());
        // Once handed on, the stored record is removed from the database.
        assertTrue(DeviceDbHelper.getStepDatas(7).isEmpty());

        // The receiver is called directly with ACTION_SHUTDOWN, and it sets the stored total back
        // to 0 so the count after a reboot starts from 0.
        new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        TestSupport.waitFor(() -> DeviceDbHelper.getLastStep().getTotalStep() == 0);
    }

    @Test
    public void stepsOfThePreviousDayAreKeptWhenNoListenerTakesThem() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        TestSupport.storeLogin(7, "token-7");
        TestSupport.initLikeApplication(app, 7);
        StepCounterManager counter = StepCounterManager.getInstance();
        // With no listener set, steps from the previous day have nowhere to go and must be stored.
        counter.setDataReceiveListener(null);
        // yesterday's last reading: 50 steps counted and not yet handed on
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // The last state is a baseline of 1000 with 50 counted steps, all dated yesterday.
        MobileStep step = counter.getCurrentStep();
        step.setFirstData(false);
        step.setTotalStep(1000);
        step.setCacheStep(50);
        step.setUpdateTime(yesterday);
        DeviceDbHelper.saveMobileStep(step);

        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // A reading of 1010 on a new day moves yesterday's 50 cached steps into a StepData.
        counter.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{1010}).build());
        TestSupport.waitFor(() -> !DeviceDbHelper.getStepDatas(7).isEmpty());
        List<StepData> kept = DeviceDbHelper.getStepDatas(7);
        // The kept record is deleted so the next step starts with only the 300-step record stored.
        DeviceDbHelper.deleteStepDatas(kept);
        assertEquals(50, kept.get(0).getStep());
        // The measure time is in seconds: the start of yesterday in milliseconds, divided by 1000.
        assertEquals(DateUtils2.getDayStartTime(yesterday) / 1000, kept.get(0).getMeasureTime());

        // stored steps sent while no listener is set reach the listener they are sent to
        DeviceDbHelper.saveStepData(StepData.newInstance(7, 300, 210, 12.5));
        final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
        // sendStoredData hands the record to the listener given here, even though the counter's
        // own listener is null.
        counter.sendStoredData(TestSupport.recordingListener(calls));
        TestSupport.waitFor(() -> calls.size() == 1);
        assertEquals(300, ((WalkingData) calls.get(0)[1]).getStep());
    }
}
