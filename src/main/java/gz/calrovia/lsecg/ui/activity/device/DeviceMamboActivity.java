/*
 * Shows the detail screen for one bound wearable. The device record comes from the intent's
 * deviceId, or else from the logged-in user's device, and fills the image, name, serial and
 * version texts, plus a read-only list of setting rows chosen by sale type and supported settings.
 * Three sources feed connection and battery changes into refreshConnectState and updateBatteryUi:
 * the ACTION_CONNECT_STATE_CHANGED receiver, the sport device manager's status listener and
 * voltage callbacks. Those methods redraw the connection line, the battery, the upgrade badge and
 * the setting values. Firmware results from checkFirmwareUpdate are cached in ObjectStore under
 * deviceId and read back by refreshUpgradeState and startOtaUpdate. The receiver lives from
 * onCreate to onDestroy; the status and voltage listeners live from onResume to onPause.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.utils.AppInfoProvider;
import com.calrovia.ble.RequestParsedCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.business.sync.DeviceSendCentre;
import com.calrovia.ble.protobuf.bean.LSHOTA;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.devicemanager.callback.DeviceSyncCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.callback.VoltageCallback;
import com.calrovia.component.devicemanager.callback.FirmwareCallback;
import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.bean.PdctProertyValue;
import com.calrovia.component.devicemanager.bean.SportType;
import com.calrovia.component.devicemanager.bean.devicesetting.AlarmClockCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSEHRRemindCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NightModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NoDisturbModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.constant.DeviceSettingType;
import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.jumpaction.extras.IntentExtras;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.datasource.manager.DataSourceCallback;
import gz.calrovia.lsecg.logic.device.manage.DeviceBusinessManager;
import gz.calrovia.lsecg.logic.device.manage.DeviceStatusListener;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.ota.OtaDialogFragment;
import gz.calrovia.lsecg.ui.activity.device.ota.OtaInfoHelper;
import gz.calrovia.lsecg.ui.activity.device.ota.ShowDeviceUpdateInfoActivity;
import gz.calrovia.lsecg.ui.activity.device.ota.StartUpdateActivity;
import gz.calrovia.lsecg.ui.activity.device.utils.DeviceActions;
import gz.calrovia.lsecg.ui.activity.mine.QuitConfirmDialog;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;
import gz.calrovia.lsecg.ui.adapter.DeviceObviousAdapter;
import gz.calrovia.lsecg.ui.view.RoundProgressBar;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.DateUtils;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ObjectStore;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.SystemUtil;
import gz.calrovia.lsecg.utils.TestAccountUtils;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.filetransfer.FileTransferManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own VoltageCallback for pushed battery readings and as DeviceStatusListener for
 * per-device status changes. It also implements DataSourceCallback, whose three methods at the
 * bottom have empty bodies, so those events change nothing on screen.
 */
