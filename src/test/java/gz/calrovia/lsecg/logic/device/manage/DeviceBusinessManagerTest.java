/*
 * Drives the band's weather flow under Robolectric. setUp starts the test cloud, grants the
 * Bluetooth permissions, enables the adapter and LE support, and makes a simulated band advertise.
 * The test logs in, binds the band, publishes a two-day forecast and fixes the phone's location.
 * It then opens the device detail screen and drops the band's link so the reconnect starts a load.
 * A delegate on the DeviceBusinessManager singleton captures the WeatherData, which is checked
 * with the cached current-day weather and the setting written to the band. tearDown closes the
 * activity and stops the DeviceManager, and waits for the band to disconnect before shutting it
 * down.
 */
package gz.calrovia.lsecg.logic.device.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.amap.api.location.AMapLocation;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.bean.WeatherData;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.stub.device.FakeA6Band;

import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.device.DeviceMamboActivity;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.device.protocol.GetWeatherListCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The band's weather: when the band connects while its detail is open, the forecast for the
 * phone's city comes from the weather service, is cached for the home screen and is pushed to the
 * login user's band; a second load within 20 s sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceBusinessManagerTest {
    /**
     * The detail screen is opened with this address minus its colons as the deviceId extra, so the
     * screen and the bound band refer to the same device.
     */
    private static final String BAND_MAC = "C1:A6:00:00:00:21";
    private FakeA6Band band;
    /**
     * Stays null unless the test built the activity; tearDown only tears it down when set.
     */
    private ActivityController<DeviceMamboActivity> detail;

    @Before
    public void setUp() throws Exception {
        LogicTestCloud.start();
        Application app = RuntimeEnvironment.getApplication();
        // Without these runtime permissions, an enabled adapter and the LE feature, the BLE layer
        // cannot scan for or connect to the band.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        band = new FakeA6Band(BAND_MAC, "LS-A6");
        // Advertising makes the band discoverable, so bindBand can find and connect it.
        band.advertise();
    }

    @After
    public void tearDown() {
        if (detail != null) {
            // The lifecycle is run in Android's order, pause then stop then destroy, before the
            // DeviceManager is stopped.
            detail.pause().stop().destroy();
        }
        DeviceManager.getInstance().stopDeviceManager();
        // The band is shut down only after the link is gone, and settle runs last before the next
        // test.
        LogicTestCloud.waitFor(() -> !band.isConnected());
        band.shutdown();
        LogicTestCloud.settle();
    }

    @Test
    public void forecastIsCachedAndPushedToTheBandAndReloadWaits() throws Exception {
        // login gives the user id as a string; bindBand and the device store take it as a long.
        long userId = Long.parseLong(LogicTestCloud.login("weather-user").getUserId());
        bindBand(userId);
        // The forecast is on the server before any load can ask: day one is type 1 "Sunny" at
        // 22..30 degrees.
        publish("Guangzhou", 1, "Sunny");
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setCity("Guangzhou");
        // The location helper supplies the phone's city; the lat/lng match the coordinates publish
        // sends.
        LogicServices.getInstance().getLocationHelper().setAMapLocation(fix);

        DeviceBusinessManager manager = DeviceBusinessManager.getInstance();
        // As the end of the test shows, clearing the list lets a load through inside the 20 s
        // window; doing it here keeps the first load from being skipped.
        manager.cleanWeatherList();
        final AtomicReference<WeatherData> loaded = new AtomicReference<>();
        GetWeatherListCallback delegate = new GetWeatherListCallback() {
            @Override
            public void onGetWeatherListSuccess(WeatherData data) {
                loaded.set(data);
            }

            @Override
            public void onGetWeatherListFailed(String error, int reasonCode) {
                // A failed load is never expected, so it fails the test with its reason code and
                // message.
                throw new AssertionError(reasonCode + " " + error);
            }
        };
        manager.addGetWeatherListDelegate(delegate);
        // the band connects (again) while its detail is open: the forecast is loaded
        detail = Robolectric.buildActivity(DeviceMamboActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceMamboActivity.class)
                .putExtra("deviceId", BAND_MAC.replace(":", ""))).setup();
        // The band is already connected by bindBand before the screen opens, so the link is
        // dropped to force the reconnect that starts the load.
        band.dropConnection();
        LogicTestCloud.waitFor(() -> loaded.get() != null);
        // Two futures, one per published day; day one has type 1, with min 22 and max 30 as
        // temperature1 and temperature2.
        assertEquals(2, loaded.get().getWeatherFutures().size());
        assertEquals(1, loaded.get().getWeatherFutures().get(0).getWeatherState());
        assertEquals(22, loaded.get().getWeatherFutures().get(0).getTemperature1());
        assertEquals(30, loaded.get().getWeatherFutures().get(0).getTemperature2());
        // getCurrentDayWeather is static and reads the cached day, so it shows day one's typeName.
        assertEquals("Sunny", DeviceBusinessManager.getCurrentDayWeather().getWeatherName());
        // The band write is polled on its own; a non-null OID_WEATHER setting means the forecast
        // reached the band.
        LogicTestCloud.waitFor(() -> band.getSetting(DeviceConfigConverter.OID_WEATHER) != null);

        // the forecast changes on the server, but a load within 20 s sends nothing
        publish("Guangzhou", 4, "Rain");
        // Reset so a delegate call from the next load would show up.
        loaded.set(null);
        manager.startLoadWeatherList();
        // A skipped load raises no event, so the test waits a fixed second and then checks that
        // the cache still says Sunny, not Rain.
        long settled = System.currentTimeMillis() + 1000;
        LogicTestCloud.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("Sunny", DeviceBusinessManager.getCurrentDayWeather().getWeatherName());

        // Clearing the cache lets the next load through within 20 s, so the changed forecast
        // arrives.
        manager.cleanWeatherList();
        manager.startLoadWeatherList();
        LogicTestCloud.waitFor(() -> loaded.get() != null);
        assertEquals("Rain", DeviceBusinessManager.getCurrentDayWeather().getWeatherName());
        // The manager is a singleton, so the delegate is removed to keep it from firing in later
        // tests.
        manager.removeGetWeatherListDelegate(delegate);
    }

    private static void publish(String city, int type, String name) throws Exception {
        // Day one takes the given type and name at 22..30 degrees; day two is always type 2
        // "Cloudy" at 21..28.
        JSONArray days = new JSONArray()
                .put(new JSONObject().put("type", type).put("typeName", name).put("minTemperature", 22).put("maxTemperature", 30).put("aqi", 40))
                .put(new JSONObject().put("type", 2).put("typeName", "Cloudy").put("minTemperature", 21).put("maxTemperature", 28).put("aqi", 55));
        // The coordinates sent match the location the test gives the location helper.
        LogicTestCloud.operatorPost("/weather_service/publish", new JSONObject().put("city", city)
                .put("lat", "23.13").put("lng", "113.26").put("days", days));
    }

    /** Searches, pairs and connects the band for the user, as the bind screens do. */
    private static void bindBand(long userId) {
        // the user's measure devices, as CalroviaApplication loads them for the users it knows
        DeviceBatteryStore.loadDevices(Collections.singletonList(userId));
        Device bound = LogicTestCloud.bindBand(userId, null);
        // Binding is asynchronous; the test goes on only once the DeviceManager reports the band
        // connected.
        LogicTestCloud.waitFor(() -> DeviceManager.getInstance().getDeviceConnectState(bound.getId()) == DeviceConnectState.CONNECTED_SUCCESS);
        // A bound and connected band must also be marked active.
        assertTrue(bound.isActive());
    }
}
