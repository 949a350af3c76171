/*
 * Shows one bound device, picked by the "deviceId" intent extra, with its name, serial, image and
 * a feature list of users, Wi‑Fi and unit. BLE devices also get a connection-state line and a
 * status broadcast receiver; S9Fit devices get a firmware upgrade row. The device can be unbound
 * from here. onCreate binds the views before initData fills them, and registers this activity with
 * the sport device manager's sync. onComplete closes the page once the device is no longer among
 * the logged-in user's devices. For BLE devices, unbinding first sends an unbind command, with a
 * 2-second timeout, before DeviceManager.unbindDevice is called.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.logger.Logger;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.callback.FirmwareCallback;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.jumpaction.extras.IntentExtras;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.device.manage.CompletionListener;
import gz.calrovia.lsecg.ui.adapter.FeatureAdapter;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceVenderInfoActivity;
import gz.calrovia.lsecg.ui.activity.device.ota.OtaDialogFragment;
import gz.calrovia.lsecg.ui.activity.device.ota.OtaInfoHelper;
import gz.calrovia.lsecg.ui.activity.device.ota.ShowDeviceUpdateInfoActivity;
import gz.calrovia.lsecg.ui.activity.device.ota.StartUpdateActivity;
import gz.calrovia.lsecg.ui.activity.device.utils.DeviceActions;
import gz.calrovia.lsecg.ui.activity.mine.QuitConfirmDialog;
import gz.calrovia.lsecg.ui.activity.mine.SettingActivity;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;
import gz.calrovia.lsecg.ui.view.device.DeviceListView;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ObjectStore;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles every clickable view, switching on its id. onComplete is the callback for
 * the sport device manager's sync observer.
 */
public class DeviceMelodyActivity extends BaseActivity implements View.OnClickListener,CompletionListener {
    private DeviceManager deviceManager;
    private TextView connectStateText;
    private TextView deviceNameText;
    private RelativeLayout qrcodeLayout;

    private TextView snText;
    private TextView deviceIdText;
    private ImageView deviceImage;

    /**
     * Read from the intent with "" as the default, so a missing extra leads to a lookup that
     * initData treats as an unknown device when it returns null.
     */
    private String deviceId;
    /**
     * Reloaded in onResume, so edits made on other screens show when the user comes back.
     */
    private Device device;
    private SaleType saleType;
    private View upgradeView;
    /**
     * Registered only for BLE devices; it stays null otherwise, which is why onDestroy checks it
     * before unregistering.
     */
    BroadcastReceiver statusReceiver;
    private ImageView addIcon;
    private View debugView;
    private TextView deviceVersionText;