public class DeviceMamboActivity extends BaseActivity implements View.OnClickListener,
        VoltageCallback, DataSourceCallback, DeviceStatusListener {

    /**
     * Reloaded from deviceManager in every onResume, so edits made on other screens show up here.
     * Most helpers check it for null before use.
     */
    private Device device;
    private DeviceManager deviceManager;
    /**
     * Key for every DeviceManager query, for the ObjectStore firmware cache and for the help and
     * QR code extras. It is set once in loadDevice and not changed afterwards.
     */
    private String deviceId;
    /**
     * Registered by registerStatusReceiver in onCreate and removed in onDestroy. The pairing spans
     * the whole activity life, so the receiver also fires while the screen is paused.
     */
    private BroadcastReceiver statusReceiver;
    /**
     * Holds the last connection state read by the receiver or by refreshConnectState. Each reader
     * fetches a fresh value before branching, so the field is never trusted across calls.
     */
    private DeviceConnectState connectState;
    /**
     * The infinite spin on refreshView while the device is reconnecting. refreshConnectState
     * cancels and replaces it on each reconnect pass, and onDestroy cancels it.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Stays null when buildSettingItems returns null or an empty list. Every refresh path checks
     * it, so devices without setting rows skip all row updates.
     */
    private DeviceObviousAdapter settingAdapter;

    private TextView deviceNameTv;
    private ImageView batteryIconIv;
    private TextView batteryTv;
    private TextView connectTv;
    private TextView workTv;
    private TextView versionTv;
    private TextView snTv;
    private View refreshView;
    private View connectLayout;
    /**
     * Time of the last "no update" toast shown by startOtaUpdate for error 10008. It limits that
     * toast to one per 2000 ms.
     */
    private long lastToastTime;


    /**
     * Each row field stays null unless buildSettingItems creates it for this device. The matching
     * refresh methods return early on null, so rows the device lacks are simply skipped.
     */
    private DeviceObviousAdapter.Item sportItem;
    private DeviceObviousAdapter.Item dialStyleItem;
    private DeviceObviousAdapter.Item heartItem;
    private DeviceObviousAdapter.Item sedentaryItem;
    private DeviceObviousAdapter.Item nightModeItem;
    private DeviceObviousAdapter.Item noDisturbItem;
    private DeviceObviousAdapter.Item alarmItem;
    private DeviceObviousAdapter.Item messageItem;
    private DeviceObviousAdapter.Item callItem;
    private DeviceObviousAdapter.Item smsItem;
    private DeviceObviousAdapter.Item wristItem;
    private DeviceObviousAdapter.Item screenDirectionItem;
    private DeviceObviousAdapter.Item screenContentItem;
    private DeviceObviousAdapter.Item timeFormatItem;
    private DeviceObviousAdapter.Item wechatItem;
    private DeviceObviousAdapter.Item notificationItem;
    private DeviceObviousAdapter.Item heartRemindItem;
    /**
     * Loaded in buildSettingItems and reloaded when request code 1 returns. refreshAlarmItem
     * counts the enabled entries from this list.
     */
    private List<AlarmClockCfg> alarmClockCfgs;
    private View ecgSettingView;
    private TextView newVersionHintTv;
    private TextView deviceVersionTv;
    private TextView powerTextTv;
    private ImageView powerIconIv;
    private ImageView updateNextIv;
    private LinearLayout lastDataTimeLayout;
    private TextView dataUpdateTimeTv;

    /**
     * Bound to the main looper, so updateBatteryUi can run view changes on the UI thread whatever
     * thread delivers the voltage callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView deviceIv;
    /**
     * Used only for last-data times outside the current year. Dates within the current year use
     * AppInfoProvider's short date format instead.
     */
    private static final SimpleDateFormat dateTimeFormat =
            new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private View upgradeNewView;
    private RoundProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setCenterView must run before bindViews, because the lookups in bindViews need the
        // inflated layout. loadDevice then writes into those views.
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_mambo);

        // Initialises SystemUtil with the application context before any of its checks run, such
        // as isNotificationEnabled in the message, SMS and WeChat refreshers.
        SystemUtil.initSystemInfo(CalroviaApplication.getInstance());
        bindViews();
        loadDevice();
        // Runs even when loadDevice has already called finish(), so onDestroy's unregisterReceiver
        // always finds a registered receiver to remove.
        registerStatusReceiver();
    }

    /**
     * Wires the click listeners and caches view references. The deviceWork view is both a click
     * target (it opens the help page) and workTv, whose text loadDevice sets.
     */
    private void bindViews() {
        findViewById(R.id.deviceWork).setOnClickListener(this);
        findViewById(R.id.adm_qrcode_ll).setOnClickListener(this);
        findViewById(R.id.deviceUpgrade).setOnClickListener(this);
        findViewById(R.id.deviceDelete).setOnClickListener(this);
        // btn_bin and btn_weather get cases in onClick. btn_real has none, so its clicks fall
        // through to the default branch.
        findViewById(R.id.btn_bin).setOnClickListener(this);
        findViewById(R.id.btn_real).setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        ecgSettingView = findViewById(R.id.ecgSetting);
        deviceIv = findViewById(R.id.deviceIV);
        deviceNameTv = findViewById(R.id.deviceName);
        batteryIconIv = findViewById(R.id.devicePower);
        batteryTv = findViewById(R.id.devicePowerTV);
        connectTv = findViewById(R.id.deviceConnect);
        workTv = findViewById(R.id.deviceWork);
        // The new-version badge. It is only changed through updateUpgradeBadge, which switches it
        // between VISIBLE and INVISIBLE.
        upgradeNewView = findViewById(R.id.deviceUpgradeNew);
        refreshView = findViewById(R.id.deviceRefresh);
        connectLayout = findViewById(R.id.deviceConnectLL);
        versionTv = findViewById(R.id.deviceVersion);
        snTv = findViewById(R.id.adm_deviceSn_tv);
        newVersionHintTv = findViewById(R.id.adm_hint_new_softwareVersion_tv);
        deviceVersionTv = findViewById(R.id.adm_deviceVersion_tv);
        powerTextTv = findViewById(R.id.tvDevicePower);
        powerIconIv = findViewById(R.id.ivDevicePower);
        updateNextIv = findViewById(R.id.iv_update_next);
        lastDataTimeLayout = findViewById(R.id.llLastDataUpdateTime);
        dataUpdateTimeTv = findViewById(R.id.tvDataUpdateTime);

        findViewById(R.id.btn_weather).setOnClickListener(this);
    }

    /**
     * Resolves which device to show, fills the static header views, builds the setting list once
     * and starts a firmware check. Lookup order: a non-empty "deviceId" extra loads that device;
     * otherwise the logged-in user's device is used and its id copied into deviceId.
     */
    private void loadDevice() {
        deviceManager = DeviceManager.getInstance();
        // The default "" means a missing extra and an empty extra are treated the same, and both
        // fall back to the user's device.
        deviceId = IntentExtras.getString2("deviceId", getIntent(), "");
        if (TextUtils.isEmpty(deviceId)) {
            device = deviceManager.getDeviceByUserId(CalroviaApplication.getLoginUserId());
            if (device != null) { deviceId = device.getId(); }
        } else { device = deviceManager.getDeviceById(deviceId); }
        // With no device the screen cannot draw anything, so it closes and opens the binding
        // chooser. The return keeps every later line from dereferencing a null device.
        if (device == null) {
            finish();
            startActivity(DeviceBindingChooseActivity.buildIntent(mContext));
            return;
        }

        SaleType saleType = device.getSaleType();
        // Requests the default image resized to a 69 dp square in pixels, showing a
        // sale-type-specific placeholder icon until it loads.
        ImageUtil.displayImageWithPlaceholder(
                ImageUrlUtil.getResizedUrl(
                        device.getDefaultImgUrl(),
                        DensityUtil.dp2px(this, 69.0F),
                        DensityUtil.dp2px(this, 69.0F)
                ),
                deviceIv,
                DeviceBindHelper.getSaleTypeIconRes(saleType)
        );
        deviceVersionTv.setText(String.valueOf(device.getSoftwareVersion()));
        refreshVersionText();
        // The list is built only once here. onResume later swaps in fresh items through setItems
        // instead of inflating again, because the ViewStub can be inflated only a single time.
        if (settingAdapter == null) {
            List<DeviceObviousAdapter.Item> list = buildSettingItems();
            if (list != null && !list.isEmpty()) {
                settingAdapter = new DeviceObviousAdapter(this);
                settingAdapter.setDevice(device);
                ((ViewStub) findViewById(R.id.deviceObviousVS)).inflate();
                ListView listView = (ListView) findViewById(R.id.deviceObviousListView);
                settingAdapter.setItems(list);
                // Items are set and the adapter attached before setListViewHeight, because that
                // helper sizes the ListView from the rows it already has.
                listView.setAdapter(settingAdapter);
                listView.setEnabled(false);
                ScreenUtils.setListViewHeight(listView);
            }
        }

        String name = device.getName();
        setHeader_Title(name);
        // Test accounts also see the converted MAC in brackets after the name, for example
        // "Name(mac)". Other accounts see only the name.
        deviceNameTv.setText(name + (TestAccountUtils.isTestAccount()
                ? "(" + device.getMacConvert() + ")" : ""));
        workTv.setText(name + " " + getString(R.string.device_work));
        // The serial number is shown split into groups of four characters by DeviceBindHelper.
        snTv.setText(DeviceBindHelper.groupEveryFourChars(device.getSn()));
        // 获取设备更新信息
        DeviceManager.getInstance().checkFirmwareUpdate(deviceId, new FirmwareCallback() {
            @Override
            public void onSuccess(FirmwareInfo firmwareInfo) {
                // Saved before the null checks, so even a null result is written to the cache
                // under deviceId.
                ObjectStore.saveObject(mContext, deviceId, firmwareInfo);
                if (firmwareInfo == null || device == null || upgradeNewView == null) { return; }
                // Only a strictly newer server version turns the badge on.
                if (DeviceBindHelper.isNewerVersion(firmwareInfo.getSoftwareVersion(),
                        device.getSoftwareVersion())) {
                    updateUpgradeBadge(true);
                } else { updateUpgradeBadge(false); }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Any failure drops the cached firmware info, so later screens fetch it again.
                // Only error code 10008 also hides the badge; other codes leave it as it was.
                ObjectStore.deleteObject(mContext, deviceId);
                if (10008 == errorCode) { updateUpgradeBadge(false); }
            }
        });

        // For an inactive device the connection line, battery readout, spinner and ECG setting are
        // hidden, and only the last-data-time row stays. refreshConnectState and refreshBattery
        // return early for inactive devices, so this layout is not overwritten later.
        if (!isDeviceActive()) {
            connectLayout.setVisibility(View.GONE);
            powerTextTv.setVisibility(View.GONE);
            powerIconIv.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            connectTv.setText(getString(R.string.hint_connect_state_unconnect));
            connectLayout.setVisibility(View.GONE);
            lastDataTimeLayout.setVisibility(View.VISIBLE);
            ecgSettingView.setVisibility(View.GONE);
        }
        // A time within the current year uses the short app format; any other year uses the static
        // "yyyy/MM/dd HH:mm" pattern. With no time at all the row turns INVISIBLE, which keeps its
        // space in the layout.
        if (device.getLastDataTime() != null) {
            if (DateUtils.isSameYear(new Date(), device.getLastDataTime())) {
                dataUpdateTimeTv.setText(
                        AppInfoProvider.getShortDateFormat().format(device.getLastDataTime()));
            } else {
                dataUpdateTimeTv.setText(
                        dateTimeFormat.format(device.getLastDataTime()));
            }
        } else { lastDataTimeLayout.setVisibility(View.INVISIBLE); }
    }

    /**
     * 久坐item 选中赋值
     */
    private void refreshSedentaryItem() {
        // Returns early when the device has no sedentary row.
        if (sedentaryItem == null) { return; }

        SedentaryCfg sedentaryCfg = deviceManager.getSedentaryCfg(deviceId);
        Log.e(TAG, "setSitValue() called with: " + sedentaryCfg);
        // A missing or disabled config both read as "not open".
        if (sedentaryCfg == null || !sedentaryCfg.isEnable()) {
            sedentaryItem.setValue(
                    getString(R.string.device_not_open)
            );
        } else {
            // Integer division by 60 truncates, so 3600 shows 60 and 150 shows 2. The result fills
            // the device_sedentary format string.
            int minute = sedentaryCfg.getSedentaryTime() / 60;
            sedentaryItem.setValue(
                    String.format(getString(R.string.device_sedentary), minute)
            );
        }
    }

    /**
     * 闹钟item 选中赋值
     */
    private void refreshAlarmItem() {
        // Counts the alarms that are still going to ring. Each enabled repeating alarm counts. An
        // enabled alarm whose weeks string is exactly "0000000" counts only while its ring time is
        // still ahead. Example: three enabled alarms, one of them "0000000" with a past ring time,
        // gives 2.
        int openCount = 0;
        if (alarmClockCfgs != null && alarmClockCfgs.size() != 0) {
            for (AlarmClockCfg alarmClockCfg : alarmClockCfgs) {
                if (alarmClockCfg.isEnable()) {
                    // 单次闹钟只在响铃时间未过时计入
                    if ("0000000".equals(alarmClockCfg.getWeeks())) {
                        // getRingTime is compared directly with System.currentTimeMillis, so it
                        // must be epoch milliseconds for this test to hold.
                        if (System.currentTimeMillis() < alarmClockCfg.getRingTime()) {
                            openCount++;
                        }
                    } else { openCount++; }
                }
            }
        }
        // The count is computed even when the device has no alarm row, and only applied if
        // alarmItem exists.
        if (null != alarmItem) {
            if (openCount > 0) {
                // openCount is both the plural quantity and the format argument, so the plural
                // form and the shown number always agree.
                String value = getResources().getQuantityString(
                        R.plurals.device_alarm_open, openCount, openCount);
                alarmItem.setValue(value);
            } else {
                String value = getString(R.string.device_not_open);
                alarmItem.setValue(value);
            }
        }
    }

    @Override
    protected void initHeader() {
        setHeader_RightClickListener(this);
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        tv_title.setPadding(headerHeight, 0, headerHeight, 0);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids without a case, including btn_real, do nothing.
        switch (v.getId()) {
            // 设备二维码
            case R.id.adm_qrcode_ll: {
                // Reports the click event before opening the QR code screen.
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(
                        mContext,
                        true,
                        true,
                        "wristband_qrcode_function_click",
                        null,
                        null,
                        null,
                        null
                );
                Intent i = new Intent(this, DeviceQrcodeActivity.class);
                // DeviceQrcodeActivity receives the device id and the literal type string
                // "WRISTWAND".
                i.putExtra("deviceId", device.getId());
                i.putExtra("DEVICE_TYPE", "WRISTWAND");
                startActivity(i);
                break;
            }
            case R.id.btn_bin:
                // Asks FileTransferManager to run syncEphemerisIfStale with argument 0. Nothing
                // else on this screen changes.
                FileTransferManager.getInstance().syncEphemerisIfStale(0);
                break;
            case R.id.btn_weather:
                sendUpdateCommand();
                break;
            case R.id.deviceDelete: { // 解绑
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(
                        mContext,
                        true,
                        true,
                        "wristband_delete_function_click",
                        null,
                        null,
                        null,
                        null
                );

                // The default confirmation text includes the device name. When the sale type is
                // not one DeviceBindHelper supports and the last upgrade failed, the ota-specific
                // unbind text replaces it.
                String hint = String.format(
                    getString(R.string.hint_device_delete_format), device.getName()
                );
                SaleType saleType = device.getSaleType();
                if (!DeviceBindHelper.isSaleTypeSupported(saleType)) {
                    if (DeviceManager.getInstance().getUpgradeStatus(device.getId())
                            == DeviceUpgradeStatus.UPGRADE_FAILURE) {
                        hint = getString(R.string.device_ota_unbind);
                    }
                }
                QuitConfirmDialog quitDialog = QuitConfirmDialog.newInstance(hint);
                quitDialog.setConfirmListener(new QuitConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The loading dialog shown here is dismissed in unbindDevice's success
                        // callback or in exitWithError.
                        DialogManager.getInstance().showLoadingDialogWithMessage(DeviceMamboActivity.this,
                                getString(R.string.device_unbinging), true);
                        // Protocol devices first get an unbind command over the connection.
                        // unbindDevice runs on both success and failure, so the account-side
                        // unbind goes ahead even if the device never acknowledges.
                        if (DeviceIdHelper.isProtocolDevice(deviceId)) {
                            DeviceSendCentre.getInstance().unBind(DeviceIdHelper.getProtocolDevice(device), new RequestParsedCallback() {
                                @Override
                                public void onSuccess(Object bean, LsDeviceInfo deviceInfo) {
                                    unbindDevice();
                                }

                                @Override
                                public void onFail(int errorCode) {
                                    unbindDevice();
                                }
                            });
                        } else {
                            unbindDevice();
                        }
                    }
                });
                // The dialog only acts on confirm. Dismissing it leaves the device bound and the
                // screen unchanged.
                quitDialog.show(getSupportFragmentManager(), "");
                break;
            }
            case R.id.deviceUpgrade: { // 升级
                // Both calls always run. startOtaUpdate decides what to show, and startOtaDownload
                // then sends the bundled asset file whichever branch startOtaUpdate took.
                startOtaUpdate();
                startOtaDownload();

                LogicServices.getInstance().getEventReportManager().addCommonEventReport(
                        mContext,
                        true,
                        true,
                        "wristband_ota_update_click",
                        null,
                        null,
                        null,
                        null
                );
                break;
            }
            case R.id.deviceWork: {
                // Builds the help page URL from the server host plus model, software version, the
                // fixed from value "2" and hardware version, filled into the positional %1$s to
                // %5$s slots in that order.
                String urlHost = ServerConfig.getServerHost();
                String modelNum = device.getModel();
                String softversion = device.getSoftwareVersion();
                String hardversion = device.getHardwareVersion();
                String title = device.getName() + getString(R.string.device_work);
                String url = String.format("%1$s/raw/guide/app/explainPage-jump.html" +
                                "?modelNum=%2$s&softwareVersion=%3$s&from=%4$s&hardWareVersion=%5$s",
                        urlHost, modelNum, softversion, "2", hardversion);
                startActivity(WebViewActivity.buildIntent(mContext, title, url));
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(
                        mContext,
                        true,
                        true,
                        "wristband_help_function_click",
                        null,
                        null,
                        null,
                        null
                );
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resolves the bundled "a6ota.lsf" asset to a file path, logs it and hands it to
     * FileTransferManager.sendOtaFile2 for this device with a final argument of 0.
     */
    private void startOtaDownload() {
        String otaFilePath = AssetFileUtil.getAssetFilePath("a6ota.lsf");
        PLogUtil.i("otaFile ", otaFilePath);
        FileTransferManager.getInstance().sendOtaFile2(deviceId, new File(otaFilePath), 0);
    }

    /**
     * Sends an update request to the protocol device found by deviceId. The acknowledgement or
     * error code is only logged; nothing on screen changes.
     */
    private void sendUpdateCommand() {
        DeviceSendCentre.getInstance().sendUpdateDevice(DeviceIdHelper.getProtocolDeviceById(deviceId),
                new RequestParsedCallback<LSHOTA.LSHTxIsUpdateAck>() {
                    @Override
                    public void onSuccess(LSHOTA.LSHTxIsUpdateAck bean, LsDeviceInfo deviceInfo) {
                        PLogUtil.i("更新命令成功==>" + bean.toString());
                    }

                    @Override
                    public void onFail(int i) {
                        PLogUtil.i("更新命令失败==>" + i);
                    }
                });
    }

    /**
     * Unbinds the device from the logged-in user. saleType is read before the call so the success
     * branch can still check it after the asynchronous result.
     */
    private void unbindDevice() {
        SaleType saleType = device.getSaleType();
        DeviceManager.getInstance().unbindDevice(UserManager.getInstance().getLoginUserId(),
                deviceId, new DeviceUserCallback() {
                    @Override
                    public void onSuccess() {
                        // Notifies sync observers before the dialog and toast, so other screens
                        // learn of the unbind before this one finishes.
                        LogicServices.getInstance().getSportDeviceManager().notifySyncObserver();
                        DialogManager.getInstance().dismissCurrentDialog();
                        ToastUtils.showShortToast(DeviceMamboActivity.this,
                                getString(R.string.device_unbind_success));
                        // Only the MamboMid sale type resets the stored previous version code to 1
                        // after unbinding.
                        if (saleType == SaleType.MamboMid) {
                            AppPropertyUtil.setPreviousVersionCode(DeviceMamboActivity.this, 1);
                        }
                        // RESULT_OK tells the launching screen the device is gone before this
                        // activity closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        exitWithError(errorCode, msg);
                    }
                });
    }

    /**
     * Shared failure exit. It clears the loading dialog, shows the server message only when one is
     * present, and closes the screen even though the device stays bound.
     */
    private void exitWithError(int errorCode, String msg) {
        DialogManager.getInstance().dismissCurrentDialog();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(DeviceMamboActivity.this, msg);
        }
        finish();
    }

    /**
     * Chooses between the OTA dialog, a toast, a direct restart from cached firmware and a fresh
     * server check. With state 3 the first block is skipped. State 1 shows OtaDialogFragment.
     * Supported sale types otherwise get the state's message as a toast. State 2 gets the toast
     * unless the last upgrade failed. Example: state 2, UPGRADE_FAILURE, unsupported sale type
     * falls through to the cached-firmware path.
     */
    private void startOtaUpdate() {
        OtaInfoHelper.OtaUpgradeState state = OtaInfoHelper.getUpgradeState(device.getId());
        DeviceUpgradeStatus upgradeStatus =
                DeviceManager.getInstance().getUpgradeStatus(device.getId());
        if (state.getState() != 3) {
            if (state.getState() == 1) {
                OtaDialogFragment.newInstance().show(getSupportFragmentManager(), "");
                return;
            }
            if (DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                ToastUtils.showToast(state.getMessage());
                return;
            }
            if (state.getState() == 2 && (upgradeStatus != DeviceUpgradeStatus.UPGRADE_FAILURE || DeviceBindHelper.isSaleTypeSupported(device.getSaleType()))) {
                ToastUtils.showToast(state.getMessage());
                return;
            }
        }
        // Retries a failed upgrade on an unsupported sale type straight from the cached firmware
        // info, skipping the network. It falls through to a fresh check when nothing is cached.
        if (upgradeStatus == DeviceUpgradeStatus.UPGRADE_FAILURE
                && !DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
            FirmwareInfo firmwareInfo = (FirmwareInfo) ObjectStore.loadObject(this, device.getId());
            if (firmwareInfo != null) {
                startActivity(
                        StartUpdateActivity.buildIntent(mContext, device, firmwareInfo)
                );
                return;
            }
        }
        // The loading dialog is dismissed first in both callbacks below, before any screen or
        // toast appears.
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().checkFirmwareUpdate(deviceId, new FirmwareCallback() {
            @Override
            public void onSuccess(FirmwareInfo firmwareInfo) {
                // The fresh result is cached the same way loadDevice caches it, so the badge logic
                // and later taps see the latest answer.
                ObjectStore.saveObject(mContext, deviceId, firmwareInfo);
                DialogManager.getInstance().dismissCurrentDialog();
                if (firmwareInfo != null) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(
                            mContext,
                            true,
                            true,
                            "ota_update_click",
                            null,
                            null,
                            null,
                            null
                    );
                    // The same failed-upgrade rule as above, now with freshly fetched firmware,
                    // opens StartUpdateActivity directly. Every other case goes to the update-info
                    // screen.
                    if (upgradeStatus == DeviceUpgradeStatus.UPGRADE_FAILURE &&
                            !DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                        startActivity(
                                StartUpdateActivity.buildIntent(
                                        mContext, device, firmwareInfo));
                    } else {
                        startActivity(
                                ShowDeviceUpdateInfoActivity.buildIntent(
                                        mContext, firmwareInfo, device));
                        // 纪录升级前版本号
                        LogicServices.getInstance().getReportManager().setBeforeHardVersion(
                                device.getSoftwareVersion());
                        LogicServices.getInstance().getReportManager().setAlterHardVersion(
                                firmwareInfo.getSoftwareVersion());

                        LogicServices.getInstance().getReportManager().addOtaEvent(
                                "readyupdate",
                                device.getModel(),
                                device.getSoftwareVersion(),
                                device.getSn()
                        ); // 上报数据
                    }
                } else {
                    // A null firmware result shows the common OTA toast layout at the default
                    // position.
                    Toast toast = new Toast(mContext);
                    toast.setView(LayoutInflater.from(mContext).inflate(
                            R.layout.toast_device_ota_common, null));
                    toast.show();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                Log.e(TAG, "onFailed() called with: errorCode = [" + errorCode + "], msg = [" + msg + "]");
                // For 10008 the centred toast is throttled to once per 2000 ms, but the cache
                // removal and badge hiding run every time. Example: two failures 1500 ms apart
                // show one toast and clear the cache twice.
                if (errorCode == 10008) {
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        Toast toast = new Toast(mContext);
                        toast.setView(LayoutInflater.from(mContext).inflate(R.layout.toast_device_ota_common, null));
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        lastToastTime = System.currentTimeMillis();
                    }
                    ObjectStore.deleteObject(mContext, deviceId);
                    updateUpgradeBadge(false);
                } else { ToastUtils.showErrorToast(mContext, msg); }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the device so settings or versions changed on other screens appear. The version
        // texts and the connection line are then redrawn from the fresh record.
        device = deviceManager.getDeviceById(deviceId);
        refreshVersionText();
        refreshConnectState();
        // Registered here and unregistered in onPause, so onDeviceStatus only fires while the
        // screen is in the foreground.
        LogicServices.getInstance().getSportDeviceManager().registerDeviceStatusChange(this);

        // buildSettingItems makes new Item objects and reassigns the row fields, so later
        // refreshes update the rows now shown. If no adapter was made in loadDevice, no list
        // appears here either.
        List<DeviceObviousAdapter.Item> list = buildSettingItems();
        if (list != null && settingAdapter != null) { settingAdapter.setItems(list); }
        registerVoltageListener();
    }

    /**
     * Builds the hardware and software label line with AppLocaleUtil's CJK spacing between the two
     * parts. It appends the algorithm version only when DeviceManager returns a non-empty one.
     */
    private void refreshVersionText() {
        String sb = getString(R.string.device_hardware) +
                device.getHardwareVersion() +
                AppLocaleUtil.getCjkSpacing() +
                getString(R.string.device_software) +
                device.getSoftwareVersion();
        String algorithmVersion =
                DeviceManager.getInstance().getAlgorithmVersion(device.getId());
        if (!TextUtils.isEmpty(algorithmVersion)) {
            sb += getString(R.string.device_algorithm_version) +
                    algorithmVersion;
        }
        versionTv.setText(sb);
    }

    /**
     * 电量监听
     */
    private void registerVoltageListener() {
        // Registers this activity for pushed voltage updates, passing 20000 as the third argument.
        // onPause removes it again.
        if (device == null) { return; }
        DeviceManager.getInstance().registerVoltageListener(device.getId(), this, 20000);
    }

    /**
     * 解绑电量监听
     */
    private void unregisterVoltageListener() {
        if (device == null) { return; }
        DeviceManager.getInstance().unregisterVoltageListener(device.getId());
    }

    @Override
    public void onVoltageChanged(int state, int value) { // 监听电池电量
        // Arrives from DeviceManager. updateBatteryUi moves the work onto the main thread.
        updateBatteryUi(state, value);
    }

    /**
     * 更新ota说明
     */
    private void refreshUpgradeState() {
        // Redraws the upgrade hint and badge from the stored upgrade status and the cached
        // firmware info. A failure status is ignored for sale types DeviceBindHelper supports.
        if (mContext == null || device == null) { return; }

        DeviceUpgradeStatus upgradeStatus =
                DeviceManager.getInstance().getUpgradeStatus(device.getId());

        boolean isDeviceUpgradeFailed =
                upgradeStatus == DeviceUpgradeStatus.UPGRADE_FAILURE;
        if (DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
            isDeviceUpgradeFailed = false;
        }
        newVersionHintTv.setVisibility(
                isDeviceUpgradeFailed ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the connection text's space, so the layout does not
        // shift while the failure hint is shown.
        connectTv.setVisibility(
                isDeviceUpgradeFailed ? View.INVISIBLE : View.VISIBLE);
        if (isDeviceUpgradeFailed) {
            upgradeNewView.setVisibility(View.INVISIBLE);
            refreshView.setVisibility(View.GONE);
        } else {
            // Reads the firmware info cached by loadDevice or startOtaUpdate. A missing entry or a
            // null version hides the badge, and only a strictly newer version shows it.
            FirmwareInfo firmwareInfo =
                    (FirmwareInfo) ObjectStore.loadObject(mContext, device.getId());
            if (firmwareInfo == null || firmwareInfo.getSoftwareVersion() == null) {
                updateUpgradeBadge(false);
            } else if (DeviceBindHelper.isNewerVersion(firmwareInfo.getSoftwareVersion(), device.getSoftwareVersion())) {
                updateUpgradeBadge(true);
            } else { updateUpgradeBadge(false); }
            deviceVersionTv.setText(String.valueOf(device.getSoftwareVersion()));
            refreshVersionText();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so status and voltage callbacks stop while the screen is hidden.
        LogicServices.getInstance().getSportDeviceManager().unregisterDeviceStatusChange(this);
        unregisterVoltageListener();
    }

    /**
     * Listens for connection-state broadcasts. Only those carrying this device's MAC redraw the
     * screen, but the weather list load runs on any such broadcast once this device reads as
     * connected.
     */
    private void registerStatusReceiver() {
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(DeviceActions.ACTION_CONNECT_STATE_CHANGED);
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) { return; }

                if (DeviceActions.ACTION_CONNECT_STATE_CHANGED.equals(action)) {
                    // 连接状态
                    connectState = (DeviceConnectState)
                            intent.getSerializableExtra("DEVICE_CONNECT_STATE");
                    String deviceAddress = intent.getStringExtra("DEVICE_MAC");
                    // An empty MAC or another device's MAC leaves the screen untouched.
                    if (!TextUtils.isEmpty(deviceAddress) && deviceAddress
                            .equals(device.getMac())) { refreshConnectState(); }
                    connectState = deviceManager.getConnectState(deviceId);
                    if (connectState == DeviceConnectState.CONNECTED_SUCCESS) {
                        DeviceBusinessManager.getInstance().startLoadWeatherList();
                    }
                }
            }
        };
        registerReceiver(statusReceiver, statusFilter);
    }

    /**
     * Redraws the connection area in one of three states: connected, Bluetooth off, or
     * reconnecting with a spinner. It then refreshes battery, upgrade badge and setting rows in
     * every branch. Inactive devices return at once, so the layout set in loadDevice is kept.
     */
    private void refreshConnectState() {
        if (!isDeviceActive()) { return; } // 解绑状态不刷新

        connectState = deviceManager.getConnectState(deviceId);
        if (connectState == DeviceConnectState.CONNECTED_SUCCESS) {
            // clearAnimation must come before hiding, otherwise the infinite rotation keeps
            // running on the hidden view.
            refreshView.clearAnimation();
            refreshView.invalidate();
            refreshView.setVisibility(View.GONE);
            connectTv.setText(getString(R.string.device_connect_success));
            connectLayout.setVisibility(View.GONE);
            lastDataTimeLayout.setVisibility(View.VISIBLE);
            SaleType saleType = device.getSaleType();
            // The ECG setting entry appears only for the LSA6 sale type while connected.
            if (saleType == SaleType.LSA6) {
                ecgSettingView.setVisibility(View.VISIBLE);
            } else{
                ecgSettingView.setVisibility(View.GONE);
            }
            refreshLastDataTime();
        } else if (!deviceManager.isBluetoothEnabled()) {
            // 判断 蓝牙是否开启
            ToastUtils.showShortToast(this, getString(R.string.device_ble_not));
            connectTv.setText(getString(R.string.hint_connect_state_unconnect));
            connectLayout.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            if (isDeviceActive()) { refreshLastDataTime(); }
        } else { // 断开重试刷新
            connectTv.setText(getString(R.string.hint_connect_state_try_connecting));
            connectLayout.setVisibility(View.GONE);
            refreshView.clearAnimation();
            // The old animation is cancelled and dropped before a new one is built, so repeated
            // reconnect passes never stack spins on refreshView.
            if (rotateAnimation != null) {
                rotateAnimation.cancel();
                rotateAnimation = null;
            }
            refreshView.setVisibility(View.VISIBLE);
            // Rotates 0 to 360 degrees around the view's centre, once every 1000 ms, repeating
            // indefinitely until cleared.
            rotateAnimation = new RotateAnimation(
                    0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setFillAfter(false);
            refreshView.setAnimation(rotateAnimation);
            rotateAnimation.start();
        }
        refreshBattery();
        refreshUpgradeState();
        refreshSettingItems();
    }

    /**
     * 刷新设置项目
     */
    private void refreshSettingItems() {
        if (settingAdapter != null) {
            refreshAlarmItem();              //闹钟
            refreshSedentaryItem();          //久坐
            refreshCallSetting();            //来电提醒刷新
            refreshNightMode();              //夜间模式推送时间
            refreshWristWay();
            refreshHeartItem();
            refreshNoDisturb();              //免打扰模式
            refreshTimeFormat();
            refreshScreenDirection();        //屏幕显示方向
            refreshHeartRemind();            //心率异常提醒
            refreshDialStyle();              //表盘
            refreshWechatSetting();
            refreshSmsSetting();
            refreshMessageSetting();
            refreshSportItems();
            settingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新 电量 UI
     */
    private void refreshBattery() {
        // Skips devices without an id and inactive devices, whose battery area loadDevice already
        // hid.
        if (TextUtils.isEmpty(deviceId)) { return; }
        if (!isDeviceActive()) {
            return; // 解绑状态不刷新
        }
        // 连接状态
        DeviceConnectState connectionState =
                deviceManager.getConnectState(deviceId);
        if (connectionState == null) { return; }
        // 连接成功才更新 电量信息 刷新
        if (connectionState == DeviceConnectState.CONNECTED_SUCCESS) {
            // The cached array holds the state at index 0 and the value at index 1. It is drawn at
            // once, then a live check replaces it through the same updateBatteryUi path.
            int[] voltageStatus = LogicServices.getInstance().
                    getSportDeviceManager().getCacheVoltageStatus(deviceId);
            if (voltageStatus != null) {
                updateBatteryUi(voltageStatus[0], voltageStatus[1]);
            }
            LogicServices.getInstance().getSportDeviceManager()
                    .checkDeviceVoltageStatus(deviceId, new VoltageCallback() {
                        @Override
                        public void onVoltageChanged(int state, int value) {
                            updateBatteryUi(state, value);
                        }
                    });
        } else { connectLayout.setVisibility(View.GONE); }
    }

    /**
     * Posts at the front of the main queue so battery updates go ahead of pending work. It
     * rechecks id, active flag and connection when it runs, because they may change between
     * posting and running.
     */
    private void updateBatteryUi(int state, int value) {
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(deviceId)) {
                    return;
                }
                if (!isDeviceActive()) {
                    return;
                }
                if (deviceManager.getConnectState(deviceId) !=
                        DeviceConnectState.CONNECTED_SUCCESS) {
                    connectLayout.setVisibility(View.GONE);
                } else {
                    // State -1 hides the battery area, 0 shows the level and 1 shows charging;
                    // other states change nothing. Example: state 0, value 75 shows "75%" with the
                    // icon returned by getBatteryIconRes(75).
                    if (state == -1) {
                        connectLayout.setVisibility(View.GONE);
                    } else if (state == 0) {
                        connectLayout.setVisibility(View.GONE);
                        lastDataTimeLayout.setVisibility(View.VISIBLE);
                        int imageIdLevel = DeviceBindHelper.getBatteryIconRes(value);
                        batteryIconIv.setImageResource(imageIdLevel);
                        powerIconIv.setImageResource(imageIdLevel);
                        batteryTv.setText(value + "%");
                        powerTextTv.setText(value + "%");
                        powerTextTv.setVisibility(View.VISIBLE);
                        powerIconIv.setVisibility(View.VISIBLE);
                        // A level reading also triggers a refresh of the last-data time from the
                        // server.
                        refreshLastDataTime();
                    } else if (state == 1) {
                        connectLayout.setVisibility(View.GONE);
                        batteryIconIv.setImageResource(
                                R.mipmap.icon_battery_charging);
                        powerIconIv.setImageResource(
                                R.mipmap.icon_battery_charging);
                        batteryTv.setText(R.string.charging);
                        powerTextTv.setText(R.string.charging);
                        powerTextTv.setVisibility(View.VISIBLE);
                        powerIconIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerStatusReceiver in onCreate. The spinner is cancelled so it does not
        // outlive the view.
        unregisterReceiver(statusReceiver);
        if (rotateAnimation != null) { rotateAnimation.cancel(); }
    }

    /**
     * 连接状态回调
     */
    @Override
    public void onDeviceStatus(DeviceStatus deviceStatus) {
        // Filters status events to this screen's device; events for other devices or with a null
        // status are dropped.
        if (deviceId != null &&
                deviceStatus != null &&
                deviceStatus.getDeviceId().equals(deviceId)) {
            refreshConnectState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 reloads the alarm list before recounting, and request 2 refreshes the
        // sedentary row only on RESULT_OK. Any other request code is treated as an OTA return and
        // redraws the upgrade state. The adapter is notified in every case.
        switch (requestCode) {
            case 1: { // 闹钟更新
                alarmClockCfgs = DeviceManager.getInstance().getAlarmClocks(deviceId);
                refreshAlarmItem();
                break;
            }
            case 2: { // 久坐返回
                Log.e(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
                if (resultCode == RESULT_OK) {
                    refreshSedentaryItem();
                }
                break;
            }
            default: { // ota更新
                refreshUpgradeState();
                break;
            }
        }
        if (settingAdapter != null) { settingAdapter.notifyDataSetChanged(); }
    }

    /**
     * 刷新来电提醒状态
     */
    public void refreshCallSetting() {
        // Shows open or not open from the call-reminder flag alone. Unlike the message rows, it
        // does not check the system notification permission.
        if (callItem == null) { return; }

        DeviceManager deviceManager = DeviceManager.getInstance();
        boolean callEnable = deviceManager.isCallReminderEnabled(deviceId);
        if (callEnable) {
            callItem.setValue(
                    getStringById(R.string.device_setting_open)
            );
        } else {
            callItem.setValue(
                    getStringById(R.string.device_not_open)
            );
        }
    }

    /**
     * 刷新消息提醒
     */
    public void refreshMessageSetting() {
        if (messageItem == null) { return; }
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Shows open only when the app's system notifications are enabled and the device's message
        // reminder is on. It reads not open otherwise, even if the device flag is set.
        boolean messageNoticeStatus = false;
        if (SystemUtil.isNotificationEnabled(mContext)) {
            messageNoticeStatus =
                    deviceManager.isMessageReminderEnabled(deviceId);
        }
        if (messageNoticeStatus) {
            messageItem.setValue(
                    getStringById(R.string.device_setting_open)
            );
        } else {
            messageItem.setValue(
                    getStringById(R.string.device_not_open)
            );
        }
    }

    /**
     * 短信同步开关
     */
    public void refreshSmsSetting() {
        if (smsItem == null) {
            return;
        }
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Same rule as the message row, using the SMS reminder type.
        boolean smsSyncEnable = false;
        if (SystemUtil.isNotificationEnabled(mContext)) {
            if (deviceManager.isMsgReminderEnabled(deviceId, LSEMsgReminderAlertType.SMS)) {
                smsSyncEnable = true;
            }
        }
        if (smsSyncEnable) {
            smsItem.setValue(
                    getStringById(R.string.device_setting_open)
            );
        } else {
            smsItem.setValue(
                    getStringById(R.string.device_not_open)
            );
        }
    }

    public void refreshNotificationSetting() {
        if (null == notificationItem) {
            return;
        }

        // Open when any of the WeChat, Gmail or WhatsApp reminders is on and system notifications
        // are enabled. For example, Gmail alone on gives open, while all three on with
        // notifications disabled gives not open.
        boolean isWechatSyncEnable = deviceManager.isMsgReminderEnabled(deviceId, LSEMsgReminderAlertType.WECHAT);

        boolean isGmailMsgEnable = deviceManager.isMsgReminderEnabled(deviceId, LSEMsgReminderAlertType.GMAIL);

        boolean isWhatsAppEnable = deviceManager.isMsgReminderEnabled(deviceId, LSEMsgReminderAlertType.WHATSAPP);

        boolean isNotificationEnable = isWechatSyncEnable || isGmailMsgEnable || isWhatsAppEnable;

        if (SystemUtil.isNotificationEnabled(mContext) && isNotificationEnable) {
            notificationItem.setValue(getStringById(R.string.device_setting_open));
        } else {
            notificationItem.setValue(getStringById(R.string.device_not_open));
        }
    }

    public void refreshWechatSetting() {
        if (wechatItem == null) {
            return;
        }
        // Same rule as the message row, using the WeChat reminder type only.
        boolean wechatMsgEnable = false;
        if (SystemUtil.isNotificationEnabled(mContext)) {
            wechatMsgEnable = deviceManager.isMsgReminderEnabled(deviceId, LSEMsgReminderAlertType.WECHAT);
        }
        if (wechatMsgEnable) {
            wechatItem.setValue(
                    getStringById(R.string.device_setting_open)
            );
        } else {
            wechatItem.setValue(
                    getStringById(R.string.device_not_open)
            );
        }
    }

    /**
     * 夜间模式推送时间
     */
    public void refreshNightMode() {

        if (nightModeItem == null) {
            return;
        }
        NightModeCfg nightModeCfg =
                DeviceManager.getInstance().getNightModeCfg(deviceId);
        // A missing config is shown as off and unchecked, so the row never keeps a stale range.
        if (nightModeCfg == null) {
            nightModeItem.setChecked(false);
            nightModeItem.setValue(getResources().getString(R.string.device_not_open));
            return;
        }
        boolean isOpen = nightModeCfg.isOpen();
        nightModeItem.setChecked(nightModeCfg.isOpen());
        if (isOpen) {
            StringBuffer tempBuffer = new StringBuffer();
            // Formats the range with two-digit hours and minutes, so start 22:0 and end 7:30 show
            // as "22:00-07:30".
            tempBuffer.append(String.format("%02d", nightModeCfg.getStartHour())).append(":").append(String.format("%02d", nightModeCfg.getStartMinute()))
                    .append("-").append(String.format("%02d", nightModeCfg.getEndHour())).append(":").append(String.format("%02d", nightModeCfg.getEndMinute()));
            nightModeItem.setValue(tempBuffer.toString());
        } else {
            nightModeItem.setValue(getResources().getString(R.string.device_not_open));
        }
    }

    public void refreshWristWay() {
        if (wristItem == null) {
            return;
        }
        // Wear style 0 means left; any other value is shown as right.
        if (DeviceManager.getInstance().getWearStyle(deviceId) == 0) {
            wristItem.setValue(getResources().getString(R.string.device_wrist_left));
        } else {
            wristItem.setValue(getResources().getString(R.string.device_wrist_right));
        }
    }

    public void refreshHeartItem() {
        if (heartItem == null) {
            return;
        }
        // Mode 2 shows open, 1 shows save mode and 0 shows not open. Any other value leaves the
        // row's previous text.
        int status = DeviceManager.getInstance().getHeartRateDetectMode(deviceId);
        if (status == 2) {
            heartItem.setValue(getResources().getString(R.string.device_setting_open));
        } else if (status == 1) {
            heartItem.setValue(getResources().getString(R.string.device_heart_save_mode));
        } else if (status == 0) {
            heartItem.setValue(getResources().getString(R.string.device_not_open));
        }
    }

    /**
     * 更新心率异常提醒
     */
    public void refreshHeartRemind() {

        if (heartRemindItem == null || TextUtils.isEmpty(deviceId)) {
            return;
        }
        LSEHRRemindCfg remindCgf =
                DeviceManager.getInstance().getHeartRateRemindCfg(deviceId);
        // With no config the row keeps whatever value it had, unlike night mode, which resets to
        // not open.
        if (remindCgf == null) {
            return;
        }
        if (remindCgf.isOpen()) {
            heartRemindItem.setValue(getStringById(R.string.device_setting_open));
        } else {
            heartRemindItem.setValue(getStringById(R.string.device_not_open));
        }
    }

    public void refreshScreenDirection() {
        if (screenDirectionItem == null) {
            return;
        }
        int screenDirection = DeviceManager.getInstance()
                .getScreenDirection(deviceId);
        // 0 is landscape and 1 is portrait. Other values leave the previous text.
        if (screenDirection == 0) {
            screenDirectionItem.setValue(getResources().getString(R.string.device_screen_landscape));
        } else if (screenDirection == 1) {
            screenDirectionItem.setValue(getResources().getString(R.string.device_screen_portrait));
        }
    }

    public void refreshSportItems() {
        // Joins the names of the enabled sports with single spaces in the stored order. If none
        // are enabled, or the list is missing, the row keeps its old value.
        if (null == sportItem || TextUtils.isEmpty(deviceId)) {
            return;
        }
        List<SportType> sportTypes =
                DeviceManager.getInstance().getSportTypes(deviceId);
        if (null == sportTypes || sportTypes.isEmpty()) {
            return;
        }
        List<SportType> sportTypesList = new ArrayList<>();
        for (SportType sortType : sportTypes) {
            if (sortType.isEnable()) {
                sportTypesList.add(sortType);
            }
        }
        if (sportTypesList.isEmpty()) {
            return;
        }
        StringBuffer sbf = new StringBuffer();
        int listSize = sportTypesList.size();
        for (int index = 0; index < listSize; index++) {
            if (index != 0) {
                sbf.append(" ");
            }
            SportType sport = sportTypesList.get(index);
            String title = "";
            // Types 0 to 11 map to named strings. Any other type gives an empty title that still
            // takes a separator space, so enabled types 0, 42 and 3 produce "run  swim" with two
            // spaces.
            switch (sport.getSportsType()) {
                case 0://跑步
                    title = getResources().getString(R.string.device_screen_content_run);
                    break;
                case 1:// 步行
                    title = getResources().getString(R.string.device_screen_content_walk);
                    break;
                case 2:// 骑车
                    title = getResources().getString(R.string.device_screen_content_riding);
                    break;
                case 3:// 游泳
                    title = getResources().getString(R.string.device_screen_content_swim);
                    break;
                case 4: // 健身
                    title = getResources().getString(R.string.device_screen_content_bodybuilding);
                    break;
                case 5: // 篮球
                    title = getResources().getString(R.string.device_screen_content_basketball);
                    break;
                case 6: // 足球
                    title = getResources().getString(R.string.device_screen_content_football);
                    break;
                case 7: // 羽毛球
                    title = getResources().getString(R.string.device_screen_content_badminton);
                    break;
                case 8: // 排球
                    title = getResources().getString(R.string.device_screen_content_volleyball);
                    break;
                case 9: // 乒乓球
                    title = getResources().getString(R.string.device_screen_content_ping_pong);
                    break;
                case 10: // 瑜伽
                    title = getResources().getString(R.string.device_screen_content_yoga);
                    break;
                case 11:
                    title = getResources().getString(R.string.device_screen_content_gaming);
                    break;
            }
            sbf.append(title);
        }
        sportItem.setValue(sbf.toString());
    }

    public void refreshDialStyle() {
        if (null == dialStyleItem || TextUtils.isEmpty(deviceId) ||
                device == null) {
            return;
        }
        // Looks up the dial property whose style matches the device's current dial style id, and
        // shows its name. With no match the row is not changed.
        int styleId = DeviceManager.getInstance().getDialStyle(deviceId);
        PdctProertyValue dialStyle = findDialProperty(device, styleId);
        if (dialStyle != null) {
            dialStyleItem.setValue(dialStyle.getName());
        }
    }

    /**
     * Returns the first property whose style equals styleId, or null if the device or its property
     * list is missing or nothing matches.
     */
    private static PdctProertyValue findDialProperty(Device device, int styleId) {
        if (device == null) { return null; }
        List<PdctProertyValue> properties = device.getDialProperties();
        if (properties != null) {
            for (PdctProertyValue property : properties) {
                if (property.getStyle() == styleId) {
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null device, for LSA6 and for any sale type outside the listed set, and
     * loadDevice then skips the list. Otherwise each supported setting adds a row, in the order
     * written here, which is the display order. As a side effect each row field is reassigned and
     * its value filled at once.
     */
    private List<DeviceObviousAdapter.Item> buildSettingItems() {
        if (device == null) { return null; }

        SaleType saleType = device.getSaleType();

        if (saleType == SaleType.LSA6) {
            return null;
        }

        if (saleType != SaleType.MamboCall && saleType != SaleType.MamboHR && saleType != SaleType.MamboWatch
                && saleType != SaleType.MamboGold && saleType != SaleType.MamboMT && saleType != SaleType.MamboDD
                && saleType != SaleType.MamboMid && saleType != SaleType.MamboAir && saleType != SaleType.Mambo3
                && saleType != SaleType.M5 &&saleType != SaleType.LSA6
                ) {
            return null;
        }
        List<DeviceObviousAdapter.Item> list = new ArrayList<>();
        DeviceManager deviceManager = DeviceManager.getInstance();

        // 心率开关
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.HEARTRATE_MEATURE)) {
            heartItem = new DeviceObviousAdapter.Item(4);
            heartItem.setTitle(getResources().getString(
                    R.string.intelligent_heart));
            refreshHeartItem();
            list.add(heartItem);
        }

        // 闹钟
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.ALARM_CLOCK)) {
            // The alarm list is loaded before the row is made, because refreshAlarmItem counts
            // from this field.
            alarmClockCfgs = deviceManager.getAlarmClocks(deviceId);
            alarmItem = new DeviceObviousAdapter.Item(0);
            alarmItem.setTitle(getResources().getString(R.string.device_alarm));
            refreshAlarmItem();
            list.add(alarmItem);
        }

        // 夜间模式
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.NIGHT_MODE)) {
            nightModeItem = new DeviceObviousAdapter.Item(8);
            nightModeItem.setTitle(getResources().getString(R.string.device_nightmode));
            refreshNightMode();
            list.add(nightModeItem);
        }

        // 免打扰模式
        if (deviceManager.isSettingSupportedByDevice(device,
                DeviceSettingType.NO_DISTURB)) {
            noDisturbItem = new DeviceObviousAdapter.Item(15);
            noDisturbItem.setTitle(getResources().getString(R.string.device_no_disturb_mode));
            refreshNoDisturb();
            list.add(noDisturbItem);
        }

        // 久坐
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.SEDENTARY)) {
            sedentaryItem = new DeviceObviousAdapter.Item(1);
            sedentaryItem.setTitle(getResources().getString(R.string.device_sit));
            refreshSedentaryItem();
            list.add(sedentaryItem);
        }

        // 来电
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.CALL)) {
            callItem = new DeviceObviousAdapter.Item(2);
            callItem.setTitle(getResources().getString(R.string.device_call));
            refreshCallSetting();
            list.add(callItem);
        }

        // 消息
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.MESSAGE)
                && (saleType == SaleType.MamboWatch || saleType == SaleType.LSA6)) {
            messageItem = new DeviceObviousAdapter.Item(3);
            messageItem.setTitle(getResources().getString(R.string.device_message));
            refreshMessageSetting();
            list.add(messageItem);
        }

        // 微信开关
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.MSG_WECHAT) && (saleType == SaleType.MamboDD
                || saleType == SaleType.MamboGold || saleType == SaleType.MamboMT
                || saleType == SaleType.MamboMid || saleType == SaleType.M5)) {
            wechatItem = new DeviceObviousAdapter.Item(11);
            wechatItem.setTitle(getResources().getString(R.string.device_wechat));
            refreshWechatSetting();
            list.add(wechatItem);
        }

        //增加新的通知开关(微信、WhatsApp、Gmail)
        if (SaleType.Mambo3 == saleType) {
            notificationItem = new DeviceObviousAdapter.Item(17);
            notificationItem.setTitle(getStringById(R.string.device_notification_title));
            refreshNotificationSetting();
            list.add(notificationItem);
        }

        // 短信开关
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.MSG_SMS) && (saleType == SaleType.MamboDD ||
                saleType == SaleType.MamboGold || saleType == SaleType.MamboMT
                || saleType == SaleType.MamboMid || saleType == SaleType.Mambo3
                || saleType == SaleType.M5)) {
            smsItem = new DeviceObviousAdapter.Item(10);
            smsItem.setTitle(getResources().getString(R.string.device_sms));
            refreshSmsSetting();
            list.add(smsItem);
        }

        // 佩戴方式
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.WRIST_WAY)) {
            wristItem = new DeviceObviousAdapter.Item(5);
            wristItem.setTitle(getResources().getString(R.string.device_wristmode));
            refreshWristWay();
            list.add(wristItem);

        }

        // 屏幕方向
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.SCREEN_DIRECTION)) {
            screenDirectionItem = new DeviceObviousAdapter.Item(6);
            screenDirectionItem.setTitle(getResources().getString(R.string.device_screen_dir));
            refreshScreenDirection();
            list.add(screenDirectionItem);
        }

        // 运动项目
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.SPORT_TYPE)) {
            sportItem = new DeviceObviousAdapter.Item(14);
            sportItem.setTitle(getResources().getString(R.string.device_sport_item_setting));
            refreshSportItems();
            list.add(sportItem);
        }

        // 屏幕内容
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.SCREEN_CONTENT)) {
            screenContentItem = new DeviceObviousAdapter.Item(7);
            screenContentItem.setTitle(getResources().getString(R.string.device_screen_content));
            list.add(screenContentItem);
        }

        // 表盘样式
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.DIAL_STYLE)) {
            dialStyleItem = new DeviceObviousAdapter.Item(9);
            dialStyleItem.setTitle(getResources().getString(R.string.device_dial_style));
            refreshDialStyle();
            list.add(dialStyleItem);
        }

        //时间格式
        if (deviceManager.isSettingSupported(deviceId, DeviceSettingType.TIME_FORMAT)) {
            timeFormatItem = new DeviceObviousAdapter.Item(16);
            timeFormatItem.setTitle(getResources().getString(R.string.device_24hour));
            refreshTimeFormat();
            list.add(timeFormatItem);
        }
        // May be empty when no setting is supported; loadDevice treats an empty list like null and
        // creates no adapter.
        return list;
    }

    public void refreshTimeFormat() {
        if (timeFormatItem == null) {
            return;
        }
        // The 24-hour row is checked when the stored time format is 0. Every other value leaves it
        // unchecked.
        int timeFormat = DeviceManager.getInstance().getTimeFormat(deviceId);
        timeFormatItem.setChecked(timeFormat == 0);
    }

    public void refreshNoDisturb() {

        if (noDisturbItem == null) {
            return;
        }
        // Follows the same pattern as night mode. A null config resets to unchecked and not open;
        // otherwise the checked state follows isOpen and the range is formatted with two-digit
        // fields.
        NoDisturbModeCfg noDisturbModeCfg =
                DeviceManager.getInstance().getNoDisturbCfg(deviceId);
        if (noDisturbModeCfg == null) {
            noDisturbItem.setChecked(false);
            noDisturbItem.setValue(getResources().getString(R.string.device_not_open));
            return;
        }

        boolean isOpen = noDisturbModeCfg.isOpen();
        noDisturbItem.setChecked(noDisturbModeCfg.isOpen());

        if (isOpen) {
            StringBuffer tempBuffer = new StringBuffer();
            tempBuffer.append(String.format("%02d", noDisturbModeCfg.getStartHour())).append(":").append(String.format("%02d", noDisturbModeCfg.getStartMinute()))
                    .append("-").append(String.format("%02d", noDisturbModeCfg.getEndHour())).append(":").append(String.format("%02d", noDisturbModeCfg.getEndMinute()));
            noDisturbItem.setValue(tempBuffer.toString());
        } else {
            noDisturbItem.setValue(getResources().getString(R.string.device_not_open));
        }
    }

    /**
     * device是否处于激活状态
     */
    private boolean isDeviceActive() {
        // A null device counts as inactive, which makes the connection and battery refreshers
        // return early.
        return device != null && device.isActive();
    }

    /**
     * 刷新最近数据更新时间
     */
    private void refreshLastDataTime() {

        // Hides the row first when the local record has no time, then asks the server for fresh
        // device info. Only a returned device with a last-data time shows the row again.
        if (device == null || TextUtils.isEmpty(device.getId())) {
            return;
        }
        if (device.getLastDataTime() == null) {
            lastDataTimeLayout.setVisibility(View.INVISIBLE);
        }

        DeviceManager.getInstance().refreshDeviceInfo(device.getId(), new DeviceSyncCallback() {
            @Override
            public void onResult(boolean isSuccess, Device d) {
                if (d == null) {
                    return;
                }
                if (d.getLastDataTime() == null) {
                    return;
                }
                lastDataTimeLayout.setVisibility(View.VISIBLE);
                // Uses the same year rule as loadDevice, so local and refreshed times use the same
                // format.
                if (DateUtils.isSameYear(
                        new Date(), d.getLastDataTime())) {
                    dataUpdateTimeTv.setText(
                            AppInfoProvider.getShortDateFormat().format(
                                    d.getLastDataTime()));
                } else {
                    dataUpdateTimeTv.setText(
                            dateTimeFormat.format(
                                    d.getLastDataTime()));
                }
            }
        });
    }

    private void updateUpgradeBadge(boolean hasNewVersion) {
        // INVISIBLE keeps the badge's space, so showing or hiding it does not move the upgrade
        // row.
        upgradeNewView.setVisibility(hasNewVersion ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onWarning(String warningText, int code) {

    }

    @Override
    public void onError(String errorText) {

    }

    @Override
    public void onStateChanged(String stateText, int state) {

    }
}
