/*
 * Drives the device screens end to end under Robolectric, against fake Bluetooth devices and a
 * shared cloud. setUp logs a fresh account in, starts the device and Bluetooth managers, makes the
 * A6 band advertise and starts the device manager. Each test then opens screens through start()
 * and polls with waitFor() until asynchronous work shows up. Results are read from screen text,
 * started intents, the device database and the band's stored settings, firmware and log. tearDown
 * destroys every screen that start() opened, then stops the manager and waits for the band to
 * disconnect before it is shut down.
 */
package gz.calrovia.lsecg.ui.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ProgressBar;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.tools.HexUtil;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.net.BindResponseCallback;
import com.calrovia.component.devicemanager.net.DeviceIdCallback;
import com.calrovia.component.devicemanager.net.DeviceNetManager;
import com.calrovia.component.devicemanager.net.PairResponseCallback;
import com.calrovia.component.devicemanager.net.bean.BindRespondData;
import gz.calrovia.lsecg.ui.activity.device.ota.ShowDeviceUpdateInfoActivity;
import gz.calrovia.lsecg.ui.activity.device.ota.StartUpdateActivity;
import java.util.Arrays;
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
import com.calrovia.businesslogic.account.callback.AccountCallback;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.account.module.QQLoginInfo;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.foundation.AppContext;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.stub.camera.ShadowPictureCamera;
import com.calrovia.stub.device.FakeA6Band;
import com.calrovia.stub.device.FakeWechatScale;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceConnectMenuActivity;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceConnectSearchActivity;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceTypeListActivity;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceVenderInfoActivity;
import gz.calrovia.lsecg.ui.activity.mine.QuitConfirmDialog;
import gz.calrovia.lsecg.ui.adapter.DeviceObviousAdapter;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.ObjectStore;

