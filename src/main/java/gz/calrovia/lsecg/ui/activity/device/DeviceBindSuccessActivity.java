/*
 * Binds a scanned device to the logged-in user and shows the result. onCreate reads a Device from
 * the intent's "DEVICE" extra, shows its image and starts bindDevice with the device's QR code.
 * The bind callback sets bound, hasWifi and wifiStatus, and those fields decide where the success
 * and how-to-use buttons navigate. On failure a reconnect button appears, which calls bindDevice
 * again unless the device is already bound and connected.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.jumpaction.JumpRouter;
import com.calrovia.jumpaction.extras.IntentExtras;
import com.calrovia.jumpaction.action.JumpAction;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.mine.DeviceWebViewActivity;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.List;

/**
 * 绑定设备并显示绑定结果
 */

public class DeviceBindSuccessActivity extends BaseActivity implements View.OnClickListener{
    //重新连接
    private TextView reconnectText;
    //连接设备类型
    private ImageView typeImage;
    private RelativeLayout connectingLayout;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleText;
    private TextView hintText;
    private LinearLayout stateLayout;
    private ProgressBar progressBar;
    private TextView stateText;
    // 如何使用
    private TextView howToUseText;
    //设备码
    private String deviceId;
    //二维码
    private String qrCode;
    //设备名称
    private String deviceName;
    /**
     * Device read from the intent; the bind callback's own device parameter shadows this field and
     * does not replace it.
     */
    private Device device;
    //是否绑定成功
    private boolean bound=false;
    //是否wifi秤
    private boolean hasWifi=false;
    /**
     * Set only for WiFi devices on a successful bind; empty means WiFi is not yet configured,
     * which routes the user to WiFi setup.
     */
    private String wifiStatus;
    //绑定成功
    private TextView bindSuccessText;
    private LinearLayout successLayout;
    private DeviceManager deviceManager;

    @Override
    protected void initHeader() {
        setHeaderBackground("#ff1EABE1");
        setHeader_LeftImage(R.drawable.btn_back);
        setHeader_Title_Color(getResources().getColor(R.color.white));
        setTitleLineVisibility(View.GONE);
        setHeader_Title(R.string.bind_scale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_connect);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Views must exist before loadDevice, which writes into them and starts the bind.
        initViews();
        loadDevice();
    }

