/*
 * Connects to the Device passed in the launch intent under "DEVICE", then binds it to the
 * logged-in user by its QR code. onCreate starts the connection when Bluetooth is on and registers
 * a receiver that tries again when Bluetooth turns on; searchStarted limits that automatic start
 * to once. Each state change is stored in connectState and handed to resultHandler. The handler
 * either binds and shows the success view, or shows the failure view with retry. After a bind, the
 * success buttons open the device screen or a usage guide.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.callback.DeviceConnectListener;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.jumpaction.JumpRouter;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.datasource.manager.DataSourceCallback;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.mine.BraceletWebViewActivity;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.List;

/**
 * 搜索连接设备
 */
public class DeviceConnectActivity extends BaseActivity implements View.OnClickListener, DataSourceCallback
{
    /**
     * These views switch between three states. While connecting, stateLayout shows progressBar and
     * stateText; on failure retryText appears; after binding successLayout shows bindSuccessText
     * and howToUseText.
     */
    private View connectingView;
    private ImageView connectingTypeImage, connectingLeftImage;
    private View connectingRightView;
    private TextView titleText, hintText;
    private TextView stateText;
    private ProgressBar progressBar;
    private TextView retryText;
    private TextView howToUseText;
    private TextView bindSuccessText;
    private LinearLayout successLayout;
    private View stateLayout;

    private DeviceManager deviceManager;
    private Device device;
    /**
     * deviceId, qrcode and deviceName are copied from the intent's device in initData. qrcode is
     * the value bindDevice sends.
     */
    private String deviceId;
    private String qrcode;
    private String deviceName;
    /**
     * Written by the connection listener and read by resultHandler when a message is handled. If
     * several changes arrive before it runs, each message sees the latest state.
     */
    private DeviceConnectState connectState;

    private BroadcastReceiver bluetoothReceiver;
    /**
     * Set once the first automatic connection starts, because the Bluetooth receiver may call
     * checkBluetoothAndConnect many times. Retry in onClick does not check it.
     */
    private boolean searchStarted;