/**
 * The device screens against the A6 band stand-in and the cloud stand-in: bind by a QR picture the
 * camera sees and by serial number (with the 4-device cap; bind by search starts from the Mine tab,
 * see MineScreensTest), the band's detail, a setting written to the band and read back, and unbind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceScreensTest {

    /**
     * The band's MAC; the device id the tests expect for it, DEVICE_ID, is the same twelve hex
     * digits without colons.
     */
    private static final String BAND_MAC = "C1:A6:00:00:00:21";
    private static final String DEVICE_ID = "C1A600000021";

    /**
     * The fake band made and advertised in setUp, and shut down in tearDown.
     */
    private FakeA6Band band;
    private String openId;
    private long userId;
    /**
     * Every controller opened through start(), kept so tearDown can take each of them through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the shared stand-in, so a session another test left is still known there
        LogicTestCloud.start();
        // The order below is needed because later calls rest on earlier ones. The permissions, the
        // enabled adapter and the BLE feature are set before LsBleManager.initialize. The account
        // is logged in before its user id is given to DeviceBatteryStore. The band advertises
        // before startDeviceManager.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // A new open id on each run, from System.nanoTime, gives each test its own account on the
        // shared cloud, so devices bound by one test are not bound to the next test's user.
        openId = "qq-screens-" + System.nanoTime();
        userId = login(openId);
        // what the login screens do once a session is had
        UserManager.getInstance().setLoginSuccess(String.valueOf(userId), LSAccountManager.getInstance().getAccessToken());
        // Every media source reports a 200 ms duration and no preparation delay, so a sound the
        // screens play can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        DeviceManager.init(app, "calrovia", "");
        DeviceBatteryStore.loadDevices(Collections.singletonList(userId));
        DeviceManager.getInstance().loadLocalSettings();
        LsBleManager.getInstance().initialize(app);
        // Swaps in the app's own Application type, built by useAppInstance; this runs after
        // AppContext.init(app).
        useAppInstance(app);
        // no beep while scanning
        ((android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        band = new FakeA6Band(BAND_MAC, "LS-A6");
        // The second argument is the percentage the detail screen shows, as "76%" in
        // detailShowsTheBandAndUnbindRemovesIt; aBandLowOnBatteryRefusesTheFirmware lowers it to
        // 10.
        band.setBattery(3900, 76, false);
        band.setFirmwareVersion("A6_1.0.1");
        band.advertise();
        DeviceManager.getInstance().startDeviceManager();
    }

    @After
    public void tearDown() {
        // Screens are torn down before the manager stops, so none of them is still waiting on the
        // device manager when it goes.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        // Cleared so the camera of a later test does not go on seeing the QR picture that
        // qrPictureSeenByTheCameraFindsTheDevice set.
        System.clearProperty(ShadowPictureCamera.PICTURE_PROPERTY);
        DeviceManager.getInstance().stopDeviceManager();
        // The band is shut down only once it has disconnected.
        waitFor(() -> !band.isConnected());
        band.shutdown();
        LogicTestCloud.settle();
    }

    @Test
    public void qrPictureSeenByTheCameraFindsTheDevice() throws Exception {
        // The band has to be known to the server but not bound, so that scanning its code offers
        // it for connection instead of treating it as already bound.
        Device registered = pairThenUnbind();
        File picture = qrPicture(registered.getQrcode());
        System.setProperty(ShadowPictureCamera.PICTURE_PROPERTY, picture.getAbsolutePath());
        DeviceScanActivity scan = start(DeviceScanActivity.class, DeviceScanActivity.newIntent(RuntimeEnvironment.getApplication()));
        // The surface callbacks are called by hand because Robolectric does not create the preview
        // surface by itself; the scan only starts once surfaceCreated has been called.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the window makes the preview's surface
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) scan.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // Decoding runs in the background, so the test polls until the scan screen starts the next
        // activity.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());
        Device found = next.getParcelableExtra("DEVICE");
        assertEquals(DEVICE_ID, found.getId());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void albumPictureOfAScaleCodeOpensItsBindResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the app's start does
        gz.calrovia.lsecg.utils.ImageUtil.init(app);
        // The bind-result screen is reached through the jump actions this sets up, which the test
        // application does not run on its own.
        gz.calrovia.lsecg.application.StartupInitializer.initJumpAction(app);
        String scaleId = registerScale("C1:5C:00:00:00:41");
        File picture = qrPicture(scaleId);
        DeviceScanActivity scan = start(DeviceScanActivity.class, DeviceScanActivity.newIntent(app));
        // the header's album button
        scan.findViewById(R.id.layout_right).performClick();
        Intent picker = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers the document picker with a file URI for the generated QR picture, just as the
        // user would pick it from the album.
        shadowOf(scan).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceBindSuccessActivity.class.getName(), next.getComponent().getClassName());
        // the bind-result screen binds the scale it was given
        DeviceBindSuccessActivity result = start(DeviceBindSuccessActivity.class, next);
        TextView bindResult = result.findViewById(R.id.tvBindSuccess);
        waitFor(() -> getString(R.string.device_success).contentEquals(bindResult.getText()));
        assertEquals(View.VISIBLE, bindResult.getVisibility());
        assertNotNull(DeviceManager.getInstance().getDevice(scaleId));
    }

    @Test
    public void serialNumberFindsTheDeviceUnlessFourAreBound() {
        // The serial number comes from the device the server paired once; pairThenUnbind asserts
        // that it is not null.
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
            // Writes four devices into the local database, all bound to this user, with ids
            // C1A600000100, C1A600000110, C1A600000120 and C1A600000130.
            storeBoundDevice("C1A6000001" + i + "0");
        }
        DeviceInputSnActivity again = start(DeviceInputSnActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceInputSnActivity.class));
        ((EditText) again.findViewById(R.id.etDeviceSn)).setText(registered.getSn());
        again.findViewById(R.id.tvSnConfirm).performClick();
        // Nothing is expected to happen here, so the test simply lets 3 s pass while waitFor keeps
        // the looper turning. This stays well inside waitFor's 20 s limit, and then it checks that
        // no screen was started.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(again).peekNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void screenContentAndSportItemScreensListTheWatchsItems() {
        String id = "C1A600000130";
        storeBoundDevice(id);
        Device watch = DeviceDbHelper.getDevice(id);
        // The sale type is changed and saved again, after storeBoundDevice, because the lists the
        // screens show depend on it.
        watch.setSaleType(com.calrovia.component.devicemanager.constant.SaleType.Mambo3);
        DeviceDbHelper.saveDevice(watch);
        // what the watch last accepted
        storeSetting(id, "ScreenContentCfg", "{\"content\":[{\"type\":1,\"state\":true},{\"type\":4,\"state\":false}]}");
        // The stored settings give the screens what they list. Their ids come from storeSetting as
        // the device id followed by the class name, for example C1A600000130LSSportItemsCfg.
        storeSetting(id, "LSSportItemsCfg", "{\"items\":[0,1,12]}");
        Application app = RuntimeEnvironment.getApplication();
        android.widget.ListView contents = start(DeviceScreenContentActivity.class,
                new Intent(app, DeviceScreenContentActivity.class).putExtra("deviceId", id)).findViewById(R.id.listScreenContent);
        // steps and heart rate, the 12-minute run every Mambo3 shows, and the tips below them
        assertEquals(4, contents.getAdapter().getCount());
        assertEquals(getString(R.string.device_screen_content_step),
                ((TextView) contents.getAdapter().getView(0, null, contents).findViewById(R.id.tvcontent)).getText().toString());
        assertEquals(getString(R.string.device_screencontent_tips), ((TextView) contents.getAdapter().getView(3, null, contents)).getText().toString());
        android.widget.ListView sports = start(DeviceSportItemActivity.class,
                new Intent(app, DeviceSportItemActivity.class).putExtra("deviceId", id)).findViewById(R.id.listSport);
        // running and walking (type 12 is not listed), and the tips
        assertEquals(3, sports.getAdapter().getCount());
        assertEquals(getString(R.string.device_sport_item_prompt), ((TextView) sports.getAdapter().getView(2, null, sports)).getText().toString());
    }

    @Test
    public void detailShowsTheBandAndUnbindRemovesIt() {
        // pairAndConnect returns only once the band reports CONNECTED_SUCCESS, so the battery and
        // version the detail shows are read from the connected band.
        pairAndConnect();
        DeviceMamboActivity detail = start(DeviceMamboActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMamboActivity.class).putExtra("deviceId", DEVICE_ID));
        TextView battery = detail.findViewById(R.id.devicePowerTV);
        waitFor(() -> "76%".contentEquals(battery.getText()));
        assertTrue(((TextView) detail.findViewById(R.id.deviceVersion)).getText().toString().contains("A6_1.0.1"));

        // Deleting opens a confirmation dialog fragment; the looper is idled so the fragment is
        // added before it is looked up.
        detail.findViewById(R.id.deviceDelete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        QuitConfirmDialog confirm = (QuitConfirmDialog) detail.getSupportFragmentManager().findFragmentByTag("");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DeviceManager.getInstance().getDevice(DEVICE_ID) == null || detail.isFinishing());
        waitFor(detail::isFinishing);
        // After the unbind the user has no devices left in the database, and the band no longer
        // holds its bond.
        assertEquals(0, DeviceBindHelper.countDevicesForUser(userId));
        assertFalse(band.isBonded());
    }

    @Test
    public void detailOffersNoUpgradeToAnOlderServerFirmware() {
        // the server's newest is A6_1.0.2: older than the band's, though it sorts after it as text
        Device device = pair();
        // The version stored on the device is set higher than the server's newest. The cached
        // object kept under the device id is removed so that the detail must fetch the server's
        // answer again.
        device.setSoftwareVersion("A6_1.0.10");
        DeviceDbHelper.saveDevice(device);
        Application app = RuntimeEnvironment.getApplication();
        ObjectStore.deleteObject(app, DEVICE_ID);
        DeviceMamboActivity detail = start(DeviceMamboActivity.class,
                new Intent(app, DeviceMamboActivity.class).putExtra("deviceId", DEVICE_ID));
        // The detail stores the server's result under the device id, so it reappearing means the
        // check has run. The looper is then idled so the visibility is updated from it.
        waitFor(() -> ObjectStore.loadObject(app, DEVICE_ID) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.deviceUpgradeNew).getVisibility());
    }

    @Test
    public void sedentaryRowIsWrittenToTheBandAndReadBack() {
        pairAndConnect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSitActivity.class).putExtra("deviceId", DEVICE_ID);
        DeviceSitActivity sit = start(DeviceSitActivity.class, intent);
        SlipButton sw = sit.findViewById(R.id.sbSettingSwitch);
        assertFalse(sw.isChecked());
        // The switch starts off. Tapping it should write the sedentary setting to the band, with a
        // first byte of 1, and then set RESULT_OK on the screen.
        sw.performClick();
        waitFor(() -> band.getSetting(DeviceConfigConverter.OID_SEDENTARY) != null);
        assertEquals(1, band.getSetting(DeviceConfigConverter.OID_SEDENTARY)[0]);
        waitFor(() -> shadowOf(sit).getResultCode() == android.app.Activity.RESULT_OK);
        assertTrue(DeviceManager.getInstance().getSedentaryCfg(DEVICE_ID).isEnable());

        // A second screen is opened with the same intent, to check that the stored setting is read
        // back. That covers the switch state and the value line, which is formatted with 60.
        DeviceSitActivity reopened = start(DeviceSitActivity.class, intent);
        assertTrue(((SlipButton) reopened.findViewById(R.id.sbSettingSwitch)).isChecked());
        assertEquals(String.format(reopened.getString(R.string.device_sedentary), 60),
                ((TextView) reopened.findViewById(R.id.tvSettingValue)).getText().toString());
    }

    /** The time-format row as the detail builds it for bands with settings (the A6 detail lists none). */
    @Test
    public void timeFormatSwitchSetsTheBandsHourSystem() {
        pairAndConnect();
        DeviceMamboActivity detail = start(DeviceMamboActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMamboActivity.class).putExtra("deviceId", DEVICE_ID));
        // The row is built by hand on an adapter tied to the detail, since the A6 detail lists no
        // such rows. It starts checked when the manager's time format is 0.
        DeviceObviousAdapter adapter = new DeviceObviousAdapter(detail);
        adapter.setDevice(DeviceManager.getInstance().getDevice(DEVICE_ID));
        DeviceObviousAdapter.Item row = new DeviceObviousAdapter.Item(16);
        row.setChecked(DeviceManager.getInstance().getTimeFormat(DEVICE_ID) == 0);
        adapter.setItems(Collections.singletonList(row));
        SlipButton sw = adapter.getView(0, null, null).findViewById(R.id.deviceSliip);
        assertTrue(sw.isChecked());
        // 24-hour switched off: the band shows 12-hour time
        sw.performClick();
        waitFor(() -> band.getSetting(LsBleManager.OID_TIME_FORMAT) != null);
        assertEquals(1, band.getSetting(LsBleManager.OID_TIME_FORMAT)[0]);
        assertNull(band.getSetting(DeviceConfigConverter.OID_HEART_RATE_MODE));
        waitFor(() -> DeviceManager.getInstance().getTimeFormat(DEVICE_ID) == 1);
        // the switch's callback: what the user is told
        waitFor(() -> getString(R.string.device_setting_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messageReminderSwitchIsWrittenToTheBandAndReadBack() {
        pairAndConnect();
        Device device = DeviceManager.getInstance().getDevice(DEVICE_ID);
        DeviceNotificationActivity screen = start(DeviceNotificationActivity.class,
                DeviceNotificationActivity.buildIntent(RuntimeEnvironment.getApplication(), device));
        SlipButton sw = screen.findViewById(R.id.sbSettingSwitch);
        assertFalse(sw.isChecked());
        // Turning the switch on writes the reminder setting to the band and sets RESULT_OK. The
        // manager then reports reminders of every type as enabled, and a reopened screen shows the
        // switch on.
        sw.performClick();
        waitFor(() -> band.getSetting(DeviceConfigConverter.OID_REMINDER) != null);
        waitFor(() -> shadowOf(screen).getResultCode() == android.app.Activity.RESULT_OK);
        assertTrue(DeviceManager.getInstance().isMsgReminderEnabled(DEVICE_ID, com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType.ALL));
        DeviceNotificationActivity reopened = start(DeviceNotificationActivity.class,
                DeviceNotificationActivity.buildIntent(RuntimeEnvironment.getApplication(), device));
        assertTrue(((SlipButton) reopened.findViewById(R.id.sbSettingSwitch)).isChecked());
    }

    @Test
    public void upgradeFromTheDetailSendsTheBundledFirmwareInBlocks() throws Exception {
        pairAndConnect();
        Application app = RuntimeEnvironment.getApplication();
        // Any OTA left from earlier on this device is cancelled. The sticky battery broadcast
        // makes the phone report a level of 80 out of 100 to anything that reads it.
        DeviceManager.getInstance().cancelOta(DeviceManager.getInstance().getDevice(DEVICE_ID));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        DeviceMamboActivity detail = start(DeviceMamboActivity.class,
                new Intent(app, DeviceMamboActivity.class).putExtra("deviceId", DEVICE_ID));
        detail.findViewById(R.id.deviceUpgrade).performClick();
        // the bundled file goes to the band at once, block by block, its progress in a notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upgrade progress is posted as notification id 1. The test waits until its ongoing
        // flag is cleared, which marks the transfer as over, and then checks the title and the
        // progress in its inflated view.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotNull(notification);
        waitFor(() -> (shadowOf(notifications).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        View shown = notification.contentView.apply(app, null);
        assertEquals("更新成功", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((ProgressBar) shown.findViewById(R.id.progress)).getProgress() > 0);
        byte[] file = readAll(app.getAssets().open("a6ota.lsf"));
        // The test reads the bundled file the same way it expects the band to receive it. The file
        // holds a two-byte count at offset 32, then records of 20 bytes from offset 36. Each
        // record holds a key at +0, an offset at +8 and a length at +12. The second record, for
        // example, starts at 36 + 20 = 56. Each slice must match what the band stored under its
        // key.
        int bins = HexUtil.bytesToInt2(file, 32);
        assertEquals(2, bins);
        for (int i = 0; i < bins; i++) {
            int record = 36 + 20 * i;
            int offset = HexUtil.bytesToInt2(file, record + 8);
            byte[] bin = Arrays.copyOfRange(file, offset, offset + HexUtil.bytesToInt2(file, record + 12));
            assertArrayEquals(bin, band.getFirmware(HexUtil.bytesToInt2(file, record)));
        }
        // Counts the log entries equal to "post 77"; the test expects four of them for the two
        // parts.
        long blocks = band.getLog().stream().filter("post 77"::equals).count();
        assertEquals(4, blocks);

        // the server offers a newer firmware: its page, then the upgrade page with its checks
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowDeviceUpdateInfoActivity.class.getName(), next.getComponent().getClassName());
        ShowDeviceUpdateInfoActivity info = start(ShowDeviceUpdateInfoActivity.class, next);
        assertTrue(((TextView) info.findViewById(R.id.tvOtaNewVersion)).getText().toString().contains("A6_1.0.2"));
        info.findViewById(R.id.tvOtaUpgradeNow).performClick();
        StartUpdateActivity update = start(StartUpdateActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        TextView upgrade = update.findViewById(R.id.fce_upgrade_btn);
        waitFor(() -> getString(R.string.hint_upgrade).contentEquals(upgrade.getText()));
        upgrade.performClick();
        TextView state = update.findViewById(R.id.tvOtaState);
        waitFor(() -> getString(R.string.device_ota_success).contentEquals(state.getText()));
        // the band holds the whole file: it goes on from its end, nothing is sent again
        assertEquals(blocks, band.getLog().stream().filter("post 77"::equals).count());
        assertEquals(DeviceUpgradeStatus.UPGRADE_SUCCESS, DeviceManager.getInstance().getUpgradeStatus(DEVICE_ID));
        assertEquals("100%", ((TextView) update.findViewById(R.id.tvOtaProgress)).getText().toString());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(update).getResultCode());
    }

    @Test
    public void aBandLowOnBatteryRefusesTheFirmware() {
        // The band's percentage is set to 10 before it pairs, while the phone still reports 80
        // through the broadcast below.
        band.setBattery(3500, 10, false);
        pairAndConnect();
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        StartUpdateActivity update = start(StartUpdateActivity.class,
                StartUpdateActivity.createIntent(app, DeviceManager.getInstance().getDevice(DEVICE_ID), null));
        TextView upgrade = update.findViewById(R.id.fce_upgrade_btn);
        waitFor(() -> getString(R.string.hint_upgrade).contentEquals(upgrade.getText()));
        upgrade.performClick();
        TextView state = update.findViewById(R.id.tvOtaState);
        // The failure text is formatted with 3. The band got nothing: it stores no firmware under
        // key 0 and has no "post 77" in its log.
        waitFor(() -> update.getString(R.string.device_ota_failed, 3).contentEquals(state.getText()));
        assertEquals(DeviceUpgradeStatus.UPGRADE_FAILURE, DeviceManager.getInstance().getUpgradeStatus(DEVICE_ID));
        assertNull(band.getFirmware(0));
        assertFalse(band.getLog().contains("post 77"));
        // The failed OTA is cancelled so that the device's upgrade state does not carry into
        // tearDown.
        DeviceManager.getInstance().cancelOta(DeviceManager.getInstance().getDevice(DEVICE_ID));
    }

    @Test
    public void scaleDetailListsItsUsersAndOneIsRemoved() {
        // another user's phone paired the scale first
        long other = login("qq-scale-" + System.nanoTime());
        String registered = registerScale("C1:5C:00:00:00:31");
        AtomicReference<String> scaleId = new AtomicReference<>();
        // The other account pairs the scale first, so it is the scale's first user on the server.
        DeviceNetManager.getInstance().pairDevice(registered, other, new PairResponseCallback() {
            @Override
            public void onSuccess(BindRespondData data) {
                scaleId.set(registered);
            }

            @Override
            public void onError(String msg, int code) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> scaleId.get() != null);
        // this phone's user binds it by its code
        assertEquals(userId, login(openId));
        UserManager.getInstance().setLoginSuccess(String.valueOf(userId), LSAccountManager.getInstance().getAccessToken());
        AtomicReference<Device> bound = new AtomicReference<>();
        DeviceManager.getInstance().bindDevice(userId, scaleId.get(), LogicTestCloud.boundInto(bound));
        waitFor(() -> bound.get() != null);

        Application app = RuntimeEnvironment.getApplication();
        DeviceMelodyActivity detail = start(DeviceMelodyActivity.class,
                new Intent(app, DeviceMelodyActivity.class).putExtra("deviceId", scaleId.get()));
        android.widget.ListView features = detail.findViewById(R.id.deviceObviousListView);
        // Row 0 of the detail's list is the users row, and its value is the user count, 2 at this
        // point.
        View userRow = features.getAdapter().getView(0, null, features);
        assertEquals(String.format(getString(R.string.device_user_num), 2),
                ((TextView) userRow.findViewById(R.id.deviceObviousValue)).getText().toString());
        userRow.performClick();
        Intent usersIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        DeviceUserActivity usersScreen = start(DeviceUserActivity.class, usersIntent);
        android.widget.ListView list = usersScreen.findViewById(R.id.deviceUserListView);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the list is not assumed, so the row of the other account is found by its
        // user id.
        int row = ((DeviceUser) list.getAdapter().getItem(0)).getUserId() == other ? 0 : 1;
        assertEquals(other, ((DeviceUser) list.getAdapter().getItem(row)).getUserId().longValue());
        // its delete button, shown by a swipe
        android.view.ViewGroup swiped = (android.view.ViewGroup) list.getAdapter().getView(row, null, list);
        ((android.view.ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(userId, ((DeviceUser) list.getAdapter().getItem(0)).getUserId().longValue());
        List<DeviceUser> local = DeviceManager.getInstance().getDeviceUsers(scaleId.get());
        assertEquals(1, local.size());
        assertEquals(userId, local.get(0).getUserId().longValue());
        // Removing the other user keeps the scale bound to this user, both locally and on the
        // server. The server side is checked by binding again and reading the users it reports.
        assertNotNull(DeviceManager.getInstance().getDevice(scaleId.get()));
        // the server's users of the scale, as a new bind of this user reports them
        AtomicReference<List<DeviceUser>> onServer = new AtomicReference<>();
        DeviceNetManager.getInstance().bindDevice(userId, scaleId.get(), new BindResponseCallback() {
            @Override
            public void onSuccess(BindRespondData data) {
                onServer.set(data.getDeviceUsers());
            }

            @Override
            public void onError(String msg, int code) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> onServer.get() != null);
        assertEquals(1, onServer.get().size());
        assertEquals(userId, onServer.get().get(0).getUserId().longValue());
        // Handing the users screen's result back to the detail makes it rebuild the users row,
        // which then shows a count of 1.
        shadowOf(detail).receiveResult(usersIntent, android.app.Activity.RESULT_OK, null);
        assertEquals(String.format(getString(R.string.device_user_num), 1),
                ((TextView) features.getAdapter().getView(0, null, features).findViewById(R.id.deviceObviousValue)).getText().toString());
    }

    @Test
    public void wifiSetUpOfAWifiScaleEndsInItsTimeOut() {
        String scale = registerAndBind("C1:15:00:00:00:41", "LS-i5", "WIFI_SCALE");
        DeviceMelodyActivity detail = start(DeviceMelodyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMelodyActivity.class).putExtra("deviceId", scale));
        android.widget.ListView features = detail.findViewById(R.id.deviceObviousListView);
        // Row 1 of this Wi-Fi scale's detail list opens the Wi-Fi setup screen.
        features.getAdapter().getView(1, null, features).performClick();
        DeviceWifiSetActivity wifi = start(DeviceWifiSetActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        ((EditText) wifi.findViewById(R.id.etWifiSsid)).setText("home");
        ((EditText) wifi.findViewById(R.id.etWifiPassword)).setText("secret12");
        wifi.findViewById(R.id.tvWifiConnect).performClick();
        TextView state = wifi.findViewById(R.id.tvWifiState);
        assertEquals(getString(R.string.device_wifi_configuring), state.getText().toString());
        // no scale answers: AirKiss sends for its 120 s on the phone's clock, which moves on here
        String timeout = getString(R.string.device_wifi_config_timeout);
        // Each pass moves the main looper's clock on by 5 s and sleeps 20 ms, so that background
        // work can post its updates. The 200 passes give up to 1000 s of looper time. The loop
        // stops early once the timeout text shows.
        for (int i = 0; i < 200 && !timeout.contentEquals(state.getText()); i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(timeout, state.getText().toString());
    }

    @Test
    public void deviceTypeListShowsTheServersTypesAndRoutesEachToItsBindScreen() {
        DeviceConnectMenuActivity menu = start(DeviceConnectMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceConnectMenuActivity.class));
        // routesOf taps each tile in turn and lists every row of the type list it opens, in list
        // order.
        assertEquals(Arrays.asList("ECG band A6 -> DeviceConnectSearchActivity LSA6", "Band M5 -> DeviceConnectSearchActivity M5"),
                routesOf(menu, R.id.rlMambo));
        // scales: the Wi-Fi ones first; a scale bound by its code opens the QR scan
        assertEquals(Arrays.asList("Wi-Fi scale i5 -> DeviceScanActivity null", "Scale S9 Fit -> DeviceConnectSearchActivity S9Fit",
                "Scale Melody -> DeviceScanActivity null"), routesOf(menu, R.id.rlScales));
    }

    @Test
    public void scaleSearchOffersTheScaleItFinds() {
        FakeWechatScale scale = new FakeWechatScale("C1:59:00:00:00:61", "LS215-B");
        scale.advertise();
        DeviceConnectSearchActivity search = start(DeviceConnectSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceConnectSearchActivity.class).putExtra("KEY_SEARCH_TYPE", LSESearchDeviceType.S9Fit));
        // The search screen shows its bottom bar, offering to bind, once the advertising scale is
        // found.
        waitFor(() -> search.findViewById(R.id.llBottom).getVisibility() == View.VISIBLE);
        assertEquals(getString(R.string.device_bind_now), ((TextView) search.findViewById(R.id.tvBottom)).getText().toString());
        scale.shutdown();
    }

    @Test
    public void vendorPageShowsTheSellersRows() throws Exception {
        // The seller is published for the model name "Partner S1", which is also the name the
        // device is registered under below. The seller page then has rows for that model's name,
        // address and phone.
        LogicTestCloud.operatorPost("/device_service/vender/publish", new org.json.JSONObject()
                .put("name", "Partner Store").put("address", "1 Market Street").put("phone", "555-0100").put("model", "Partner S1"));
        String scale = registerAndBind("C1:1C:00:00:00:51", "Partner S1", "A6");
        DeviceMelodyActivity detail = start(DeviceMelodyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMelodyActivity.class).putExtra("deviceId", scale));
        detail.findViewById(R.id.rlMerchant).performClick();
        DeviceVenderInfoActivity seller = start(DeviceVenderInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        android.widget.ListView rows = seller.findViewById(R.id.listView1);
        // Rows are loaded in the background, so the test waits for the first one before it reads
        // the others.
        waitFor(() -> "Partner Store".equals(rowText(rows, 0)));
        assertEquals("1 Market Street", rowText(rows, 1));
        assertEquals("555-0100", rowText(rows, 2));
    }

    @Test
    public void bandDetailSendsAPublishedEphemerisToTheBand() throws Exception {
        pairAndConnect();
        // Random is seeded with 7, so the 3000 published bytes are the same on every run. The
        // button should send them unchanged to the band, which stores them under key 8.
        byte[] ephemeris = new byte[3000];
        new java.util.Random(7).nextBytes(ephemeris);
        LogicTestCloud.operatorPost("/file_service/ephemeris/publish", ephemeris);
        DeviceMamboActivity detail = start(DeviceMamboActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceMamboActivity.class).putExtra("deviceId", DEVICE_ID));
        detail.findViewById(R.id.btn_bin).performClick();
        waitFor(() -> band.getFirmware(8) != null);
        assertArrayEquals(ephemeris, band.getFirmware(8));
    }

    // --- helpers

    /** Opens the device-type list of a menu tile; each row tapped gives "name -> screen search type". */
    private List<String> routesOf(DeviceConnectMenuActivity menu, int tile) {
        // Each tile opens the type list for a result. Each row click there starts the next screen
        // for a result too, which is read back from the list's shadow.
        menu.findViewById(tile).performClick();
        DeviceTypeListActivity list = start(DeviceTypeListActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent);
        android.widget.ListView rows = list.findViewById(R.id.listView1);
        waitFor(() -> rows.getAdapter() != null);
        List<String> routes = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            rows.performItemClick(row, i, i);
            Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
            // The regex strips everything up to the last dot, leaving the simple class name. A
            // missing search type prints as "null".
            routes.add(((TextView) row.findViewById(R.id.tvName)).getText() + " -> "
                    + next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getSerializableExtra("KEY_SEARCH_TYPE"));
        }
        return routes;
    }

    private static String rowText(android.widget.ListView rows, int position) {
        // Reads the tvDescription text of a freshly built row, so it reflects the adapter's
        // current data rather than a view on screen.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.tvDescription)).getText().toString();
    }

    /** A device the server registers by its MAC, then bound to this user by its code, as a QR scan binds it. */
    private String registerAndBind(String mac, String name, String protocol) {
        // Registering returns the id the server gives. bindDevice then binds that id to the
        // current user, and the helper waits until the callback passes back the bound Device.
        String id = register(mac, name, protocol);
        AtomicReference<Device> bound = new AtomicReference<>();
        DeviceManager.getInstance().bindDevice(userId, id, LogicTestCloud.boundInto(bound));
        waitFor(() -> bound.get() != null);
        return id;
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        try (java.io.InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1. The try-with-resources closes the
            // stream passed in.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The app's Application type as the screens reach it (CalroviaApplication.getInstance()),
     * resting on the test's application; its start-up (services, login state) is not run.
     */
    private static void useAppInstance(Application base) {
        try {
            CalroviaApplication app = new CalroviaApplication();
            // attachBaseContext is protected on ContextWrapper, so it is reached by reflection.
            // That gives the new CalroviaApplication the test's application as its base context.
            java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", android.content.Context.class);
            attach.setAccessible(true);
            attach.invoke(app, base);
            // Sets AppContext's private static context field to the new application, so code that
            // reads that field gets this object.
            java.lang.reflect.Field context = AppContext.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Recorded here so tearDown can destroy it.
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
        waitFor(() -> manager.getDeviceConnectState(DEVICE_ID) == DeviceConnectState.CONNECTED_SUCCESS);
    }

    private Device pair() {
        // Binds the band to this user through the shared cloud and returns the Device it gives
        // back.
        return LogicTestCloud.bindBand(userId, null);
    }

    /** The band known to the server (paired once), but no longer bound to the user. */
    private Device pairThenUnbind() {
        Device device = pair();
        // Waits for the band to connect before unbinding, so the unbind starts from a connected
        // band.
        waitFor(() -> DeviceManager.getInstance().getDeviceConnectState(DEVICE_ID) == DeviceConnectState.CONNECTED_SUCCESS);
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
        // A failed unbind throws from its callback; a success sets the flag this loop waits for.
        waitFor(() -> done.get() != null);
        assertNotNull(device.getSn());
        return device;
    }

    /** A WeChat-protocol scale the server knows (its QR code is its id). */
    private static String registerScale(String mac) {
        // The registered id is returned as the code, and qrPicture encodes it for the scan tests.
        return register(mac, "LS-Scale", ProtocolType.WECHAT_WEIGHT_SCALE.toString());
    }

    /** A device the server knows by its MAC; returns the id it gives it. */
    private static String register(String mac, String name, String protocol) {
        LsDeviceInfo info = new LsDeviceInfo();
        info.setMacAddress(mac);
        info.setDeviceName(name);
        info.setProtocolType(protocol);
        AtomicReference<String> id = new AtomicReference<>();
        DeviceNetManager.getInstance().questDeviceId(info, new DeviceIdCallback() {
            @Override
            public void onSuccess(String deviceId, String address) {
                id.set(deviceId);
            }

            @Override
            public void onError(String msg, int code) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> id.get() != null);
        return id.get();
    }

    private static File qrPicture(String code) throws java.io.IOException {
        // Every call writes to the same qr.png in the cache dir and replaces the picture from the
        // last call.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The code is drawn as a 300 by 300 bitmap and compressed to PNG at quality 100.
            DeviceBindHelper.createQrCode(code, 300, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    private void storeBoundDevice(String id) {
        // Only the fields the screens and the device count read are set. The MAC is the id itself,
        // and the product type code is "04".
        Device device = new Device();
        device.setId(id);
        device.setMac(id);
        device.setName("band " + id);
        device.setProductTypeCode("04");
        DeviceDbHelper.saveDevice(device);
        DeviceUser user = new DeviceUser();
        // The user link's id is the device id, a dash and the user id, so each device has one link
        // per user.
        user.setId(id + "-" + userId);
        user.setDeviceId(id);
        user.setUserId(userId);
        DeviceDbHelper.saveDeviceUsers(Collections.singletonList(user));
    }

    private static void storeSetting(String deviceId, String settingClass, String content) {
        com.calrovia.component.devicemanager.database.entity.DeviceSetting setting = new com.calrovia.component.devicemanager.database.entity.DeviceSetting();
        // The key joins the device id and the setting class, so each device has one stored setting
        // per class.
        setting.setId(deviceId + settingClass);
        setting.setDeviceId(deviceId);
        setting.setSettingClass(settingClass);
        setting.setContent(content);
        DeviceDbHelper.saveDeviceSetting(setting);
    }

    private static long login(String openId) {
        QQLoginInfo qq = new QQLoginInfo();
        qq.setOpenId(openId);
        // The open access token is made from the open id, so the QQ login request below can go
        // through.
        qq.setOpenAccessToken(Tencent.signIn(openId));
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
        // The account's user id is given as a string and parsed to a long. A non-numeric id would
        // throw NumberFormatException here.
        return Long.parseLong(session.get().getUserId());
    }

    private static void waitFor(BooleanSupplier condition) {
        // The 20 s limit is on the wall clock, not on the looper's clock. Each poll moves the main
        // looper on by 10 ms and then sleeps 5 ms, so work posted with a delay and work on other
        // threads both get to run. A condition that never holds fails the test with "not done in
        // time".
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
}
