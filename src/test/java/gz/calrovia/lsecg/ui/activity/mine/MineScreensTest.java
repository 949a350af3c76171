/*
 * Robolectric tests that drive the Mine tab and the screens it opens against a test cloud server
 * reached through LogicTestCloud, and against fake BLE devices. setUp creates a fresh QQ account
 * with a profile on the server, logs it in and waits for the profile. Each test starts screens
 * through start or next, which record their controllers. tearDown destroys those screens, stops
 * the device manager and shuts down every fake band. Helpers read views as text, find the newest
 * dialog, set picker columns, and query or change server state with the session token. pairBand
 * and loginBySms prepare bound devices, either directly or through the SMS login screens.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.protobuf.bean.LSHSetting;
import com.calrovia.businesslogic.abtest.manage.AbTestManage;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.foundation.AppContext;
import com.calrovia.stub.device.FakeA6Band;
import com.calrovia.component.weightmanager.manager.WeightManager;
import com.calrovia.stub.cloud.CloudServer;
import com.calrovia.stub.device.FakeWechatScale;
import gz.calrovia.lsecg.login4.ui.MobileLoginActivity;
import gz.calrovia.lsecg.login4.ui.SmsCheckActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceMamboActivity;
import gz.calrovia.lsecg.ui.activity.device.ota.OtaDialog;
import gz.calrovia.lsecg.ui.activity.device.ota.StartUpdateActivity;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceConnectSearchActivity;
import com.example.sanjay.selectorphotolibrary.SelectedPhotoActivity;
import com.tencent.tauth.Tencent;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.StartupInitializer;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.device.manage.CompletionListener;
import gz.calrovia.lsecg.logic.updateapp.DownloadProgressDialog;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.activity.mine.setting.UnitsActivity;
import gz.calrovia.lsecg.utils.UnitUtil;
import gz.calrovia.lsecg.wxapi.WXEntryActivityTest;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The Mine tab and the profile and settings screens it opens, against the cloud stand-in and the
 * A6 band stand-in: the profile card with the bound band, the profile edited (kept locally, on the
 * server and on the band), units, the data-source switch, feedback with a photo, and a newer
 * release offered in About and on the main screen, which downloads and installs it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MineScreensTest {
    /**
     * Fake bands a test created; tearDown waits for each to disconnect and then shuts it down.
     */
    private final List<FakeA6Band> bands = new ArrayList<>();
    /** The screens a test started, closed after it so their receivers hear no later test. */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Test cloud started in setUp; the tests read SMS codes from it and get WeChat sign-in answers
     * from it.
     */
    private CloudServer cloud;
    /**
     * Server id of the account setUp logs in, used for binding bands and for looking up the
     * profile on the server.
     */
    private long userId;

    /**
     * Each test gets its own account because the openId carries System.nanoTime, so profiles and
     * bindings left by earlier tests do not show.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = LogicTestCloud.start();
        // Bluetooth permissions, an enabled adapter and the LE feature are set before LsBleManager
        // is initialised below, so the BLE code finds a phone that supports and allows LE scanning
        // and connecting.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the QQ user's profile as another phone left it on the server; the app's login loads it
        String openId = "mine-" + System.nanoTime();
        // The operator logs in as the QQ user and writes name, sex, height and weight with that
        // session's token before the app logs in, so the app reads a profile of 165 cm and 55 kg
        // that it did not write itself.
        String token = LogicTestCloud.operatorPost("/sessions_service/loginByThirdParty", new JSONObject()
                .put("accountType", 2).put("openId", openId).put("openAccessToken", Tencent.signIn(openId))).getJSONObject("data").getString("accessToken");
        LogicTestCloud.operatorPost("/user_service/updateUser?accessToken=" + token, new JSONObject()
                .put("name", "Mia Chen").put("sex", 2).put("height", 165).put("weight", 55));
        // The app's login returns the user id as a string; it is parsed once and kept for server
        // lookups.
        userId = Long.parseLong(LogicTestCloud.login(openId).getUserId());
        // the profile is loaded after the session
        LogicTestCloud.waitFor(() -> UserManager.getInstance().getLoginUser() != null && UserManager.getInstance().getLoginUser().getHeight() > 0);
        // what the login screens do next for the session's user (another test's login may have come before)
        StartupInitializer.initUserInfo();
        LsBleManager.getInstance().initialize(app);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Order matters here. Screens are destroyed first so their receivers stop. Then the device
     * manager stops, and each band is awaited until it is disconnected before it shuts down.
     * settle lets remaining background work end before the next test.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        DeviceManager.getInstance().stopDeviceManager();
        for (FakeA6Band band : bands) {
            LogicTestCloud.waitFor(() -> !band.isConnected());
            band.shutdown();
        }
        LogicTestCloud.settle();
    }

    /**
     * Edits every field of the profile screen, waiting after each OK until the server holds the
     * new value, then checks the same values locally and on the band.
     */
    @Test
    public void editedProfileIsKeptLocallyOnTheServerAndOnTheBand() throws Exception {
        FakeA6Band band = pairBand("C1:A6:00:00:00:32");
        MainActivityNew main = mineTab();
        main.findViewById(R.id.fm_userInfo).performClick();
        PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
        // turned while the name editor is open: the rebuilt screen shows no editor that lost its item
        info.findViewById(R.id.api_name_tv).performClick();
        // The last recorded controller belongs to the profile screen that next just started;
        // recreate rebuilds it as a configuration change does, and the rebuilt activity replaces
        // info.
        ActivityController<?> turned = screens.get(screens.size() - 1).recreate();
        info = (PersonalInfoActivity) turned.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.getSupportFragmentManager().getFragments().isEmpty());
        // The editor is opened again on the rebuilt screen before a name is typed.
        info.findViewById(R.id.api_name_tv).performClick();
        ((EditText) latestDialog().findViewById(R.id.et_pick_name)).setText("Mia Li");
        // No picker values are passed because the name dialog has only a text field, so
        // pickAndWait just presses OK.
        pickAndWait(() -> "Mia Li".equals(serverUser().optString("name")));
        info.findViewById(R.id.api_gender_tv).performClick();
        // Sets the single column to 1 and waits for sex 1 on the server.
        pickAndWait(() -> serverUser().optInt("sex") == 1, 1);
        info.findViewById(R.id.api_year_tv).performClick();
        // Year, month and day go to the columns in layout order. Only the presence of a birthday
        // is awaited here, because its exact value is compared with the local one below.
        pickAndWait(() -> serverUser().has("birthday"), 1990, 5, 17);
        info.findViewById(R.id.api_height_tv).performClick();
        pickAndWait(() -> serverUser().optInt("height") == 172, 172);
        info.findViewById(R.id.api_weight_tv).performClick();
        // Two columns, whole kilograms and the tenth: 68 and 5 give 68.5 on the server.
        pickAndWait(() -> serverUser().optDouble("weight") == 68.5, 68, 5);

        info.onBackPressed();
        // The weight was edited last, so the test waits for it before it reads the local user.
        LogicTestCloud.waitFor(() -> UserManager.getInstance().getLoginUser().getWeight() == 68.5);
        User local = UserManager.getInstance().getLoginUser();
        assertEquals("Mia Li", local.getName());
        assertEquals(1, local.getSex());
        assertEquals(172, (int) local.getHeight());
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(local.getBirthday());
        // Calendar.MONTH counts from 0, so the picker's month 5 shows here as 4: the picks 1990,
        // 5, 17 become 1990-4-17.
        assertEquals("1990-4-17", birthday.get(Calendar.YEAR) + "-" + birthday.get(Calendar.MONTH) + "-" + birthday.get(Calendar.DAY_OF_MONTH));
        // The server keeps the birthday as the same epoch millisecond value the local user has.
        assertEquals(local.getBirthday().getTime(), serverUser().getLong("birthday"));
        // the band gets the user info command: whole cm and kg, sex 0 for male
        LogicTestCloud.waitFor(() -> band.getUserInfo() != null && band.getUserInfo().getHight() == 172);
        LSHSetting.LSHUserInfo onBand = band.getUserInfo();
        assertEquals(172, onBand.getHight());
        assertEquals(68, onBand.getWeight());
        assertEquals(0, onBand.getSexValue());
        // The band's age is the age the local user computes, not the birthday itself.
        assertEquals(local.getAge(), onBand.getAge());
    }

    /**
     * The band advertises but is not bound, so it has to be found and paired through the search
     * screen that the Mine tab's add-device row opens.
     */
    @Test
    public void bandAddedFromMineConnectsAndItsDetailShowsBatteryAndConnection() throws Exception {
        FakeA6Band band = new FakeA6Band("C1:A6:00:00:00:35", "LS-A6");
        bands.add(band);
        // 76 is the battery percentage that the detail screen must show as 76%.
        band.setBattery(3900, 76, false);
        band.advertise();
        MainActivityNew main = mineTab();
        main.findViewById(R.id.fm_buyDevice_rl).performClick();
        DeviceConnectSearchActivity search = next(main, DeviceConnectSearchActivity.class);
        TextView bottom = search.findViewById(R.id.tvBottom);
        // The bottom bar appears once the search has something to offer. The same text view is
        // then tapped twice: first to pair, and again after it reads device_success to open the
        // device's detail.
        LogicTestCloud.waitFor(() -> search.findViewById(R.id.llBottom).getVisibility() == View.VISIBLE);
        bottom.performClick();
        LogicTestCloud.waitFor(() -> search.getString(R.string.device_success).equals(text(bottom)));
        assertTrue(band.isBonded());
        // The device id is the MAC without its colons: C1:A6:00:00:00:35 gives C1A600000035.
        assertEquals("C1A600000035", band.getDeviceId());
        assertEquals(1, DeviceManager.getInstance().getAllDevices(UserManager.getInstance().getLoginUserId()).size());
        bottom.performClick();
        DeviceMamboActivity detail = next(search, DeviceMamboActivity.class);
        TextView connection = detail.findViewById(R.id.deviceConnect);
        LogicTestCloud.waitFor(() -> "76%".equals(text(detail.findViewById(R.id.devicePowerTV)))
                && detail.getString(R.string.device_connect_success).equals(text(connection)));
        // The detail screen answers a link dropped from the band's side with the trying-to-connect
        // text.
        band.dropConnection();
        LogicTestCloud.waitFor(() -> detail.getString(R.string.hint_connect_state_try_connecting).equals(text(connection)));
    }

    /**
     * The band starts bonded with the device id for its MAC. The binding itself is made on the
     * server by loginBySms, so the app learns of it only through the login.
     */
    @Test
    public void bandOfTheAccountIsListedOnMinesFirstVisitAfterLoginAndGetsTheUserInfo() throws Exception {
        FakeA6Band band = new FakeA6Band("C1:A6:00:00:00:36", "LS-A6");
        bands.add(band);
        band.setBonded("C1A600000036");
        band.advertise();
        // The SMS login yields the main screen's intent, which mineTab starts before it switches
        // to the Mine tab.
        MainActivityNew main = mineTab(loginBySms("13900000036", "C1:A6:00:00:00:36", "LS_A6"));
        ListView list = main.findViewById(R.id.listview1);
        // Waits for exactly one row whose state reads connected. getView without a recycled view
        // builds a fresh row on each poll.
        LogicTestCloud.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && main.getString(R.string.hint_connect_state_success)
                .equals(text(list.getAdapter().getView(0, null, list).findViewById(R.id.fm_mamboConnectedState_tv))));
        // the user's profile as the band takes it: whole cm and kg, sex 0 for male
        LogicTestCloud.waitFor(() -> band.getUserInfo() != null);
        // 172, 68 and male come from the profile that loginBySms wrote on the server, not from
        // setUp's user.
        assertEquals(172, band.getUserInfo().getHight());
        assertEquals(68, band.getUserInfo().getWeight());
        assertEquals(0, band.getUserInfo().getSexValue());
    }

    /**
     * A scale is bound on the server under the WECHAT_WEIGHT_SCALE protocol; once connected, its
     * pending reading of 67.85 must become the newest weight record.
     */
    @Test
    public void scaleOfTheAccountRepliesWithTheUserInfoAndItsReadingBecomesAWeightRecord() throws Exception {
        FakeWechatScale scale = new FakeWechatScale("C1:FE:E7:00:00:37", "LS-Scale");
        scale.setMeasurement(67.85, 500);
        scale.advertise();
        // The try/finally is needed because the scale is not in bands, so tearDown would not stop
        // it.
        try {
            loginBySms("13900000037", "C1:FE:E7:00:00:37", "WECHAT_WEIGHT_SCALE");
            long user = UserManager.getInstance().getLoginUserId();
            LogicTestCloud.waitFor(() -> scale.getUserInfoReply() != null);
            // The scale is answered with the profile's 68 kg and 172 cm.
            assertEquals(68, scale.getReplyWeightKg(), 0.001);
            assertEquals(172, scale.getReplyHeightCm());
            WeightManager weights = LogicServices.getInstance().getWeightManager();
            // Polls until the user has a weight record; the first one returned must carry the
            // scale's 67.85 kg.
            LogicTestCloud.waitFor(() -> weights.getWeightRecordByUserId(user, 0, 10) != null && !weights.getWeightRecordByUserId(user, 0, 10).isEmpty());
            assertEquals(67.85, weights.getWeightRecordByUserId(user, 0, 10).get(0).getWeight().doubleValue(), 0.001);
        } finally {
            // Same shutdown order as tearDown: stop the manager, wait for the link to drop, then
            // shut the scale down.
            DeviceManager.getInstance().stopDeviceManager();
            LogicTestCloud.waitFor(() -> !scale.isConnected());
            scale.shutdown();
        }
    }

    /**
     * A band at 10 percent battery and a phone at 80 percent go through the upgrade screen until
     * it shows the failure text. A fresh main screen is then checked for the offer.
     */
    @Test
    public void aFailedUpgradeIsOfferedAgainOnTheNextStartOfTheMainScreen() throws Exception {
        FakeA6Band band = pairBand("C1:A6:00:00:00:38");
        band.setBattery(3500, 10, false);
        Application app = RuntimeEnvironment.getApplication();
        // A sticky broadcast stays with the system, so a receiver registered later still gets
        // level 80 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        Device device = DeviceManager.getInstance().getDevice("C1A600000038");
        // Opened with the stored record of the paired band, looked up by its colon-free id.
        StartUpdateActivity update = start(StartUpdateActivity.class, StartUpdateActivity.createIntent(app, device, null));
        TextView upgrade = update.findViewById(R.id.fce_upgrade_btn);
        LogicTestCloud.waitFor(() -> update.getString(R.string.hint_upgrade).equals(text(upgrade)));
        upgrade.performClick();
        LogicTestCloud.waitFor(() -> update.getString(R.string.device_ota_failed, 3).equals(text(update.findViewById(R.id.tvOtaState))));
        // Finishing the upgrade screen before the main screen starts leaves only the main screen's
        // start to bring the offer back.
        update.finish();

        // the main screen's next start offers to go on; going on opens the upgrade of the band
        MainActivityNew main = start(MainActivityNew.class, MainActivityNew.newIntent(app, false));
        // Idling lets the start-up work post and show the offer dialog.
        shadowOf(Looper.getMainLooper()).idle();
        OtaDialog offer = (OtaDialog) main.getSupportFragmentManager().findFragmentByTag("");
        ((android.app.AlertDialog) offer.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to a started activity, which must be the upgrade screen.
        LogicTestCloud.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartUpdateActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Checks the metric display first, switches to feet and pounds in the units screen, then
     * reopens the profile to see the converted values.
     */
    @Test
    public void imperialUnitsAreSavedAndChangeTheShownValues() throws Exception {
        MainActivityNew main = mineTab();
        main.findViewById(R.id.fm_userInfo).performClick();
        PersonalInfoActivity before = next(main, PersonalInfoActivity.class);
        assertEquals("165.0 cm", text(before.findViewById(R.id.api_height_tv)));
        assertEquals("55.0kg", text(before.findViewById(R.id.api_weight_tv)));
        main.findViewById(R.id.fm_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.tvUnitSwitch).performClick();
        UnitsActivity units = next(settings, UnitsActivity.class);
        try {
            units.findViewById(R.id.tvInFt).performClick();
            units.findViewById(R.id.tvLb).performClick();
            units.onBackPressed();
            // the screen stays under its loading dialog until the server takes the units
            assertFalse(units.isFinishing());
            LogicTestCloud.waitFor(() -> UnitUtil.getWeightUnit().getCode() == 3);
            assertTrue(units.isFinishing());
            assertEquals(UnitUtil.LengthUnit.IMPERIAL, UnitUtil.getLengthUnit());
            // lengthUnit 2 and weightUnit 3 are the server codes this test expects after feet and
            // pounds are chosen.
            assertEquals(2, serverUser().optInt("lengthUnit"));
            assertEquals(3, serverUser().optInt("weightUnit"));
            main.findViewById(R.id.fm_userInfo).performClick();
            PersonalInfoActivity after = next(main, PersonalInfoActivity.class);
            // 165 cm is about 5.41 ft and is shown as whole feet: 5 followed by the ft unit.
            assertEquals("5" + after.getString(R.string.ft), text(after.findViewById(R.id.api_height_tv)));
            // 55 kg times about 2.2046 is 121.25 lb, shown as 121.3.
            assertEquals("121.3lb", text(after.findViewById(R.id.api_weight_tv)));
        } finally {
            // Runs even when an assertion fails, setting both codes back to 1 so later tests do
            // not start with the units this test changed.
            UnitUtil.setLengthUnit(1);
            UnitUtil.setWeightUnit(1);
        }
    }

    /**
     * Two bound bands report the same battery. DeviceManager decides which one is active, so the
     * test reads that and takes the other band as the switch target.
     */
    @Test
    public void mineTabShowsTheUserAndTheBandsAndSwitchesTheDataSource() throws Exception {
        pairBand("C1:A6:00:00:00:33").setBattery(3900, 76, false);
        pairBand("C1:A6:00:00:00:34").setBattery(3900, 76, false);
        String active = DeviceManager.getInstance().getActiveDevice(userId).getId();
        // Picks whichever of the two ids is not active.
        String other = "C1A600000033".equals(active) ? "C1A600000034" : "C1A600000033";
        MainActivityNew main = mineTab();
        assertEquals("Mia Chen", text(main.findViewById(R.id.fm_name_tv)));
        assertTrue(text(main.findViewById(R.id.fm_id_tv)).contains(String.valueOf(userId)));
        // the active band first, with the data-source label, its battery and connection
        ListView list = main.findViewById(R.id.listview1);
        // Waits for both rows and for the first row's battery of 76%, read from freshly built row
        // views.
        LogicTestCloud.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && "76%".equals(text(list.getAdapter().getView(0, null, list).findViewById(R.id.fm_mamboPower_tv))));
        View first = list.getAdapter().getView(0, null, list);
        // The first row is the active band's and shows the data-source label and connected state;
        // the second row reads unconnected.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvDataSource).getVisibility());
        assertEquals(main.getString(R.string.hint_connect_state_success), text(first.findViewById(R.id.fm_mamboConnectedState_tv)));
        assertEquals(main.getString(R.string.hint_connect_state_unconnect),
                text(list.getAdapter().getView(1, null, list).findViewById(R.id.fm_mamboConnectedState_tv)));

        // switch: the other band is tapped and confirmed; it becomes active here and on the server
        main.findViewById(R.id.tvChangeDataSource).performClick();
        // After the switch button, tapping row 1, the band that is not active, asks for
        // confirmation in a dialog whose primary button reads sure.
        shadowOf(list).performItemClick(1);
        TextView sure = latestDialog().findViewById(R.id.dialog_factory_primary);
        assertEquals(main.getString(R.string.sure), text(sure));
        sure.performClick();
        LogicTestCloud.waitFor(() -> other.equals(DeviceManager.getInstance().getActiveDevice(userId).getId()));
        // The server's lastDataTime answer for the other device reports it as active.
        assertTrue(userPost("/device_service/device/lastDataTime", new JSONObject().put("deviceId", other))
                .getJSONObject("data").getBoolean("active"));
    }

    @Test
    @Config(qualifiers = "zh") // the WeChat and QQ rows are shown in Chinese only (CalroviaApplication.isDeviceSyncEnabled)
    public void weChatBoundFromTheMineTabShowsThereAndNotForAnotherUser() throws Exception {
        WXEntryActivityTest.weChatOnThePhone();
        MainActivityNew main = mineTab();
        TextView weChat = main.findViewById(R.id.tv_wechat_bangding);
        TextView qq = main.findViewById(R.id.tv_qq_bangding);
        // the account's bindings as the server has them when the tab shows: QQ (its login), not WeChat
        LogicTestCloud.waitFor(() -> main.getString(R.string.already_bind_device).equals(text(qq)));
        assertEquals(main.getString(R.string.wx_to_bind), text(weChat));

        main.findViewById(R.id.fm_wechatRank).performClick();
        WXGuideActivity guide = next(main, WXGuideActivity.class);
        // the tab's sync after the bind brings the devices too; the test waits for that as well
        boolean[] devicesSynced = new boolean[1];
        CompletionListener synced = () -> devicesSynced[0] = true;
        LogicServices.getInstance().getSportDeviceManager().registerSyncObserver(synced);
        guide.findViewById(R.id.go_next_btn).performClick();
        // Answers the app's WeChat sign-in with a fresh WeChat user from the cloud, made unique by
        // nanoTime.
        WXEntryActivityTest.signInAnswer(cloud.weChatSignIn("wx-mine-" + System.nanoTime()));
        // the guide hands over to the official account in WeChat and closes; the Mine row shows the binding
        LogicTestCloud.waitFor(() -> guide.isFinishing() && devicesSynced[0] && main.getString(R.string.already_bind_device).equals(text(weChat)));
        LogicServices.getInstance().getSportDeviceManager().unregisterSyncObserver(synced);
        // The hand-over is read from the application's shadow rather than the guide's.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("YOUR_WX_MP_USERNAME", toWeChat.getStringExtra("_wxapi_jump_to_biz_profile_req_to_user_name"));

        // another user of this phone, without WeChat, sees the row unbound once the tab has the bindings
        LogicTestCloud.login("mine-other-" + System.nanoTime());
        StartupInitializer.initUserInfo();
        MainActivityNew second = mineTab();
        TextView secondQq = second.findViewById(R.id.tv_qq_bangding);
        // Waiting for the QQ row first makes sure the tab has this user's bindings before the
        // WeChat row is read.
        LogicTestCloud.waitFor(() -> second.getString(R.string.already_bind_device).equals(text(secondQq)));
        assertEquals(second.getString(R.string.wx_to_bind), text(second.findViewById(R.id.tv_wechat_bangding)));
    }

    @Test
    public void feedbackWithACameraPhotoUploadsThePhotoAndSendsTheText() throws Exception {
        // A 64 by 48 PNG is written to the cache dir, and its path is passed through the photo
        // library's system property, so the camera result has a real file to upload.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feedback.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(SelectedPhotoActivity.PICTURE_PROPERTY, picture.getAbsolutePath());
        try {
            MainActivityNew main = mineTab();
            main.findViewById(R.id.fm_feedback).performClick();
            FeedbackActivity feedback = next(main, FeedbackActivity.class);
            feedback.findViewById(R.id.af_addImg_IBtn).performClick();
            feedback.takePhotoView.performClick();
            // The camera is started for a result; its own intent is delivered back with RESULT_OK
            // and no data.
            ShadowActivity.IntentForResult camera = shadowOf(feedback).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            shadowOf(feedback).receiveResult(camera.intent, Activity.RESULT_OK, null);
            ((EditText) feedback.findViewById(R.id.af_content_et)).setText("Steps stop syncing after midnight");
            feedback.findViewById(R.id.af_submit_btn).performClick();
            LogicTestCloud.waitFor(feedback::isFinishing);
        } finally {
            // Cleared in finally so the picture path does not reach later tests.
            System.clearProperty(SelectedPhotoActivity.PICTURE_PROPERTY);
        }
        // The newest feedback is taken as the last entry of the operator's list.
        JSONArray all = LogicTestCloud.operatorPost("/feedback_service/list", new JSONObject()).getJSONObject("data").getJSONArray("list");
        JSONObject sent = all.getJSONObject(all.length() - 1);
        assertEquals(userId, sent.getLong("userId"));
        assertEquals("Steps stop syncing after midnight", sent.getString("content"));
        // imageUrls comes as a JSON array inside a string; its one URL must serve an image that
        // BitmapFactory can decode.
        JSONArray photos = new JSONArray(sent.getString("imageUrls"));
        assertEquals(1, photos.length());
        assertNotNull(BitmapFactory.decodeStream(new URL(photos.getString(0)).openStream()));
    }

    /**
     * Publishes version 99.1.0, whose download is a file uploaded through the user's session. It
     * checks About and then the main screen's own check, and ends when the installer is started.
     */
    @Test
    public void aNewerReleaseIsShownInAboutAndOnTheMainScreenWhichDownloadsIt() throws Exception {
        // The server returns the stored file's URL and md5, which the release then names as its
        // download and checksum.
        JSONObject apk = userPost("/file_service/upload", new JSONObject().put("apk", "a newer build")).getJSONObject("data");
        release("99.1.0", apk.getString("url"), apk.getString("md5"));
        try {
            MainActivityNew main = mineTab();
            main.findViewById(R.id.fm_setting).performClick();
            SettingActivity settings = next(main, SettingActivity.class);
            settings.onAboutUsClick(null);
            AboutUsActivity about = next(settings, AboutUsActivity.class);
            about.findViewById(R.id.version_layout).performClick();
            assertEquals(View.VISIBLE, about.findViewById(R.id.version_update).getVisibility());
            assertEquals(String.format(about.getString(R.string.check_new), "99.1.0"), text(about.findViewById(R.id.seting_right)));
            // About's check shows the release notes in a dialog, which is kept so the test can
            // confirm the main screen opens a different one.
            Dialog inAbout = latestDialog();
            assertEquals("Faster sync", text(inAbout.findViewById(R.id.umeng_update_content)));
            about.finish();

            // the main screen checks 5 s after its start and offers the release; OK downloads it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Dialog offer = latestDialog();
            assertTrue(offer != inAbout && offer.isShowing());
            assertEquals("Faster sync", text(offer.findViewById(R.id.umeng_update_content)));
            offer.findViewById(R.id.tv_update_dialog_ok).performClick();
            // OK replaces the offer with a download progress dialog.
            assertTrue(latestDialog() instanceof DownloadProgressDialog);
            // the file with the release's checksum is handed to the installer
            LogicTestCloud.waitFor(() -> {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started != null && Intent.ACTION_VIEW.equals(started.getAction())
                        && "application/vnd.android.package-archive".equals(started.getType());
            });
        } finally {
            // Republishing the app's own version with no URL takes the offer away; release waits
            // until the config no longer has versionInfo.
            release(AppContext.getVersionName(), null, null);
        }
    }

    // --- helpers

    private MainActivityNew mineTab() throws InterruptedException {
        return mineTab(MainActivityNew.newIntent(RuntimeEnvironment.getApplication(), false));
    }

    /**
     * Asserts that the intent names MainActivityNew, so a login that ends elsewhere fails here. It
     * then lets 500 ms of start-up pass and taps the Mine tab.
     */
    private MainActivityNew mineTab(Intent intent) throws InterruptedException {
        assertEquals(MainActivityNew.class.getName(), intent.getComponent().getClassName());
        MainActivityNew main = start(MainActivityNew.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(200); // past the guard between tab switches, which reads the wall clock
        main.findViewById(R.id.tv_mine).performClick();
        // Idling after the tap lets the tab show before the caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * An account with this number, a profile (172 cm, 68 kg, male) and the device on the server,
     * logged in on the SMS login screens; returns the intent of the main screen they start.
     */
    private Intent loginBySms(String phone, String mac, String protocol) throws Exception {
        // Asks the server for a code so lastSmsCode has one for the operator's login by auth code;
        // the 86 prefix goes on the login name only.
        LogicTestCloud.operatorPost("/sms_service/verify/sendCodeWithOptionalValidate", new JSONObject().put("mobile", phone));
        JSONObject session = LogicTestCloud.operatorPost("/sessions_service/loginByAuth", new JSONObject()
                .put("loginName", "86" + phone).put("authCode", cloud.lastSmsCode(phone))).getJSONObject("data");
        String token = "?accessToken=" + session.getString("accessToken");
        // The profile and the device binding are written with the operator's session before the
        // app logs in, so the app learns of them only from the server.
        LogicTestCloud.operatorPost("/user_service/updateUser" + token, new JSONObject()
                .put("name", "Lin").put("sex", 1).put("height", 172).put("weight", 68));
        // getDeviceId maps the MAC and protocol to the server's device id, which pair then binds
        // to the account.
        String deviceId = LogicTestCloud.operatorPost("/device_service/device/getDeviceId" + token, new JSONObject()
                .put("mac", mac).put("protocolType", protocol)).getJSONObject("data").getString("deviceId");
        LogicTestCloud.operatorPost("/device_service/device/pair" + token, new JSONObject().put("deviceId", deviceId));

        Application app = RuntimeEnvironment.getApplication();
        // The app's own login: typing the number and tapping Next sends a fresh code, which is
        // read from the cloud and typed into the code field.
        Activity login = start(MobileLoginActivity.class, MobileLoginActivity.newIntent(app, true));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.bt_next).performClick();
        SmsCheckActivity sms = next(login, SmsCheckActivity.class);
        LogicTestCloud.waitFor(() -> cloud.lastSmsCode(phone) != null);
        ((EditText) sms.findViewById(R.id.scv_input)).setText(cloud.lastSmsCode(phone));
        // Typing the code ends the login; the screen it starts is returned unstarted so mineTab
        // can start it.
        LogicTestCloud.waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
        return shadowOf(sms).getNextStartedActivity();
    }

    /**
     * Consumes the next activity the source started. With none, intent is null and getComponent
     * throws a NullPointerException. The class name must match before the activity is built.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible; the controller is kept so
        // tearDown can pause, stop and destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static Dialog latestDialog() {
        // Runs pending main-looper work first so a dialog posted by the last click is already
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the open picker's columns in order, presses OK and waits until the server has the change. */
    private static void pickAndWait(BooleanSupplier onServer, int... values) {
        // Pickers are collected depth-first in layout order and set by index. Passing more values
        // than there are columns throws IndexOutOfBoundsException, and passing none just presses
        // OK.
        List<NumberPicker> pickers = new ArrayList<>();
        collect(latestDialog().getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++) pickers.get(i).setValue(values[i]);
        latestDialog().findViewById(R.id.tv_pick_ok).performClick();
        LogicTestCloud.waitFor(onServer);
    }

    private static void collect(View v, List<NumberPicker> into) {
        // A NumberPicker is itself a ViewGroup, so it is checked first and its inner views are not
        // walked.
        if (v instanceof NumberPicker) into.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    /** A call to the server with the session's token, as the app makes it. */
    private static JSONObject userPost(String path, JSONObject body) throws Exception {
        // The token comes from LSAccountManager, so this works only after the app has logged in.
        return LogicTestCloud.operatorPost(path + "?accessToken=" + LSAccountManager.getInstance().getAccessToken(), body);
    }

    /**
     * Fetches setUp's user by userId. Checked exceptions become AssertionError so it can run
     * inside the BooleanSupplier lambdas passed to waitFor.
     */
    private JSONObject serverUser() {
        try {
            return userPost("/user_service/getUserById", new JSONObject().put("userId", userId)).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The operator publishes a release; the app loads its start-up config as the launcher does. */
    private static void release(String version, String url, String md5) throws Exception {
        // The same url fills both downloadUrl and url, and the md5 goes to apkMd5.
        LogicTestCloud.operatorPost("/app_service/version/publish", new JSONObject().put("version", version)
                .put("tipType", 1).put("updatedType", 0).put("updatedContent", "Faster sync").put("gray", 1)
                .put("downloadUrl", url).put("url", url).put("apkMd5", md5));
        // reqConfigInfo reloads the start-up config, and the offered release is then read back
        // from AbTestManage.
        LogicServices.getInstance().getUserManager().reqConfigInfo(null);
        LogicTestCloud.waitFor(() -> {
            JSONObject offered = AbTestManage.getInstance().getLocationAbtest();
            // Waits for the config to match what was published: with a url it needs versionInfo,
            // with null it needs versionInfo gone. For example, with a url, false != true holds
            // once versionInfo arrives.
            return offered != null && (url == null) != offered.has("versionInfo");
        });
    }

    /** A band that advertises, paired as the search screen pairs it and connected. */
    private FakeA6Band pairBand(String mac) {
        // Added to bands before anything can fail, so tearDown still shuts it down.
        FakeA6Band band = new FakeA6Band(mac, "LS-A6");
        bands.add(band);
        band.advertise();
        // bindBand binds the MAC to the user and returns the device; its id is polled until the
        // device manager reports CONNECTED_SUCCESS.
        String id = LogicTestCloud.bindBand(userId, mac).getId();
        LogicTestCloud.waitFor(() -> DeviceManager.getInstance().getDeviceConnectState(id) == DeviceConnectState.CONNECTED_SUCCESS);
        return band;
    }
}