    private TextView titleText;
    private TextView workText;
    private DeviceListView obviousListView;
    private FeatureAdapter.FeatureItem userItem;
    /**
     * Stays null unless the device reports isWifi; onActivityResult request code 2 still calls
     * updateWifiState, which writes to this item.
     */
    private FeatureAdapter.FeatureItem wifiItem;
    /**
     * Created only when canSetUnit is true; its subtitle is the unit text from DeviceManager.
     */
    private FeatureAdapter.FeatureItem unitItem;
    private List<FeatureAdapter.FeatureItem> featureItems;
    private FeatureAdapter featureAdapter;
    /**
     * Loaded in initData and reloaded when an activity started with request code 1 returns;
     * updateUserCount turns its size into the user-count subtitle.
     */
    private List<DeviceUser> deviceUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_melody);
        // Asks the sport device manager to sync device info before the views are filled; the
        // result arrives later through onComplete.
        LogicServices.getInstance().getSportDeviceManager().syncDeviceinfo();
        bindViews();
        initData();
        // Paired with unregisterSyncObserver in onDestroy so the manager stops calling onComplete
        // on a destroyed activity.
        LogicServices.getInstance().getSportDeviceManager().registerSyncObserver(this);
    }

    @Override
    protected void initHeader() {

    }

    private void bindViews() {
        upgradeView = findViewById(R.id.deviceUpgrade);
        upgradeView.setOnClickListener(this);
        // These three upgrade views are declared further down the class and are used by
        // showUpgradeState, which checks upgradeNewText for null before touching them.
        upgradeNewText = (TextView) findViewById(R.id.deviceUpgradeNew);
        versionText = (TextView) findViewById(R.id.adm_deviceVersion_tv);
        upgradeNextArrow = findViewById(R.id.iv_update_next);
        connectStateText = (TextView) findViewById(R.id.deviceConnect);
        // The second header slot is hidden; the left slot closes the page and the first slot,
        // given the device_add icon below, opens DeviceScanActivity.
        findViewById(R.id.layout_second).setVisibility(View.GONE);
        findViewById(R.id.layout_left).setOnClickListener(this);
        findViewById(R.id.layout_first).setOnClickListener(this);
        findViewById(R.id.deviceDelete).setOnClickListener(this);
        debugView = findViewById(R.id.debugA6);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.deviceQrcodeLayout);
        qrcodeLayout.setOnClickListener(this);
        deviceImage = (ImageView) findViewById(R.id.deviceIV);
        deviceNameText = (TextView) findViewById(R.id.deviceName);
        addIcon = (ImageView) findViewById(R.id.first_right);
        addIcon.setImageResource(R.mipmap.device_add);
        findViewById(R.id.deviceWork).setOnClickListener(this);
        findViewById(R.id.deviceQrcode).setOnClickListener(this);
        obviousListView = (DeviceListView) findViewById(R.id.deviceObviousListView);

        deviceVersionText = (TextView) findViewById(R.id.deviceVersion);
        snText = (TextView) findViewById(R.id.adm_deviceSn_tv);
        titleText = (TextView) findViewById(R.id.tv_title);
        workText = (TextView) findViewById(R.id.deviceWork);
    }

    private void initData() {
        // Everything below depends on the device record; when it is unknown the method returns and
        // the bound views keep their layout defaults.
        deviceId = IntentExtras.getString2("deviceId", getIntent(), "");
        deviceManager = DeviceManager.getInstance();
        device = deviceManager.getDevice(deviceId);
        if (device == null) return;
        initConnectionState();
        setupUpgradeSection();
        // The serial is shown in groups of four characters through DeviceBindHelper.
        snText.setText(DeviceBindHelper.groupEveryFourChars(device.getSn()));
        String name = device.getName();
        // A null name leaves the title, help text and name label at their layout defaults.
        if (name != null) {
            titleText.setText(name);
            workText.setText(name + " " + getString(R.string.device_work));
            deviceNameText.setText(name);
            setHeader_Title(name);
        }
        deviceUsers = deviceManager.getDeviceUsers(deviceId);
        featureAdapter = new FeatureAdapter(getSupportFragmentManager(),this);
        featureAdapter.setDevice(device);
        featureItems = new ArrayList<>();
        // The thumbnail URL requests a 40dp square converted to pixels, with the device type icon
        // as placeholder until the image loads.
        ImageUtil.displayImageWithPlaceholder(ImageUrlUtil.getThumbnailUrl(device.getDefaultImgUrl(), DensityUtil.dip2px(this, 40.0F), DensityUtil.dip2px(this, 40.0F)), deviceImage, DeviceBindHelper.getDeviceIconRes(device));
        // The user item is always the first row; the Wi‑Fi and unit rows are appended only when
        // the device supports them, so the list has one to three rows.
        userItem = new FeatureAdapter.FeatureItem(0);
        updateUserCount();
        featureItems.add(userItem);
        Log.i(TAG, "initData: " + device);
        saleType = device.getSaleType();
        Log.i(TAG, "initData: " + saleType);
        if (device.isWifi()) {
            wifiItem = new FeatureAdapter.FeatureItem(1);
            updateWifiState();
            featureItems.add(wifiItem);
        }
        if (device.canSetUnit()) {
            unitItem = new FeatureAdapter.FeatureItem(2);
            unitItem.setSubtitle(deviceManager.getUnit(deviceId));
            featureItems.add(unitItem);
        }
        featureAdapter.setItems(featureItems);
        obviousListView.setAdapter(featureAdapter);
        // The list is disabled and its height is set from its content after the adapter has the
        // items, so the height call must follow setItems and notifyDataSetChanged.
        obviousListView.setEnabled(false);
        featureAdapter.notifyDataSetChanged();
        ScreenUtils.setListViewHeight(obviousListView);

        //judge device type
        if (saleType == SaleType.InterConnection) {//互联
            // An empty name falls back to the generic device string here, unlike the earlier name
            // block, which only skips null.
            if (!TextUtils.isEmpty(device.getName())) {
                deviceNameText.setText(device.getName());
            } else {
                deviceNameText.setText(R.string.lifesence_device);
            }

            findViewById(R.id.viewDividerUser).setVisibility(View.GONE);
            findViewById(R.id.llWarpper).setVisibility(View.GONE);
            findViewById(R.id.llConnectDeviceInfoItems).setVisibility(View.VISIBLE);
            deviceIdText = (TextView) findViewById(R.id.tvDeviceID);
            deviceIdText.setText(DeviceBindHelper.groupEveryFourChars(device.getSn()));

            findViewById(R.id.rlMerchant).setOnClickListener(this);
        } else if (device.getSaleType() == SaleType.S5Mini || device.getSaleType() == SaleType.S9Fit) {
            qrcodeLayout.setVisibility(View.GONE);
            findViewById(R.id.llConnectDeviceInfoItems).setVisibility(View.VISIBLE);
            findViewById(R.id.rlMerchant).setVisibility(View.GONE);
            deviceIdText = (TextView) findViewById(R.id.tvDeviceID);
            deviceIdText.setText(DeviceBindHelper.groupEveryFourChars(device.getSn()));
        } else {
            findViewById(R.id.llConnectDeviceInfoItems).setVisibility(View.GONE);
            findViewById(R.id.llWarpper).setVisibility(View.VISIBLE);
        }
        // The debug view is hidden for every device type.
        debugView.setVisibility(View.GONE);

        UserManager.getInstance().getLoginUser();
    }

    /**
     * 初始化设备链接信息
     */
    private void initConnectionState() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Non-BLE devices get neither a status receiver nor an initial connection refresh from
        // here.
        if (deviceManager.isBleDevice(device)) {
            // The text is made visible only for test accounts, but the refresh and the receiver
            // run for every BLE device either way.
            if (SettingActivity.isTestAccount()) {//只有测试账号显示连接状态
                connectStateText.setVisibility(View.VISIBLE);
            }
            refreshConnectState();
            registerStatusReceiver();
        }
    }

    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DeviceActions.ACTION_STATUS_CHANGED);
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Any broadcast with a non-empty action matching the filter triggers a refresh;
                // the intent's extras are not read.
                if (TextUtils.isEmpty(intent.getAction())) return;
                refreshConnectState();
            }
        };
        registerReceiver(statusReceiver, intentFilter);
    }

    private void refreshConnectState() {
        final DeviceConnectState s = deviceManager.getConnectState(deviceId);
        // Each refresh also re-runs setupUpgradeSection, so every status broadcast and every
        // onResume starts a new firmware check for S9Fit devices.
        setupUpgradeSection();
        // Priority order: connected wins, then Bluetooth off shows unconnected; a device that is
        // not connected while Bluetooth is on shows the trying-to-connect text.
        if (s == DeviceConnectState.CONNECTED_SUCCESS) {
            connectStateText.setText(getString(R.string.device_connect_success));
        } else if (!deviceManager.isBluetoothOpen()) {
            connectStateText.setText(getString(R.string.hint_connect_state_unconnect));
        } else {
            connectStateText.setText(getString(R.string.hint_connect_state_try_connecting));
        }
    }

    private void updateUserCount() {
        // A null or empty user list is shown as zero users rather than skipping the subtitle.
        if (deviceUsers == null || deviceUsers.size() == 0) {
            userItem.setSubtitle(String.format(getString(R.string.device_user_num), 0));
            return;
        }
        userItem.setSubtitle(String.format(getString(R.string.device_user_num), deviceUsers.size()));
    }

    private void updateWifiState() {
        final String wifi = deviceManager.getWifiInfo(deviceId);
        Log.i(TAG, "setWifi: " + wifi);
        // Only whether Wi‑Fi info exists is shown: empty gives the not-set label, anything else an
        // empty subtitle, so the network info itself never appears.
        if (TextUtils.isEmpty(wifi)) {
            wifiItem.setSubtitle(getString(R.string.device_not_set));
        } else {
            wifiItem.setSubtitle("");
        }
    }


    private TextView upgradeNewText;
    private TextView versionText;
    private View upgradeNextArrow;
    /**
     * Set when the unbind timeout fires first, so a late command callback does not call
     * unbindDevice a second time.
     */
    private boolean unbindTimedOut;
    /**
     * Posted for 2000 ms by startUnbind; if the device has not answered by then, the unbinding
     * goes ahead anyway.
     */
    private Runnable unbindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            unbindTimedOut = true;
            unbindDevice();
        }
    };

    private void setupUpgradeSection() {
        if (device == null) return;
        SaleType saleType = device.getSaleType();
        // Only S9Fit devices show the upgrade row; for every other sale type it is hidden and no
        // firmware check is made.
        if (saleType == SaleType.S9Fit) {
            upgradeView.setVisibility(View.VISIBLE);
            deviceVersionText.setVisibility(View.VISIBLE);
            versionText.setText(String.valueOf(device.getSoftwareVersion()));
            deviceVersionText.setText(getString(R.string.device_hardware) + device.getHardwareVersion() + AppLocaleUtil.getCjkSpacing() + getString(R.string.device_software) + device.getSoftwareVersion());
            // Cached firmware info is shown first, so the new-version badge appears before the
            // network check answers.
            showUpgradeState((FirmwareInfo) ObjectStore.loadObject(mContext, device.getId()));
            DeviceManager.getInstance().checkFirmwareUpdate(deviceId, new FirmwareCallback() {
                @Override
                public void onSuccess(FirmwareInfo firmwareInfo) {
                    // The fresh result replaces the cache so the next visit starts from it; the
                    // save is keyed by deviceId while the load above uses device.getId().
                    ObjectStore.saveObject(mContext, deviceId, firmwareInfo);
                    showUpgradeState(firmwareInfo);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Only code 10008 clears the cache and the badge; every other failure leaves
                    // the cached state shown.
                    if (10008 == code) {
                        showUpgradeState(null);
                        ObjectStore.deleteObject(mContext, deviceId);
                    }
                }
            });
        } else {
            upgradeView.setVisibility(View.GONE);
        }
    }

    private void showUpgradeState(FirmwareInfo firmwareInfo) {
        // Digits in the versions compare as numbers and letters ignoring case. "B01" against "a01"
        // counts as an update; "A01" against "a01" does not.
        boolean hasUpdate = firmwareInfo != null && device != null && upgradeNewText != null && DeviceBindHelper.isNewerVersion(firmwareInfo.getSoftwareVersion(), device.getSoftwareVersion());
        // With an update, the badge and arrow replace the version text, and tapping the row goes
        // through startUpgrade.
        if (hasUpdate) {
            upgradeNewText.setVisibility(View.VISIBLE);
            versionText.setVisibility(View.GONE);
            upgradeNextArrow.setVisibility(View.VISIBLE);
        } else {
            // With no update, the version text returns while the badge and arrow turn INVISIBLE
            // rather than GONE, so they keep their space in the row.
            if (null != upgradeNewText) {
                upgradeNewText.setVisibility(View.INVISIBLE);
                versionText.setVisibility(View.VISIBLE);
                upgradeNextArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void startUnbind() {
        // The loading dialog stays up until one of unbindDevice's callbacks dismisses it.
        DialogManager.getInstance().showLoadingDialogWithMessage(this, getString(R.string.device_unbinging), true);
        if (DeviceManager.getInstance().isBleDevice(device)) {
            unbindTimedOut = false;
            // The timeout runs on the name view's message queue, and the callbacks below remove it
            // from the same view. Whichever comes first, the command's answer or the 2000 ms
            // timeout, calls unbindDevice; for example, an answer after 2500 ms finds
            // unbindTimedOut true and does nothing more.
            deviceNameText.postDelayed(unbindTimeoutTask, 2000);
            DeviceSettingCallback callback = new DeviceSettingCallback() {
                @Override
                public void onSuccess() {
                    deviceNameText.removeCallbacks(unbindTimeoutTask);
                    // Success and failure of the unbind command both go on to unbindDevice, so a
                    // device that does not answer still gets unbound.
                    if (!unbindTimedOut) unbindDevice();
                    Logger.d("sinyi", "onFailed: 解绑发包成功");
                }

                @Override
                public void onFailed(int code, String msg) {
                    deviceNameText.removeCallbacks(unbindTimeoutTask);
                    if (!unbindTimedOut) unbindDevice();
                    Logger.d("sinyi", "onFailed: 解绑发包失败" + msg + " " + code);
                }
            };
            DeviceManager.getInstance().sendUnbindCommand(deviceId, CalroviaApplication.getLoginUserId2(), callback);
        } else {
            // Devices without BLE skip the device command and are unbound straight away.
            unbindDevice();
        }
    }

    private void unbindDevice() {
        // Both outcomes dismiss the loading dialog, show a toast and close the page; on failure
        // the toast text is the message from the callback.
        DeviceManager.getInstance().unbindDevice(UserManager.getInstance().getLoginUserId(), deviceId, new DeviceUserCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                ToastUtils.showToast(DeviceMelodyActivity.this, getString(R.string.device_unbind_success));
                finish();
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                ToastUtils.showToast(DeviceMelodyActivity.this, msg);
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only for BLE devices, so it is unregistered only when it was
        // created.
        if (null != statusReceiver) {
            unregisterReceiver(statusReceiver);
        }

        LogicServices.getInstance().getSportDeviceManager().unregisterSyncObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The record is reread on every resume so version changes, such as those after an upgrade,
        // show up; a missing device leaves the views as they were.
        device = deviceManager.getDevice(deviceId);
        if (device == null) return;
        // The version line is hardware label, hardware version, locale spacing, software label,
        // software version, the same format used in setupUpgradeSection and onActivityResult.
        String content = getString(R.string.device_hardware) + device.getHardwareVersion() + AppLocaleUtil.getCjkSpacing() + getString(R.string.device_software) + device.getSoftwareVersion();
        deviceVersionText.setText(content);
        // Runs for every device, not only BLE ones, and through setupUpgradeSection it also
        // rechecks firmware for S9Fit devices.
        refreshConnectState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.layout_first:
                Intent intent = new Intent(this, DeviceScanActivity.class);
                startActivity(intent);
                break;
            case R.id.deviceDelete:
                if (device == null) return;
                // The delete click is reported before the confirm dialog appears; unbinding only
                // starts from the dialog's confirm callback.
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(this.mContext, true, true, "balance_delete_function_click", null, null, null, null);
                QuitConfirmDialog dialog = QuitConfirmDialog.newInstance(String.format(getString(R.string.hint_device_delete_format), device.getName()));
                dialog.setConfirmListener(new QuitConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startUnbind();
                    }
                });
                // The dialog is shown only while the activity is still alive, since the fragment
                // manager may refuse to show it once the activity is finishing or destroyed.
                if (!isDestroyed() && !isFinishing()) {
                    try {
                        dialog.show(getSupportFragmentManager(), "");
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.deviceQrcodeLayout:
                // The QR page gets the device id plus the fixed type "BALANCE".
                intent = new Intent(this, DeviceQrcodeActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("DEVICE_TYPE", "BALANCE");
                startActivity(intent);
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(this.mContext, true, true, "balance_qrcode_function_click", null, null, null, null);
                break;
            case R.id.deviceWork:
                if (device == null) return;
                String url = ServerConfig.getBaseUrl();
                String model = device.getModel();
                String softwareVer = device.getSoftwareVersion();
                String hardWareVer = device.getHardwareVersion();
                String title = device.getName() + getString(R.string.device_work);
                // The help page URL is the server base with a fixed path and a query of model,
                // software version, from=2 and hardware version; null versions are formatted as
                // the text "null".
                url = String.format("%1$s/raw/guide/app/explainPage-jump.html?modelNum=%2$s&softwareVersion=%3$s&from=%4$s&hardWareVersion=%5$s", url, model, softwareVer, "2", hardWareVer);
                startActivity(WebViewActivity.createIntent(mContext, title, url));
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(this.mContext, true, true, "balance_help_function_click", null, null, null, null);
                break;
            case R.id.deviceUpgrade:
                startUpgrade();
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(this.mContext, true, true, "wristband_ota_update_click", null, null, null, null);
                break;
            case R.id.rlMerchant:
                if (device == null) return;
                Intent merchantIntent = new Intent(DeviceVenderInfoActivity.createIntent(mContext));
                // The merchant page receives the device's vendor id under the "manufactureId" key.
                merchantIntent.putExtra("manufactureId", device.getVenderId());
                startActivity(merchantIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the last firmware found by startUpgrade; when the upgrade screen returns result 123,
     * onActivityResult copies its version onto the device.
     */
    private FirmwareInfo pendingFirmware;
    /**
     * Time of the last no-update toast from a failed check, used to show that toast at most once
     * per 2000 ms.
     */
    long lastToastTime;

    private void startUpgrade() {
        // The OTA state from OtaInfoHelper decides first. State 1 shows the OTA dialog. For other
        // non-3 states, a supported sale type gets only a toast of the state message. State 2 with
        // an unsupported type goes on only when the last upgrade failed. State 3 skips all of
        // these checks.
        OtaInfoHelper.OtaUpgradeState otaUpgradeState = OtaInfoHelper.getUpgradeState(device.getId());
        DeviceUpgradeStatus upgradeStatus = DeviceManager.getInstance().getUpgradeStatus(device.getId());
        if (otaUpgradeState.getState() != 3) {
            if (otaUpgradeState.getState() == 1) {
                OtaDialogFragment.getInstance().show(getSupportFragmentManager(), "");
                return;
            } else {//走check更新流程
                if (DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                    ToastUtils.show(otaUpgradeState.getMessage());
                    return;
                }
                if (otaUpgradeState.getState() == 2) {
                    if (upgradeStatus != DeviceUpgradeStatus.UPGRADE_FAILURE || DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                        ToastUtils.show(otaUpgradeState.getMessage());
                        return;
                    }
                }
            }
        }
        // After a failed upgrade on an unsupported sale type, cached firmware info leads straight
        // to StartUpdateActivity without a new check.
        if (upgradeStatus == DeviceUpgradeStatus.UPGRADE_FAILURE && !DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
            FirmwareInfo loadObject = (FirmwareInfo) ObjectStore.loadObject(this, device.getId());
            if (loadObject != null) {
                startActivity(StartUpdateActivity.createIntent(mContext, device, loadObject));
                return;
            }
        }
        DialogManager.getInstance().showLoadingDialog(this);
        // A fresh check is made under a loading dialog; its result is cached and kept in
        // pendingFirmware before it is acted on.
        DeviceManager.getInstance().checkFirmwareUpdate(deviceId, new FirmwareCallback() {
            @Override
            public void onSuccess(FirmwareInfo firmwareInfo) {
                ObjectStore.saveObject(mContext, deviceId, firmwareInfo);
                DialogManager.getInstance().dismissCurrentDialog();
                pendingFirmware = firmwareInfo;
                if (firmwareInfo != null) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(DeviceMelodyActivity.this.mContext, true, true, "ota_update_click", null, null, null, null);
                    // The failed-upgrade case restarts the update directly. Otherwise the update
                    // info screen opens with request code 123, and the before and after versions
                    // plus a "readyupdate" event are reported.
                    if (upgradeStatus == DeviceUpgradeStatus.UPGRADE_FAILURE && !DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                        startActivity(StartUpdateActivity.createIntent(mContext, device, firmwareInfo));
                    } else {
                        startActivityForResult(ShowDeviceUpdateInfoActivity.createIntent(mContext, firmwareInfo, device), 123);
                        LogicServices.getInstance().getReportManager().setBeforeHardVersion(device.getSoftwareVersion());
                        LogicServices.getInstance().getReportManager().setAlterHardVersion(firmwareInfo.getSoftwareVersion());
                        LogicServices.getInstance().getReportManager().addOtaEvent("readyupdate", device.getModel(), device.getSoftwareVersion(), device.getSn());
                    }
                } else {
                    // A null result means no update, so the badge is cleared and a custom toast
                    // from the OTA layout is shown at its default position.
                    showUpgradeState(null);
                    Toast toast = new Toast(mContext);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.toast_device_ota_common, null);
                    toast.setView(view);
                    toast.show();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                Log.e(TAG, "onFailed() called with: errorCode = [" + code + "], msg = [" + msg + "]");
                if (code == 10008) {
                    // Throttle example: a toast at t=0 ms blocks the one at 1500 ms, and the next
                    // allowed one is after 2000 ms, for instance at 2500 ms.
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        Toast toast = new Toast(mContext);
                        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_device_ota_common, null);
                        toast.setView(view);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        lastToastTime = System.currentTimeMillis();
                    }
                    // As in setupUpgradeSection, code 10008 drops the cached firmware and clears
                    // the badge; any other code only shows the message as an error toast.
                    ObjectStore.deleteObject(mContext, deviceId);
                    showUpgradeState(null);
                } else {
                    ToastUtils.showErrorToast(mContext, msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 reloads the users and updates the count, then returns without the
                // shared refresh below.
                deviceUsers = deviceManager.getDeviceUsers(deviceId);
                updateUserCount();
                featureAdapter.notifyDataSetChanged();

                break;
            case 2:
                Log.d("xyc", "onActivityResult: MELODY_WIFI");
                // Request code 2 refreshes the Wi‑Fi subtitle and, with no break, also runs the
                // firmware result check below before reaching the adapter refresh.
                updateWifiState();
                // 继续检查升级结果并刷新列表
            case 123:// 固件升级
                // Result code 123 copies pendingFirmware's version onto the device object and both
                // version texts, and then updates the badge; a null pendingFirmware only clears
                // the badge.
                if (resultCode == 123) {
                    if (pendingFirmware != null) {
                        device.setSoftwareVersion(pendingFirmware.getSoftwareVersion());
                        String content = getString(R.string.device_hardware) + device.getHardwareVersion() + AppLocaleUtil.getCjkSpacing() + getString(R.string.device_software) + device.getSoftwareVersion();
                        deviceVersionText.setText(content);
                        versionText.setText(String.valueOf(device.getSoftwareVersion()));
                    }
                    showUpgradeState(pendingFirmware);
                }
            default:
                // Reached by falling through from codes 2 and 123 as well as by any other request
                // code, so each of them ends with an adapter refresh.
                featureAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onComplete() {
        boolean isDeviceExist = false;
        // Called when the sync completes: the page stays open only if the logged-in user's device
        // list still contains this deviceId.
        List<Device> list = DeviceManager.getInstance().getUserDevices(UserManager.getInstance().getLoginUserId());
        if (list != null && list.size() > 0) {
            // The loop variable shadows the device field; the comparison is against deviceId, and
            // a null or empty list counts as not found, which closes the page.
            for (Device device : list) {
                if (device.getId().equals(deviceId)) {
                    isDeviceExist = true;
                    break;
                }
            }
        }
        if (!isDeviceExist) {
            finish();
        }
    }
}