    /**
     * Created on the main thread during construction, so messages sent from the connection
     * callback are handled there, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Every state other than CONNECTED_SUCCESS goes to the else branch and is shown as a
            // failed connection.
            if (connectState == DeviceConnectState.CONNECTED_SUCCESS)
            {
                DeviceManager.getInstance().bindDevice(UserManager.getInstance().getLoginUserId(), qrcode, new BindResultCallback()
                {
                    @Override
                    public void onSuccess(Device deviceInfo, List<DeviceUser> userList)
                    {
                        // A success callback with no device leaves the progress bar and views as
                        // they are.
                        if (deviceInfo == null)
                        {
                            return;
                        }
                        SaleType saleType = deviceInfo.getSaleType();
                        // For these three sale types, call reminders are turned on straight after
                        // binding. Both result callbacks do nothing.
                        if (SaleType.MamboCall == saleType || SaleType.MamboHR == saleType || SaleType.MamboWatch == saleType)
                        {
                            deviceManager.setCallRemind(deviceInfo.getId(), true, new DeviceSettingCallback()
                            {
                                @Override
                                public void onSuccess()
                                {

                                }

                                @Override
                                public void onFailed(int errorCode, String error)
                                {

                                }
                            });
                        }
                        if (deviceInfo.isPedometer())
                        {
                            AppPropertyUtil.setActivityPedometer(deviceInfo.getId());
                        }
                        // Replaces the connecting state with the success layout and its two
                        // buttons, refreshes sport device info and reports the bind-success event.
                        hideProgress();
                        successLayout.setVisibility(View.VISIBLE);
                        howToUseText.setVisibility(View.VISIBLE);
                        stateLayout.setVisibility(View.GONE);
                        bindSuccessText.setVisibility(View.VISIBLE);
                        bindSuccessText.setText(getString(R.string.device_success));
                        LogicServices.getInstance().getSportDeviceManager().syncDeviceinfo();
                        LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true,
                                "device_bingdingsuccess_page", null, null, null, null);
                    }

                    @Override
                    public void onFailed(int code, String message)
                    {
                        // On bind failure, shows the returned message, hides the success and state
                        // views and switches to the failed layout with retry.
                        hideProgress();
                        ToastUtils.showWithIcon(DeviceConnectActivity.this, R.mipmap.icon_save_failed, message);
                        successLayout.setVisibility(View.GONE);
                        howToUseText.setVisibility(View.GONE);
                        bindSuccessText.setVisibility(View.GONE);
                        stateLayout.setVisibility(View.GONE);
                        showConnectFailed();
                    }
                });
            }
            else
            {
                hideProgress();
                successLayout.setVisibility(View.GONE);
                howToUseText.setVisibility(View.GONE);
                bindSuccessText.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
                ToastUtils.showWithIcon(DeviceConnectActivity.this, R.mipmap.icon_save_failed, getString(R.string.device_connectting_fail));
                showConnectFailed();
            }
        }
    };

    private void showConnectFailed()
    {
        // The title becomes the device name, then the locale's word spacing, then the failure
        // text. The header also gains a help link to DeviceConnectHelpActivity.
        titleText.setText(deviceName + AppLocaleUtil.getWordSpacing() + getString(R.string.device_connectting_fail));
        retryText.setVisibility(View.VISIBLE);
        setHeader_RightText(getString(R.string.device_help));
        setHeader_RightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(DeviceConnectActivity.this, DeviceConnectHelpActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_connect);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Order matters: initViews finds the views that initData writes to, and initData may
        // already start connecting.
        initViews();
        initData();
        registerBluetoothReceiver();
    }

    private void initViews()
    {
        retryText = (TextView) findViewById(R.id.connectRe);
        retryText.setOnClickListener(this);
        connectingTypeImage = (ImageView) findViewById(R.id.connectingType);
        connectingView = findViewById(R.id.connectting);
        connectingLeftImage = (ImageView) findViewById(R.id.connectingLeft);
        connectingRightView = findViewById(R.id.connectingRight);
        titleText = (TextView) findViewById(R.id.connectTitle);
        hintText = (TextView) findViewById(R.id.connectHint);
        stateLayout = findViewById(R.id.connectStateLayout);
        progressBar = (ProgressBar) findViewById(R.id.connectingProgressBar);
        stateText = (TextView) findViewById(R.id.connectStateText);
        howToUseText = (TextView) findViewById(R.id.tvHowToUse);
        howToUseText.setOnClickListener(this);
        bindSuccessText = (TextView) findViewById(R.id.tvBindSuccess);
        bindSuccessText.setOnClickListener(this);
        successLayout = (LinearLayout) findViewById(R.id.llSuccessful);
    }

    private void initData()
    {
        deviceManager = DeviceManager.getInstance();
        // The launching intent must carry a Device parcelable under "DEVICE"; its id, QR code and
        // name are read at once.
        device = getIntent().getParcelableExtra("DEVICE");
        deviceId = device.getId();
        qrcode = device.getQrcode();
        deviceName = device.getName();
        titleText.setText(getString(R.string.device_search) + AppLocaleUtil.getWordSpacing() + deviceName);
        howToUseText.setText(getString(R.string.how_to_use_bracelet));

        // Loads the device's shadow image at 150 dp square, converted to pixels, into the
        // connecting view.
        ImageUtil.loadImage(
                ImageUrlUtil.buildSizedUrl(DeviceConnectActivity.this.device.getShadowImgUrl(), DensityUtil.dpToPx(DeviceConnectActivity.this.mContext, 150.0F),
                        DensityUtil.dpToPx(DeviceConnectActivity.this.mContext, 150.0F)), connectingTypeImage);
        checkBluetoothAndConnect();
    }

    private void checkBluetoothAndConnect()
    {
        // With Bluetooth off only a hint is shown, and not even that while Bluetooth is already
        // turning on. The receiver registered in onCreate calls this again on STATE_ON.
        if (!deviceManager.isBluetoothEnabled())
        {
            if (!DeviceManager.getInstance().isBluetoothEnabling())
            {
                ToastUtils.showHint(this, getString(R.string.device_ble_not_open));
            }
        }
        else
        {
            if (!searchStarted)
            {
                hideProgress();
                showConnecting();
                startConnect();
                searchStarted = true;
            }
        }
    }

    @Override
    protected void initHeader()
    {
        setHeaderBackground("#ff1EABE1");
        setHeader_LeftImage(R.drawable.btn_back);
        setHeader_Title_Color(getResources().getColor(R.color.white));
        setTitleLineVisibility(View.GONE);
        setHeader_Title(R.string.bind_per);
        // Back returns RESULT_OK to the caller before closing, the same result as a finished bind.
        setHeader_LeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceConnectActivity.this.setResult(Activity.RESULT_OK);
                DeviceConnectActivity.this.finish();
            }
        });
    }

    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Every state the manager reports is passed on to resultHandler. Once the activity is
     * finishing or destroyed, changes are dropped so no view is touched.
     */
    private void startConnect()
    {
        deviceManager.connectDevice(device, new DeviceConnectListener()
        {
            @Override
            public void onConnectStateChanged(DeviceConnectState connectState)
            {
                if (isFinishing() || isDestroyed())
                {
                    return;
                }
                DeviceConnectActivity.this.connectState = connectState;
                // 结果由 handler 根据 connectState 处理
                resultHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        // Retry restores the searching title and the connecting view, then calls startConnect
        // directly.
        case R.id.connectRe:
            titleText.setText(getString(R.string.device_search) + AppLocaleUtil.getWordSpacing() + deviceName);
            showConnecting();
            startConnect();
            break;
        case R.id.tvBindSuccess:
            // Example: with two bound devices the count is 2 > 1, so
            // DeviceDataSourceChooseActivity opens; with one device, DeviceMamboActivity opens.
            // Either way this screen then returns RESULT_OK and closes.
            LogicServices.getInstance().getSportDeviceManager().notifySyncObserver();
            // 判断是否有多个设备，有多个 进入 多个设备选择设备
            // 1 先查询该账号绑定的数据
            if (DeviceBindHelper.countDevicesForUser(CalroviaApplication.getLoginUserId2()) > 1)
            {
                Intent c = new Intent(this, DeviceDataSourceChooseActivity.class);
                c.putExtra("deviceId", device.getId());
                startActivity(c);
            }
            else
            {
                Intent c = new Intent(this, DeviceMamboActivity.class);
                c.putExtra("deviceId", device.getId());
                startActivity(c);
            }

            setResult(Activity.RESULT_OK);
            finish();
            break;
        case R.id.tvHowToUse:
            String serverUrl = ServerConfig.getServerUrl();
            // The hardware version fills both the softwareVersion and hardWareVersion query
            // parameters, and from is fixed at 2. If the server URL, model or hardware version is
            // null, the tap does nothing.
            String modelNum = device.getModel();
            String softwareVersion = device.getHardwareVersion();
            if (null == serverUrl || null == modelNum || null == softwareVersion)
            {
                return;
            }
            String url = String
                    .format("%1$s/raw/guide/app/explainPage-jump.html?modelNum=%2$s&softwareVersion=%3$s&from=%4$s&hardWareVersion=%5$s", serverUrl,
                            modelNum, softwareVersion, "2", softwareVersion);
            JumpRouter.getInstance().navigate(BraceletWebViewActivity.newIntent(mContext, getString(R.string.device_work), url, deviceId));
            LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true,
                    "device_bingdingsuccess_deviceoperation_click", null, null, null, null);

            // 只绑定一个设备时关闭当前界面
            if (DeviceBindHelper.countDevicesForUser(CalroviaApplication.getLoginUserId2()) == 1)
            {
                // Closes only when exactly one device is bound. With more than one, the screen
                // stays open so the success button can still be used.
                finish();
            }
            break;
        }
    }

    public void showConnecting()
    {
        progressBar.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.VISIBLE);
        stateText.setText(getString(R.string.device_connecting));
        retryText.setVisibility(View.GONE);
    }

    @Override
    public void onSourceSelected(String source)
    {

    }

    @Override
    public void onSourceStatusChanged(String source, int status)
    {

    }

    @Override
    public void onSourceError(String source, int code)
    {

    }

    private void registerBluetoothReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                {
                    return;
                }
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
                {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Only STATE_ON acts; other Bluetooth state changes are ignored.
                    switch (state)
                    {
                    case BluetoothAdapter.STATE_ON:// 开启
                        checkBluetoothAndConnect();
                        break;
                    }
                }
            }
        };
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerBluetoothReceiver in onCreate, so the receiver stays registered for
        // the activity's whole life.
        unregisterReceiver(bluetoothReceiver);
    }

    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a screen opened for a result closes this one.
        if (resultCode == Activity.RESULT_OK)
        {
            finish();
        }
    }
}
