/*
 * Runs DeviceManager's band workflow against a FakeA6Band and a CloudServer that is started once
 * for the whole class. Class setup makes HttpsURLConnection trust the server's key store and
 * restores the previous factory at the end. Each test logs in a new third-party user, points
 * DomainConfig at the server, initializes the app like the application class does and makes the
 * band advertise. Every asynchronous callback writes into an atomic holder or an array that
 * TestSupport.waitFor polls, so the steps run strictly one after another. tearDown stops the
 * manager and waits for the band to disconnect before shutting it down.
 */
package com.calrovia.component.devicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.calrovia.ble.RequestParsedCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.business.sync.DeviceSendCentre;
import com.calrovia.businesslogic.account.callback.AccountCallback;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.account.module.QQLoginInfo;
import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;
import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.callback.FirmwareCallback;
import com.calrovia.component.devicemanager.callback.HistoryDevicesCallback;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.foundation.AppContext;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.stub.cloud.CloudServer;
import com.calrovia.stub.device.FakeA6Band;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The band jobs of DeviceManager against the A6 band stand-in and the cloud stand-in: search, pair
 * and bind (the device stored and known to the server), a setting written to the band and kept,
 * the battery read, the band's data handed to the data listener, unbind and the history of bound
 * devices; and the checks a setting runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceBandTest {

    private static final String BAND_MAC = "C1:A6:00:00:00:07";
    /**
     * The MAC without its colons. Pairing is expected to give the band this id, which the test
     * asserts both in the manager and on the band.
     */
    private static final String DEVICE_ID = "C1A600000007";

    /**
     * Static because a single server serves every test in the class, from startCloud to stopCloud.
     */
    private static CloudServer cloud;
    /**
     * The default factory that was in place before startCloud; stopCloud puts it back so other
     * test classes get the usual TLS behaviour.
     */
    private static SSLSocketFactory previousFactory;
    private FakeA6Band band;
    private long userId;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start(0);
        // The trust managers come from the server's own key store, so the TLS handshake with the
        // local server succeeds.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(CloudServer.keyStore());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This replaces the process-wide default for every HttpsURLConnection, including those the
        // app code opens.
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        // Removes any process-wide cookie handler, so cookies from these sessions are not carried
        // into later classes.
        java.net.CookieHandler.setDefault(null);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Permissions, an enabled adapter and the BLE feature are all set, so none of the setting
        // checks fails before a band is reached.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // what CalroviaApplication.changeDomain does with the stored CONFIG_DOMAIN setting
        DomainConfig.domain = cloud.getDomain();
        DomainConfig.domainUrl = "https://" + cloud.getDomain();
        DomainConfig.customDomain = true;
        // System.nanoTime makes the open id unique, so each test gets a new user with no bound
        // devices.
        userId = login("qq-band-" + System.nanoTime());
        // Runs after the login, so this initialization gets the new user's id.
        TestSupport.initLikeApplication(app, userId);
        band = new FakeA6Band(BAND_MAC, "LS-A6");
        // 76 is the level the battery query later reports for this band.
        band.setBattery(3900, 76, false);
        // The band must advertise before searchDevice, or the search never reports it.
        band.advertise();
    }

    @After
    public void tearDown() {
        // The manager is stopped first, and the band is shut down only after it reports being
        // disconnected.
        DeviceManager.getInstance().stopDeviceManager();
        TestSupport.waitFor(() -> !band.isConnected());
        band.shutdown();
        gz.calrovia.lsecg.logic.LogicTestCloud.settle();
    }

    @Test
    public void bandIsPairedSetReadReceivedAndUnbound() {
        final DeviceManager manager = DeviceManager.getInstance();
        manager.startDeviceManager();

        // search and pair: the server gives the band its id, the bind is stored
        final AtomicReference<LSEDeviceInfo> found = new AtomicReference<>();
        // compareAndSet keeps only the first result; later scan results for the same band are
        // ignored.
        manager.searchDevice(LSESearchDeviceType.LSA6, (info, rssi) -> found.compareAndSet(null, info));
        TestSupport.waitFor(() -> found.get() != null);
        assertEquals(BAND_MAC, found.get().getMacAddress());
        final AtomicReference<Device> bound = new AtomicReference<>();
        // bound is filled through the callback made by boundInto once pairing and binding on the
        // server have finished.
        manager.pairDevice(userId, found.get(), gz.calrovia.lsecg.logic.LogicTestCloud.boundInto(bound));
        TestSupport.waitFor(() -> bound.get() != null);
        assertEquals(DEVICE_ID, bound.get().getId());
        assertEquals(DEVICE_ID, band.getDeviceId());
        assertTrue(band.isBonded());
        Device stored = manager.getDevice(DEVICE_ID);
        assertEquals(SaleType.LSA6, stored.getSaleType());
        // The binding leaves exactly one device user, and the band becomes the user's active
        // device.
        assertEquals(1, manager.getDeviceUsers(DEVICE_ID).size());
        assertEquals(DEVICE_ID, manager.getActiveDevice(userId).getId());

        // the bound band joins data receive
        TestSupport.waitFor(() -> manager.getDeviceConnectState(DEVICE_ID) == DeviceConnectState.CONNECTED_SUCCESS);

        // a setting goes to the band and is kept
        SedentaryCfg sedentary = new SedentaryCfg();
        sedentary.setEnable(true);
        sedentary.setSedentaryTime(3600);
        sedentary.setStartHour(9);
        sedentary.setEndHour(18);
        sedentary.setWeeks("1111100");
        // -1 means no answer yet, 0 means success, and any other value is the failure code.
        final AtomicInteger setResult = new AtomicInteger(-1);
        manager.setSedentary(DEVICE_ID, sedentary, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                setResult.set(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                setResult.set(code);
            }
        });
        TestSupport.waitFor(() -> setResult.get() != -1);
        assertEquals(0, setResult.get());
        // The expected bytes include the enable flag 1, the hours 9 and 18, the value 60 for 3600
        // seconds counted in minutes, and 0x1F, which has five bits set for the five 1s in
        // "1111100".
        assertArrayEquals(new byte[]{1, 9, 0, 18, 0, 60, 0, 0x1F}, band.getSetting(43));
        // The setting is also kept locally, so reading it back needs no band round trip.
        assertEquals(3600, manager.getSedentary(DEVICE_ID).getSedentaryTime());

        // the changed setting is sent to the server, which takes it
        TestSupport.waitFor(() -> DeviceDbHelper.getUnsyncedDeviceSettings().isEmpty());

        // battery
        final int[] battery = {Integer.MIN_VALUE, 0};
        // The callback receives (status, level). Integer.MIN_VALUE marks "not answered", because a
        // real level can be 0 or -1.
        manager.queryBatteryVoltage(DEVICE_ID, (status, level) -> {
            battery[1] = status;
            battery[0] = level;
        });
        TestSupport.waitFor(() -> battery[0] != Integer.MIN_VALUE);
        assertEquals(76, battery[0]);
        assertEquals(0, battery[1]);

        // the band's stored ECG reaches the data listener
        final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
        // The recording listener stores each call as an array whose first element is the method
        // name, followed by the arguments.
        manager.addDataListener(TestSupport.recordingListener(calls));
        // 72 is the heart rate the summary is expected to carry.
        band.addEcgRecord(new FakeA6Band.EcgRecord(1700000000L, 72, 45, 33, 250, Arrays.asList(1, 2, 3, 4)));
        LsDeviceInfo info = DeviceIdHelper.getLsDeviceInfo(DEVICE_ID);
        // The ECG is requested directly; onSuccess does nothing because the data is checked
        // through the data listener instead.
        DeviceSendCentre.getInstance().getEcg(info, new RequestParsedCallback<Object>() {
            @Override
            public void onSuccess(Object result, LsDeviceInfo deviceInfo) {
            }

            @Override
            public void onFail(int errorCode) {
                throw new AssertionError("ecg request failed " + errorCode);
            }
        });
        // The summary arrives first, then the waveform data, so at least two calls are needed.
        TestSupport.waitFor(() -> calls.size() >= 2);
        assertEquals("onReceiveWatchSummaryEcg", calls.get(0)[0]);
        assertEquals(72, ((PedometerEcgSummaryData) calls.get(0)[1]).getHeart());
        assertEquals("onReceiveWatchEcg", calls.get(1)[0]);

        // unbind: the server lets go, the device is gone here, the history keeps it
        final AtomicInteger unbound = new AtomicInteger(-1);
        // 0 marks success and any other value is the failure code; the device is removed locally
        // only after the server accepts.
        manager.unbindDevice(userId, DEVICE_ID, new DeviceUserCallback() {
            @Override
            public void onSuccess() {
                unbound.set(0);
            }

            @Override
            public void onFailed(int code, String msg) {
                unbound.set(code);
            }
        });
        TestSupport.waitFor(() -> unbound.get() != -1);
        assertEquals(0, unbound.get());
        assertNull(manager.getDevice(DEVICE_ID));
        assertTrue(manager.getAllDevices(userId).isEmpty());

        final AtomicReference<List<Device>> history = new AtomicReference<>();
        manager.getHistoryDevices(userId, new HistoryDevicesCallback() {
            @Override
            public void onSuccess(List<Device> devices) {
                history.set(devices);
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        TestSupport.waitFor(() -> history.get() != null);
        assertEquals(1, history.get().size());
        assertEquals(DEVICE_ID, history.get().get(0).getId());
        // The history still lists the unbound band, now marked inactive.
        assertFalse(history.get().get(0).isActive());
    }

    @Test
    public void bindingIsRefusedForBadOrUnknownCodes() {
        final DeviceManager manager = DeviceManager.getInstance();
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        BindResultCallback callback = new BindResultCallback() {
            @Override
            public void onBindSuccess(Device device, List<DeviceUser> users) {
                codes.add(0);
            }

            @Override
            public void onBindFailed(int code, String msg) {
                codes.add(code);
            }
        };
        // A string that is not a code gets 400, and a well-formed id the server does not know gets
        // 10013. The assertion expects the answers in the order of the calls.
        manager.bindDevice(userId, "not-a-code", callback);
        manager.bindDevice(userId, "FFFFFFFFFFFF", callback);
        TestSupport.waitFor(() -> codes.size() == 2);
        assertEquals(Arrays.asList(400, 10013), codes);
        assertTrue(manager.getAllDevices(userId).isEmpty());

        // This device is not stored locally, so the firmware check fails with 101 before asking
        // the server.
        assertEquals(101, firmwareCheck("FFFFFFFFFFFF"));
    }

    @Test
    public void firmwareCheckOfADeviceTheServerDoesNotKnowReportsItsAnswer() {
        Device device = new Device();
        device.setId("EEEEEEEEEEEE");
        // Storing the device gets past the local check, so the server's answer, 10013, comes
        // through instead of 101.
        DeviceDbHelper.saveDevice(device);
        assertEquals(10013, firmwareCheck("EEEEEEEEEEEE"));
    }

    /** Checks a device's firmware and returns the failure code (1 for an offered firmware). */
    private static int firmwareCheck(String mac) {
        // 0 marks "no answer yet", so a failure code of 0 would make waitFor time out.
        final AtomicInteger firmware = new AtomicInteger();
        DeviceManager.getInstance().checkFirmwareUpdate(mac, new FirmwareCallback() {
            @Override
            public void onSuccess(FirmwareInfo info) {
                firmware.set(1);
            }

            @Override
            public void onFailed(int code, String msg) {
                firmware.set(code);
            }
        });
        TestSupport.waitFor(() -> firmware.get() != 0);
        return firmware.get();
    }

    /** Logs in through the server (QQ) and returns the user id. */
    private static long login(String openId) {
        QQLoginInfo qq = new QQLoginInfo();
        qq.setOpenId(openId);
        // signIn supplies the open access token for this open id, which the server checks during
        // the third-party login.
        qq.setOpenAccessToken(Tencent.signIn(openId));
        final AtomicReference<AccountInfo> session = new AtomicReference<>();
        LSAccountManager.getInstance().requestQQlogin(qq, new AccountCallback() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                session.set(accountInfo);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // A failed login throws on the callback's thread; the test then fails when waitFor
                // runs out of time.
                throw new AssertionError(errCode + " " + errMsg);
            }
        });
        TestSupport.waitFor(() -> session.get() != null);
        // The user id arrives as a string; a non-numeric value would throw NumberFormatException
        // here.
        return Long.parseLong(session.get().getUserId());
    }
}