    private void initViews() {
        reconnectText = (TextView) findViewById(R.id.connectRe);
        reconnectText.setOnClickListener(this);
        typeImage = (ImageView) findViewById(R.id.connectingType);
        connectingLayout = (RelativeLayout) findViewById(R.id.connectting);
        leftImage = (ImageView) findViewById(R.id.connectingLeft);
        rightImage = (ImageView) findViewById(R.id.connectingRight);
        titleText = (TextView) findViewById(R.id.connectTitle);
        hintText = (TextView) findViewById(R.id.connectHint);
        stateLayout = (LinearLayout) findViewById(R.id.connectStateLayout);
        progressBar = (ProgressBar) findViewById(R.id.connectingProgressBar);
        stateText = (TextView) findViewById(R.id.connectStateText);
        howToUseText = (TextView) findViewById(R.id.tvHowToUse);
        howToUseText.setOnClickListener(this);
        bindSuccessText = (TextView) findViewById(R.id.tvBindSuccess);
        successLayout = (LinearLayout) findViewById(R.id.llSuccessful);
        bindSuccessText.setOnClickListener(this);
        titleText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }
    //加载设备数据
    private void loadDevice() {
        // The "DEVICE" extra must hold a Device; every later field is read from it without a null
        // check.
        device = (Device) IntentExtras.getParcelable2("DEVICE", getIntent());
        qrCode = device.getQrcode();
        deviceId = device.getId();
        deviceName = device.getName();
        deviceManager = DeviceManager.getInstance();
        howToUseText.setText(getString(R.string.how_to_use_scale));
        // The shadow image is requested at 150 dp square, converted to pixels for this screen.
        ImageUtil.loadImage(ImageUrlUtil.getSizedUrl(device.getShadowImgUrl(), DensityUtil.dip2px(mContext, 150.0F), DensityUtil.dip2px(mContext, 150.0F)), typeImage);
        bindDevice();
    }
    //绑定设备
    private void bindDevice() {
        // Without a QR code no bind is attempted and the connecting state is not shown.
        if (qrCode == null) {
            return;
        }
        showConnecting();
        DeviceManager.getInstance().bindDevice(UserManager.getInstance().getLoginUserId(), qrCode, new BindResultCallback() {
            @Override
            public void onSuccess(Device device, List<DeviceUser> list) {
                // The progress bar is hidden before the null check, so an empty result still stops
                // the spinner but changes nothing else.
                hideProgress();
                if (device == null) {
                    return;
                }
                Log.i("ABEN", "DeviceBindSuccessActivity onSuccess device = " + device);
                if (device.isBluetooth() && !DeviceManager.getInstance().isBluetoothEnabled()) {
                    ToastUtils.showToast(mContext, getString(R.string.device_ble_not));
                }
                Log.i("ABEN", "DeviceBindSuccessActivity onSuccess saleType = " + device.getSaleType());
                bound = true;
                // For WiFi devices the button reads "device_wifi_set" when no WiFi status is
                // stored yet, and "device_success" otherwise.
                if (device.isWifi()) {
                    wifiStatus = DeviceManager.getInstance().getWifiStatus(device.getId());
                    hasWifi = true;
                    Log.i("ABEN", "onSuccess: mWifiStatus="+wifiStatus);
                    if (TextUtils.isEmpty(wifiStatus)) {
                        bindSuccessText.setText(getString(R.string.device_wifi_set));
                    }else {
                        bindSuccessText.setText(getString(R.string.device_success));
                    }
                } else {
                    hasWifi = false;
                    bindSuccessText.setText(getString(R.string.device_success));
                }
                // Success swaps the connecting state for the result layout and both action
                // buttons.
                successLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
                bindSuccessText.setVisibility(View.VISIBLE);
                howToUseText.setVisibility(View.VISIBLE);
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "device_bingdingsuccess_page", null, null, null, null);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                hideProgress();
                // The server message is shown with a failure icon, and the reconnect button is
                // revealed for another try.
                ToastUtils.showIconToast(DeviceBindSuccessActivity.this, R.mipmap.icon_save_failed, msg);
                successLayout.setVisibility(View.GONE);
                reconnectText.setVisibility(View.VISIBLE);
                bindSuccessText.setVisibility(View.GONE);
                howToUseText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.connectRe) {
            showConnecting();
            reconnectDevice();
        } else if (id == R.id.tvBindSuccess) {
            // Clicks before a successful bind do nothing. An unconfigured WiFi device goes to WiFi
            // setup flagged isFromBind; every other device goes to DeviceMelodyActivity.
            if (bound) {
                //绑定成功
                JumpAction jumpAction;
                if (hasWifi) {
                    //如果是WiFi秤且还未设置，跳转到WiFi设置界面
                    if (TextUtils.isEmpty(wifiStatus)) {
                        jumpAction = new JumpAction(DeviceWifiSetActivity.class, mContext);
                        jumpAction.putExtra("isFromBind", true);
                    } else {
                        //WiFi已设置
                        jumpAction = new JumpAction(DeviceMelodyActivity.class, mContext);
                    }
                } else {
                    //非WiFi秤
                    jumpAction = new JumpAction(DeviceMelodyActivity.class, mContext);
                }
                // Both targets get the device id from the intent's Device, and this screen closes
                // after navigating.
                jumpAction.putExtra("deviceId",deviceId);
                JumpRouter.getInstance().navigate(jumpAction);
                finish();
            }
        } else if (id == R.id.tvHowToUse) {
            LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "device_bingdingsuccess_deviceoperation_click", null, null, null, null);
            String serverUrl = ServerConfig.getBaseUrl();
            String model = device.getModel();
            String version = device.getHardwareVersion();
            String encodeDeviceId = device.getId();
            // The guide opens only when the base URL and all three device fields are present.
            if (serverUrl != null && model != null && version != null && encodeDeviceId != null) {
                //拼接操作指南URL
                String helpUrl = String.format("%1$s/raw/guide/app/explainPage-jump.html?modelNum=%2$s&softwareVersion=%3$s&from=%4$s&hardWareVersion=%5$s", serverUrl, model, version, "2", version);
                if (bound ) {
                    if (hasWifi) {
                        // Before WiFi is configured the guide opens with no device id and this
                        // screen stays open, so the user can come back to set up WiFi; otherwise
                        // the id is passed and this screen closes.
                        if (TextUtils.isEmpty(wifiStatus)) {
                            JumpRouter.getInstance().navigate(DeviceWebViewActivity.createJumpAction(mContext, getString(R.string.device_work), helpUrl, null));
                        } else {
                            JumpRouter.getInstance().navigate(DeviceWebViewActivity.createJumpAction(mContext, getString(R.string.device_work), helpUrl, encodeDeviceId));
                            finish();
                        }
                    } else {
                        JumpRouter.getInstance().navigate(DeviceWebViewActivity.createJumpAction(mContext, getString(R.string.device_work), helpUrl, encodeDeviceId));
                        finish();
                    }
                }
            }
        }
    }

    private void reconnectDevice() {
        // The connection state is read before deciding; showConnecting has already run by the time
        // this is called.
        DeviceConnectState state = deviceManager.getDeviceConnectState(deviceId);
        // A device that is already connected and bound is not bound again.
        if (bound && state == DeviceConnectState.CONNECTED_SUCCESS) {
            return;
        }
        bindDevice();
    }

    /**
     * Shows the spinner and "connecting" state and hides the reconnect button until the next bind
     * result.
     */
    public void showConnecting() {
        progressBar.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.VISIBLE);
        stateText.setText(getString(R.string.device_connecting));
        reconnectText.setVisibility(View.GONE);
    }

    private void hideProgress() {
        // Only the spinner is hidden; the state layout and its text are changed by the bind
        // callbacks.
        progressBar.setVisibility(View.GONE);

    }
}
