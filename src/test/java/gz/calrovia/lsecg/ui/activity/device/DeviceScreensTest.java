package gz.calrovia.lsecg.ui.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.businesslogic.account.callback.AccountCallback;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.account.module.QQLoginInfo;
import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.foundation.AppContext;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.stub.cloud.CloudServer;
import com.calrovia.stub.device.FakeA6Band;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.activity.device.camera.CameraManager;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceConnectSearchActivity;
import gz.calrovia.lsecg.ui.activity.mine.QuitConfirmDialog;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.utils.DeviceBindHelper;

/**
 * The device screens against the A6 band stand-in and the cloud stand-in: bind by search, by a QR
 * picture the camera sees and by serial number (with the 4-device cap), the band's detail, a
 * setting written to the band and read back, and unbind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceScreensTest {

    private static final String BAND_MAC = "C1:A6:00:00:00:21";
    private static final String DEVICE_ID = "C1A600000021";

    private static CloudServer cloud;
    private static SSLSocketFactory previousFactory;
    private SettingBand band;
    private long userId;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start(0);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(CloudServer.keyStore());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        java.net.CookieHandler.setDefault(null);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        DomainConfig.domain = cloud.getDomain();
        DomainConfig.domainUrl = "https://" + cloud.getDomain();
        DomainConfig.customDomain = true;
        userId = login("qq-screens-" + System.nanoTime());
        // what the login screens do once a session is had
        UserManager.getInstance().setLoginSuccess(String.valueOf(userId), LSAccountManager.getInstance().getAccessToken());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        DeviceManager.init(app, "calrovia", "");
        DeviceBatteryStore.loadDevices(Collections.singletonList(userId));
        DeviceManager.getInstance().loadLocalSettings();
        LsBleManager.getInstance().initialize(app);
        useAppInstance(app);
        // no beep while scanning
        ((android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        band = new SettingBand(BAND_MAC, "LS-A6");
        band.setBattery(3900, 76, false);
        band.setFirmwareVersion("A6_1.0.1");
        band.advertise();
        DeviceManager.getInstance().startDeviceManager();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        System.clearProperty(CameraManager.PICTURE_PROPERTY);
        DeviceManager.getInstance().stopDeviceManager();
        waitFor(() -> !band.isConnected());
        band.shutdown();
    }

    @Test
    public void searchFindsTheBandAndBindsIt() {
        DeviceConnectSearchActivity search = start(DeviceConnectSearchActivity.class,
                DeviceConnectSearchActivity.createIntent(RuntimeEnvironment.getApplication(), LSESearchDeviceType.LSA6));
        TextView bottom = search.findViewById(R.id.tvBottom);
        // one band found and shown: the bottom button offers to bind it
        waitFor(() -> search.findViewById(R.id.llBottom).getVisibility() == View.VISIBLE);
        bottom.performClick();
        waitFor(() -> DeviceManager.getInstance().getDevice(DEVICE_ID) != null);
        waitFor(() -> getString(R.string.device_success).contentEquals(bottom.getText()));
        assertTrue(band.isBonded());
        assertEquals(DEVICE_ID, band.getDeviceId());
        assertEquals(1, DeviceBindHelper.countDevicesForUser(userId));
        // done: the band's detail screen opens
        bottom.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DeviceMamboActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DEVICE_ID, next.getStringExtra("deviceId"));
    }

    @Test
    public void qrPictureSeenByTheCameraFindsTheDevice() throws Exception {
        Device registered = pairThenUnbind();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        Bitmap qr = DeviceBindHelper.createQrCode(registered.getQrcode(), 300, 300);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CameraManager.PICTURE_PROPERTY, picture.getAbsolutePath());
        DeviceScanActivity scan = start(DeviceScanActivity.class, DeviceScanActivity.newIntent(RuntimeEnvironment.getApplication()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.capture_preview)).getHolder());
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());
        Device found = next.getParcelableExtra("DEVICE");
        assertEquals(DEVICE_ID, found.getId());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void serialNumberFindsTheDeviceUnlessFourAreBound() {
        Device registered = pairThenUnbind();
        DeviceInputSnActivity input = start(DeviceInputSnActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceInputSnActivity.class));
        ((EditText) input.findViewById(R.id.etDeviceSn)).setText(registered.getSn());
        input.findViewById(R.id.tvSnConfirm).performClick();
        waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DEVICE_ID, ((Device) next.getParcelableExtra("DEVICE")).getId());

        // with four devices bound the fifth is refused
        for (int i = 0; i < 4; i++) {
            storeBoundDevice("C1A6000001" + i + "0");
        }
        DeviceInputSnActivity again = start(DeviceInputSnActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceInputSnActivity.class));
        ((EditText) again.findViewById(R.id.etDeviceSn)).setText(registered.getSn());
        again.findViewById(R.id.tvSnConfirm).performClick();
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(again).peekNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void detailShowsTheBandAndUnbindRemovesIt() {
        pairAndConnect();
        DeviceMamboActivity detail = start(DeviceMamboActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMamboActivity.class).putExtra("deviceId", DEVICE_ID));
        TextView battery = detail.findViewById(R.id.devicePowerTV);
        waitFor(() -> "76%".contentEquals(battery.getText()));
        assertTrue(((TextView) detail.findViewById(R.id.deviceVersion)).getText().toString().contains("A6_1.0.1"));

        detail.findViewById(R.id.deviceDelete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        QuitConfirmDialog confirm = (QuitConfirmDialog) detail.getSupportFragmentManager().findFragmentByTag("");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DeviceManager.getInstance().getDevice(DEVICE_ID) == null || detail.isFinishing());
        waitFor(detail::isFinishing);
        assertEquals(0, DeviceBindHelper.countDevicesForUser(userId));
        assertFalse(band.isBonded());
    }

    @Test
    public void sedentaryRowIsWrittenToTheBandAndReadBack() {
        pairAndConnect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSitActivity.class).putExtra("deviceId", DEVICE_ID);
        DeviceSitActivity sit = start(DeviceSitActivity.class, intent);
        SlipButton sw = sit.findViewById(R.id.sbSettingSwitch);
        assertFalse(sw.isChecked());
        sw.performClick();
        waitFor(() -> band.settings.containsKey((int) DeviceConfigConverter.OID_SEDENTARY));
        assertEquals(1, band.settings.get((int) DeviceConfigConverter.OID_SEDENTARY)[0]);
        waitFor(() -> shadowOf(sit).getResultCode() == android.app.Activity.RESULT_OK);
        assertTrue(DeviceManager.getInstance().getSedentaryCfg(DEVICE_ID).isEnable());

        DeviceSitActivity reopened = start(DeviceSitActivity.class, intent);
        assertTrue(((SlipButton) reopened.findViewById(R.id.sbSettingSwitch)).isChecked());
        assertEquals(String.format(reopened.getString(R.string.device_sedentary), 60),
                ((TextView) reopened.findViewById(R.id.tvSettingValue)).getText().toString());
    }

    @Test
    public void messageReminderSwitchIsWrittenToTheBandAndReadBack() {
        pairAndConnect();
        Device device = DeviceManager.getInstance().getDevice(DEVICE_ID);
        DeviceNotificationActivity screen = start(DeviceNotificationActivity.class,
                DeviceNotificationActivity.buildIntent(RuntimeEnvironment.getApplication(), device));
        SlipButton sw = screen.findViewById(R.id.sbSettingSwitch);
        assertFalse(sw.isChecked());
        sw.performClick();
        waitFor(() -> band.settings.containsKey((int) DeviceConfigConverter.OID_REMINDER));
        waitFor(() -> shadowOf(screen).getResultCode() == android.app.Activity.RESULT_OK);
        assertTrue(DeviceManager.getInstance().isMsgReminderEnabled(DEVICE_ID, com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType.ALL));
        DeviceNotificationActivity reopened = start(DeviceNotificationActivity.class,
                DeviceNotificationActivity.buildIntent(RuntimeEnvironment.getApplication(), device));
        assertTrue(((SlipButton) reopened.findViewById(R.id.sbSettingSwitch)).isChecked());
    }

    // --- helpers

    /**
     * The app's Application type as the screens reach it (CalroviaApplication.getInstance()),
     * resting on the test's application; its start-up (services, login state) is not run.
     */
    private static void useAppInstance(Application base) {
        try {
            CalroviaApplication app = new CalroviaApplication();
            java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", android.content.Context.class);
            attach.setAccessible(true);
            attach.invoke(app, base);
            java.lang.reflect.Field context = AppContext.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Pairs the band through the device component and waits until it is received from. */
    private void pairAndConnect() {
        pair();
        DeviceManager manager = DeviceManager.getInstance();
        waitFor(() -> !band.isConnected() && LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.FREE);
        manager.restartDataReceive("bound");
        waitFor(() -> manager.getDeviceConnectState(DEVICE_ID) == DeviceConnectState.CONNECTED_SUCCESS);
    }

    private Device pair() {
        DeviceManager manager = DeviceManager.getInstance();
        AtomicReference<LSEDeviceInfo> found = new AtomicReference<>();
        manager.searchDevice(LSESearchDeviceType.LSA6, (info, rssi) -> found.compareAndSet(null, info));
        waitFor(() -> found.get() != null);
        manager.stopSearch();
        AtomicReference<Device> bound = new AtomicReference<>();
        manager.pairDevice(userId, found.get(), new BindResultCallback() {
            @Override
            public void onBindSuccess(Device device, List<DeviceUser> users) {
                bound.set(device);
            }

            @Override
            public void onBindFailed(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> bound.get() != null);
        return bound.get();
    }

    /** The band known to the server (paired once), but no longer bound to the user. */
    private Device pairThenUnbind() {
        Device device = pair();
        waitFor(() -> !band.isConnected() && LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.FREE);
        AtomicReference<Boolean> done = new AtomicReference<>();
        DeviceManager.getInstance().unbindDevice(userId, DEVICE_ID, new DeviceUserCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> done.get() != null);
        assertNotNull(device.getSn());
        return device;
    }

    private void storeBoundDevice(String id) {
        Device device = new Device();
        device.setId(id);
        device.setMac(id);
        device.setName("band " + id);
        device.setProductTypeCode("04");
        DeviceDbHelper.saveDevice(device);
        DeviceUser user = new DeviceUser();
        user.setId(id + "-" + userId);
        user.setDeviceId(id);
        user.setUserId(userId);
        DeviceDbHelper.saveDeviceUsers(Collections.singletonList(user));
    }

    private static long login(String openId) {
        QQLoginInfo qq = new QQLoginInfo();
        qq.setOpenId(openId);
        qq.setOpenAccessToken("qq-token");
        AtomicReference<AccountInfo> session = new AtomicReference<>();
        LSAccountManager.getInstance().requestQQlogin(qq, new AccountCallback() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                session.set(accountInfo);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                throw new AssertionError(errCode + " " + errMsg);
            }
        });
        waitFor(() -> session.get() != null);
        return Long.parseLong(session.get().getUserId());
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in time");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The band stand-in, also taking the device component's setting requests and keeping them. */
    static class SettingBand extends FakeA6Band {
        private static final UUID SERVICE = UUID.fromString("0000a600-0000-1000-8000-00805f9b34fb");
        private static final UUID POST_NOTIFY = UUID.fromString("0000a621-0000-1000-8000-00805f9b34fb");
        private static final UUID POST_WRITE = UUID.fromString("0000a624-0000-1000-8000-00805f9b34fb");

        final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();

        SettingBand(String mac, String name) {
            super(mac, name);
        }

        @Override
        protected void onWrite(UUID characteristic, byte[] v) {
            if (POST_WRITE.equals(characteristic) && v.length >= 5 && (v[0] & 0xF0) == 0x20 && (v[0] & 0x01) != 0
                    && v[2] >= DeviceConfigConverter.OID_REMINDER && v[2] <= DeviceConfigConverter.OID_WEATHER) {
                int len = (v[3] & 0xFF) | ((v[4] & 0xFF) << 8);
                if (len <= v.length - 5) {
                    byte[] content = new byte[len];
                    System.arraycopy(v, 5, content, 0, len);
                    settings.put((int) v[2], content);
                    notifyApp(SERVICE, POST_NOTIFY, new byte[]{0x30, v[1], v[2], 1, 0, 0});
                    return;
                }
            }
            super.onWrite(characteristic, v);
        }
    }
}
