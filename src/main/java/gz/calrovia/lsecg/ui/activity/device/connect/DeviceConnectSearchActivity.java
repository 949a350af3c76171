/*
 * Runs the Bluetooth search-and-bind screen for one wearable device: it scans through
 * DeviceManager, collects the devices it finds, and lets the user bind one of them. A one-second
 * ScanTimer decides when scanning ends: after 30 ticks with nothing found, or after 3 seconds
 * without a new advert once something was found. The result then goes to a single-device,
 * multi-device or not-found view. The integer flowState records which view is showing, and the
 * bottom button and the Bluetooth-off receiver branch on it. Pairing results arrive through
 * BindResultCallback and move the screen to a code entry, binding, success or failure view, each
 * of which resets the same shared views.
 */
package gz.calrovia.lsecg.ui.activity.device.connect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.callback.DeviceSearchCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;
import com.calrovia.component.devicemanager.bean.LSEPairRespondData;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.constant.PairRandomStatus;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.jumpaction.JumpRouter;
import com.calrovia.jumpaction.extras.IntentExtras;
import com.calrovia.logger.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceBindingChooseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceDataSourceChooseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceMamboActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceMelodyActivity;
import gz.calrovia.lsecg.ui.activity.device.protocol.DeviceType;
import gz.calrovia.lsecg.ui.activity.mine.BraceletWebViewActivity;
import gz.calrovia.lsecg.ui.view.device.SecurityCodeView;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.TestAccountUtils;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户设备配对 扫描设备
 */
public class DeviceConnectSearchActivity extends BaseActivity implements OnClickListener {
    /**
     * Clears the header title and hides the help link until the not-found view turns it back on.
     */
    @Override
    protected void initHeader() {
        setHeader_Title("");
        setHeaderHelp(false);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceConnectSearchActivity.class);
    }


    /**
     * Stores the search type under the key that initData reads back; without it, searchType is
     * null and no Mambo or S5Mini branch is taken.
     */
    public static Intent createIntent(Context context, LSESearchDeviceType searchDeviceType) {
        Intent intent = createIntent(context);
        intent.putExtra("KEY_SEARCH_TYPE", searchDeviceType);
        return intent;
    }

    /**
     * The list is stored as Serializable, so the object passed in must be serializable at runtime.
     * selectedDeviceIndex must be a valid index into it, because initData calls get on it without
     * a bounds check.
     */
    public static Intent createIntent(Context context, LSESearchDeviceType searchDeviceType, List<DeviceType> deviceTypes, int selectedDeviceIndex) {
        Intent intent = createIntent(context);
        intent.putExtra("KEY_SEARCH_TYPE", searchDeviceType);
        intent.putExtra("KEY_DATA_LIST", (Serializable) deviceTypes);
        intent.putExtra("KEY_SELECT_INDEX", selectedDeviceIndex);
        return intent;
    }

    /**
     * Bound to the main looper so the bind timeout posted from the pairing callback runs on the UI
     * thread and can touch views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cap on collected devices. onDeviceFound drops new results only once the list is already
     * larger than this value.
     */
    private final int maxDeviceCount = 6;
    /**
     * Delay between a pairing request and the timeout dialog: 60 × 1000 = 60000 ms.
     */
    private final int bindTimeoutMillis = 60 * 1000;

    private Context context;
    private ImageView phoneIcon;
    private TextView otherBindView;
    private TextView titleView;
    private TextView descriptionView;
    private RelativeLayout searchingLayout;
    private RelativeLayout multiDeviceLayout;
    private LinearLayout singleDeviceLayout;
    private RippleBackground rippleView;
    private LinearLayout inputCodeLayout;
    private View topTipView;
    private View bottomLayout;
    private TextView bottomButton;
    private ImageView deviceIconView;
    private TextView bindTextView;
    private TextView howToUseView;

    private List<FoundDevice> foundDevices;
    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private TextView codeHintView;
    private SecurityCodeView codeView;

    /**
     * Cached Bluetooth readiness, refreshed by startSearch and cleared by the STATE_OFF broadcast.
     * The bottom button and phone icon check it before acting.
     */
    private boolean bluetoothReady;
    /**
     * Set when the user picks retry in the timeout dialog, so that the next bind failure report
     * skips the failure view once; the failure callback clears it again.
     */
    private boolean retryPending;
    private BroadcastReceiver bluetoothStateReceiver;
    private LSESearchDeviceType searchType;

    /**
     * Device being paired. startPairing picks it from the list as the first entry marked selected;
     * the code check, the views and onDestroy all read it.
     */
    private FoundDevice selectedDevice;

    /**
     * Device returned by a successful bind; the how-to-use link needs its model, hardware version
     * and id.
     */
    private Device boundDevice;

    /**
     * 没有搜索到设备的时间计时器
     */
    private ScanTimer scanTimer;
    private int flowState = 0;   //记录当前流程状态,具体参照showXXX()方法
    private long lastDeviceFoundTime;   //记录找到最后的设备时间
    /**
     * Counts onTick calls since the last startSearch; the 30-tick no-device limit compares against
     * it.
     */
    private int scanTicks = 0;
    private int selectIndex = 0;

    private List<DeviceType> deviceTypes;
    private DeviceType selectedDeviceType;


    /**
     * The layout must be set before findViews, and findViews must run before initData, because
     * initData attaches the adapter and starts the search using those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_connect_search);
        initContext();
        findViews();
        initData();
    }

    private void initContext() {
        this.context = this;
    }

    /**
     * Only the phone icon, other-bind link, bottom button and how-to-use link get this activity as
     * click listener; onClick switches on their ids.
     */
    private void findViews() {
        this.phoneIcon = findViewById(R.id.ivPhone);
        this.phoneIcon.setOnClickListener(this);

        this.otherBindView = findViewById(R.id.tvOtherBind);
        this.otherBindView.setOnClickListener(this);
        this.titleView = findViewById(R.id.tvDeviceTitle);
        this.descriptionView = findViewById(R.id.tvDeviceDescription);
        this.searchingLayout = findViewById(R.id.llSearching);
        this.multiDeviceLayout = findViewById(R.id.rlMultiDevice);
        this.multiDeviceLayout.setVisibility(View.GONE);

        this.deviceListView = findViewById(R.id.listview1);
        this.singleDeviceLayout = findViewById(R.id.llSingleLayout);
        bottomLayout = findViewById(R.id.llBottom);
        bottomLayout.setVisibility(View.GONE);

        topTipView = findViewById(R.id.llTopTip);
        bindTextView = findViewById(R.id.tvDeviceBind);
        bottomButton = findViewById(R.id.tvBottom);
        bottomButton.setOnClickListener(this);
        deviceIconView = findViewById(R.id.ivDeviceIcon);

        howToUseView = findViewById(R.id.tvHowToUse);
        this.howToUseView.setOnClickListener(this);
        initInputCodeViews();
    }


    private void initInputCodeViews() {
        this.inputCodeLayout = findViewById(R.id.llInputCode);

        this.codeHintView = findViewById(R.id.tv_edit_hints);
        // Starts with a six-digit code; showSetCode changes both the hint and the box count when a
        // pairing response gives a different length.
        this.codeHintView.setText(String.format(getString(R.string.device_input_vcode), 6));

        this.codeView = findViewById(R.id.scv_edittext);
        this.codeView.setDefaultCount(6);
        this.codeView.setInputCompleteListener(new SecurityCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Hides the soft keyboard once all digits are typed, so the result views are not
                // covered.
                InputMethodManager mInputMethodManager = ((InputMethodManager) codeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                boolean keyboardState = mInputMethodManager.isActive();
                if (keyboardState) {
                    mInputMethodManager.hideSoftInputFromWindow(codeView.getApplicationWindowToken(), 0);
                }
                String code = codeView.getEditContent();
                // Checks the typed code against the selected device's MAC through DeviceManager.
                // selectedDevice was set by startPairing before any code entry was shown.
                PairRandomStatus statusCode = DeviceManager.getInstance().verifyPairCode(code, selectedDevice.getMacAddress());
                // The timeout is removed before the result is checked, so neither a right nor a
                // wrong code can later bring up the timeout dialog; a wrong code only clears the
                // boxes for another try.
                mainHandler.removeCallbacks(bindTimeoutTask);
                if (statusCode == PairRandomStatus.SUCCESS) {
                    showBinding();
                } else {
                    ToastUtils.showToast(getString(R.string.device_randomcode_error));
                    codeView.clearInput();
                }
            }

            @Override
            public void onInputChanged(boolean hasInputContent) {
            }

        });
    }


    private void initData() {
        // Only prompts the user; setup continues, and startSearch below will show the
        // Bluetooth-off view if the adapter is still not ready.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showEnableBluetoothDialog();
        }
        Intent intent = this.getIntent();
        this.deviceTypes = (List<DeviceType>) IntentExtras.getSerializable("KEY_DATA_LIST", intent);
        this.searchType = (LSESearchDeviceType) IntentExtras.getSerializable("KEY_SEARCH_TYPE", intent);
        // The index defaults to 0 when the extra is missing, so a list with no index picks its
        // first type.
        this.selectIndex = IntentExtras.getInt2("KEY_SELECT_INDEX", intent, 0);
        if (deviceTypes != null) {
            selectedDeviceType = deviceTypes.get(selectIndex);
        }

        // Mambo-family search types show the link to choose another binding method; every other
        // type hides it.
        if (isMamboType()) {
            setOtherBindVisible(true);
        } else {
            setOtherBindVisible(false);
        }
        rippleView = (RippleBackground) findViewById(R.id.content);
        foundDevices = new ArrayList<>();
        deviceAdapter = new DeviceListAdapter(this, foundDevices);
        deviceListView.setAdapter(deviceAdapter);
        // The timer is created with Long.MAX_VALUE and 1000, so it is stopped only by the explicit
        // cancel calls below and in stopSearch and onDestroy; onFinish stays empty.
        scanTimer = new ScanTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                //30秒都没有找到设备
                if (scanTicks >= 30 && foundDevices.size() == 0) {
                    DeviceManager.getInstance().stopScan();
                    scanTimer.cancel();
                    showNotFound();
                }
                //3秒没接收到设备即停止搜索
                if (lastDeviceFoundTime != 0 && System.currentTimeMillis() - lastDeviceFoundTime > 3 * 1000 && foundDevices.size() > 0) {
                    DeviceManager.getInstance().stopScan();
                    scanTimer.cancel();
                    // A lone device is preselected so that the bottom button has an entry for
                    // startPairing to pick.
                    if (foundDevices.size() == 1) {
                        foundDevices.get(0).setSelected(true);
                        if (searchType == LSESearchDeviceType.S5Mini) {
                            //s5Mini 设备搜索到后判断搜索到的设备类型是否与选择的类型一致，一致则直接显示连接界面，不一致则显示没找到设备界面。
                            if (selectedDeviceType != null) {
                                // For S5Mini the found device name must equal the model of the
                                // type chosen on the previous screen; any other name, or no chosen
                                // type, ends in the not-found view.
                                if (foundDevices.get(0).getDeviceName().equals(selectedDeviceType.getModel())) {
                                    showSingleDevice(foundDevices.get(0));
                                } else {
                                    showNotFound();
                                }
                            } else {
                                showNotFound();
                            }
                        } else {
                            showSingleDevice(foundDevices.get(0));
                        }
                    } else {
                        // Sorted with FoundDevice's own ordering; the first entry after sorting
                        // becomes the default selection shown in the list.
                        Collections.sort(foundDevices);
                        foundDevices.get(0).setSelected(true);
                        showMultiDevice();
                    }
                }
                scanTicks++;
            }
        };
        // Registered after the timer and list exist, because a STATE_ON broadcast calls
        // startSearch, which uses both.
        this.registerBluetoothReceiver();
        this.startSearch();
    }

    private void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // -1 is the fallback when the extra is missing; it matches neither case and is
                    // ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            bluetoothReady = false;
                            // Only an active search (state 1) is torn down and swapped for the
                            // Bluetooth-off view; other views stay, but the enable prompt is shown
                            // in every case.
                            if (flowState == 1) {
                                stopSearch();
                                showBluetoothOff();
                            }
                            showEnableBluetoothDialog();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // Restarts scanning whenever Bluetooth comes back on, whatever view is
                            // showing.
                            startSearch();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        registerReceiver(bluetoothStateReceiver, intentFilter);
    }


    /**
     * 开始搜索
     */
    private void startSearch() {
        // Re-reads readiness from DeviceManager on every start, so a retry after Bluetooth was
        // turned off lands in the Bluetooth-off view instead of scanning.
        bluetoothReady = DeviceManager.getInstance().isBluetoothReady();
        if (!bluetoothReady) {
            showBluetoothOff();
            return;
        }
        rippleView.startRipple();
        scanTimer.start();
        // scanTicks is zeroed after the timer starts, so ticks counted by an earlier search do not
        // count toward the 30-tick limit.
        scanTicks = 0;
        flowState = 1;
        DeviceManager.getInstance().startScan(searchType, new DeviceSearchCallback() {
            @Override
            public void onDeviceFound(LSEDeviceInfo deviceInfo, int rssi) {
                if (deviceInfo == null || foundDevices.size() > maxDeviceCount) {
                    return;
                }
                FoundDevice device = new FoundDevice();
                device.setMacAddress(deviceInfo.getMacAddress());
                // The time is updated before the duplicate check, so repeated adverts from an
                // already listed device keep pushing back the 3-second stop.
                lastDeviceFoundTime = System.currentTimeMillis();
                device.setDeviceName(deviceInfo.getDeviceName());
                device.setDeviceType(deviceInfo.getDeviceType());
                device.setRssi(rssi);
                device.setDeviceInfo(deviceInfo);
                if (isNewDevice(device)) {
                    foundDevices.add(device);
                }
            }
        });
        setHeaderHelp(false);
        setHeader_Title("");
        titleView.setText(getStringById(R.string.device_selecting)); //正在搜索
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(getStringById(R.string.device_please_move_your_mobile));  //摇动手机使手机蓝牙和设备连接上
        setOtherBindVisible(true);
        searchingLayout.setVisibility(View.VISIBLE);
        topTipView.setVisibility(View.VISIBLE);
        singleDeviceLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        phoneIcon.setImageResource(R.mipmap.ic_phone);
    }

    /**
     * Resets flowState to 0, so the Bluetooth-off receiver no longer treats the screen as
     * searching.
     */
    private void stopSearch() {
        scanTimer.cancel();
        DeviceManager.getInstance().stopScan();
        flowState = 0;
        rippleView.stopRipple();
    }


    /**
     * Returns true only when no listed entry has the same MAC address (case-insensitive).
     */
    private boolean isNewDevice(FoundDevice device) {
        boolean isNew = true;
        if (searchType == LSESearchDeviceType.LSA6) {
            isNew = true;
        }
        for (int i = 0; i < foundDevices.size(); i++) {
            FoundDevice d = foundDevices.get(i);
            if (d.getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    /**
     * 显示无法连接蓝牙时,主动提示打开蓝牙
     */
    private void showBluetoothOff() {
        // Shows the search area with the Bluetooth icon and hides every result part, so this view
        // can replace any earlier state.
        searchingLayout.setVisibility(View.VISIBLE);
        topTipView.setVisibility(View.VISIBLE);
        titleView.setText(getStringById(R.string.device_bluetooth_no_open));  //蓝牙未打开
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(getStringById(R.string.device_please_open_bluetooth));   //请打开蓝牙使手机和设备连接
        phoneIcon.setImageResource(R.mipmap.ic_bluetooth);
        deviceIconView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        multiDeviceLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        setHeader_Title("");
        setHeaderHelp(false);
        bindTextView.setVisibility(View.GONE);
        if (isMamboType()) {
            setOtherBindVisible(true);
        } else {
            setOtherBindVisible(false);
        }
    }

    public boolean isMamboType() {
        // True for MamboMid, Mambo3 and M5 only; LSA6 is handled like these in openDeviceActivity
        // but not here.
        return (searchType == LSESearchDeviceType.MamboMid || searchType == LSESearchDeviceType.Mambo3 || searchType == LSESearchDeviceType.M5) ? true : false;
    }

    private void showEnableBluetoothDialog() {
        String str1 = getStringById(R.string.device_open_bluetooth_to_calrovia);
        View.OnClickListener l1 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before asking DeviceManager to turn Bluetooth on; the
                // STATE_ON broadcast then restarts the search.
                DialogManager.getInstance().dismissCurrentDialog();
                DeviceManager.getInstance().enableBluetooth();
            }
        };
        // The cancel button gets a null listener and the confirm button gets the enable action.
        DialogManager.getInstance().showConfirmDialog(context, str1, getString(R.string.cancel), getString(R.string.device_heart_maintain_mode), null, l1);
    }

    /**
     * 显示头部Help
     */
    private void setHeaderHelp(boolean show) {
        // Showing sets the text, colour and a new click listener each time; hiding only changes
        // visibility, so a later show rebuilds the listener.
        if (show) {
            setHeader_RightTextColor(getResources().getColor(R.color.normal_text_color));
            setHeader_RightText(R.string.device_help);
            setHeader_RightClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "bluetoothsearch_help_click", null, null, null, null);
                    startActivity(DeviceHelpActivity.createIntent(context));
                }
            });
        } else {
            setHeader_RightTextVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        // Each case reports an analytics event before acting, except the other-bind link and the
        // phone icon.
        switch (view.getId()) {
            case R.id.tvOtherBind:
                Intent switchDeviceIntent = new Intent(this, DeviceBindingChooseActivity.class).putExtra("mSearchDeviceType", searchType);
                // Request code 2 opens the binding chooser; any RESULT_OK coming back closes this
                // screen through onActivityResult.
                startActivityForResult(switchDeviceIntent, 2);
                break;
            case R.id.layout_left:
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "bluetoothsearch_exit_click", null, null, null, null);
                finish();
                break;
            case R.id.tvBottom:
                // Every bottom-button action needs Bluetooth, so while it is off the button only
                // shows the enable prompt.
                if (!bluetoothReady) {
                    showEnableBluetoothDialog();
                    return;
                }
                //连接设备
                if (flowState == 2 || flowState == 3) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "bluetoothsearch_linknow_click", null, null, null, null);
                    startPairing();
                } else if (flowState == 7) {
                    //成功 去设备页面
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "bluetoothsearch_complete_click", null, null, null, null);
                    openDeviceActivity();
                } else if (flowState == 4) {
                    //搜索不到设备 去重新搜索
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "bluetoothsearch_research_click", null, null, null, null);
                    // The old results are dropped first, so the rescan's duplicate check and the
                    // 30-tick empty check start from an empty list.
                    foundDevices.clear();
                    startSearch();
                } else if (flowState == 6) {
                    //重连
                    resetPairing();
                    startSearch();
                }
                break;
            case R.id.ivPhone:
                if (bluetoothReady) {
                    rippleView.toggleRipple();
                } else {
                    showEnableBluetoothDialog();
                }
                break;
            case R.id.tvHowToUse:
                // Nothing happens until a bind has succeeded, because the guide link is built from
                // the bound device.
                if (boundDevice == null) {
                    return;
                }
                String url = ServerConfig.getBaseUrl();
                String model = boundDevice.getModel();
                String hardwareVersion = boundDevice.getHardwareVersion();
                String deviceId = boundDevice.getId();
                if (url == null || model == null || hardwareVersion == null || deviceId == null) {
                    return;
                }
                // Fills the guide URL with the base URL, model, hardware version, the fixed source
                // value "2" and hardware version again. Any null field above returns early and
                // leaves the screen open.
                String explainUrl = String.format("%1$s/raw/guide/app/explainPage-jump.html?modelNum=%2$s&softwareVersion=%3$s&from=%4$s&hardWareVersion=%5$s", url, model, hardwareVersion, "2", hardwareVersion);
                JumpRouter.getInstance().jump(BraceletWebViewActivity.newIntent(context, getString(R.string.device_work), explainUrl, deviceId));
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "device_bingdingsuccess_deviceoperation_click", null, null, null, null);
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }

    }

    /**
     * 找到一个设备
     */
    private void showSingleDevice(FoundDevice device) {
        // State 2 lets the bottom button start pairing with the one preselected device.
        flowState = 2;
        setHeader_Title(getStringById(R.string.device_find_one));
        singleDeviceLayout.setVisibility(View.VISIBLE);
        deviceIconView.setVisibility(View.VISIBLE);
        deviceIconView.setImageResource(R.mipmap.img_device_connect);
        bindTextView.setVisibility(View.VISIBLE);
        bottomButton.setText(R.string.device_bind_now);
        setOtherBindVisible(false);
        searchingLayout.setVisibility(View.GONE);
        topTipView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        inputCodeLayout.setVisibility(View.GONE);
        if (searchType == LSESearchDeviceType.S5Mini) {
            if (deviceTypes == null) {
                deviceIconView.setImageResource(R.mipmap.img_s5);
                bindTextView.setText(device.getDeviceName());
            } else {
                if (TextUtils.isEmpty(selectedDeviceType.getImgUrl())) {
                    deviceIconView.setImageResource(R.mipmap.img_s5);
                } else {
                    // The image URL field may hold several comma-separated URLs; only the first is
                    // loaded.
                    String[] url = selectedDeviceType.getImgUrl().split(",");
                    ImageLoader.getInstance().displayImage(url[0], deviceIconView);
                }
                bindTextView.setText(String.format(getStringById(R.string.device_wait_binding), selectedDeviceType.getName()));
            }
        } else {
            deviceIconView.setImageResource(R.mipmap.img_device_load);
            // Test accounts get the MAC without colons appended, e.g. name "Band" and MAC
            // "AA:BB:CC:DD:EE:FF" gives "Band(AABBCCDDEEFF)".
            String deviceName = device.getDeviceName() + (TestAccountUtils.isTestAccount() ? "(" + device.getMacAddress().replaceAll(":", "") + ")" : "");
            bindTextView.setText(String.format(getStringById(R.string.device_wait_binding), deviceName));
        }
    }

    /**
     * 找到多个设备
     */
    private void showMultiDevice() {
        flowState = 3;
        setHeader_Title(getStringById(R.string.device_find_multi));
        multiDeviceLayout.setVisibility(View.VISIBLE);
        topTipView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(getStringById(R.string.device_change_your)); //连接要选择需要连接的设备
        bottomButton.setText(R.string.device_bind_now);
        bottomLayout.setVisibility(View.VISIBLE);
        setOtherBindVisible(false);
        searchingLayout.setVisibility(View.GONE);
        // Refreshes the list after the sort and preselection made in the timer tick.
        deviceAdapter.notifyDataSetChanged();
        inputCodeLayout.setVisibility(View.GONE);
        deviceIconView.setVisibility(View.GONE);
        bindTextView.setVisibility(View.GONE);
        deviceListView.setVisibility(View.VISIBLE);
    }

    /**
     * 未找到设备
     */
    private void showNotFound() {
        // State 4 makes the bottom button start a fresh search; the help link is shown only in
        // this view.
        flowState = 4;
        setHeaderHelp(true);
        setHeader_Title(getStringById(R.string.device_no_find));
        setOtherBindVisible(false);
        searchingLayout.setVisibility(View.GONE);
        singleDeviceLayout.setVisibility(View.VISIBLE);
        bindTextView.setText(getStringById(R.string.device_more_select));
        topTipView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomButton.setText(getStringById(R.string.device_re_selecting)); //重新搜索
        deviceIconView.setVisibility(View.VISIBLE);
        deviceIconView.setImageResource(R.mipmap.img_device_unfound);
        inputCodeLayout.setVisibility(View.GONE);
    }


    private void startPairing() {
        // State 5 means a bind is already running (binding or code entry view), so a repeated tap
        // does not start a second pairing.
        if (flowState == 5) {
            return;
        }

        if (foundDevices.isEmpty()) {
            return;
        }
        // Takes the first entry marked selected; a single result or the first result after sorting
        // is preselected by the timer.
        for (int i = 0; i < foundDevices.size(); i++) {
            FoundDevice foundDevice = foundDevices.get(i);
            if (foundDevice.isSelected()) {
                selectedDevice = foundDevice;
                break;
            }
        }
        if (selectedDevice == null) {
            showBindFailed(false, "");
            return;
        }

        // The chosen device is handed to LSEDeviceManager before pairing, and scanning is stopped
        // so it does not run alongside the bind.
        LSEDeviceManager.getInstance().setCurDevice(selectedDevice);
        DeviceManager.getInstance().stopScan();
        final LSEDeviceInfo deviceInfo = selectedDevice.getDeviceInfo();
        DeviceManager.getInstance().pairDevice(CalroviaApplication.getLoginUserId(), deviceInfo, new BindResultCallback() {
            @Override
            public void onBindSuccess(Device device, List<DeviceUser> list) {
                boundDevice = device;
                showBindSuccess(device);
            }

            @Override
            public void onBindFailed(int errorCode, String msg) {
                Logger.printDetailf(TAG, deviceInfo);
                Logger.printDetailf(TAG, "onFailed i: " + errorCode + " s: " + msg);
                // Code 109 shows the random-code error and reopens code entry with a null
                // response, so the previous code length stays.
                if (errorCode == 109) {
                    ToastUtils.showToast(getString(R.string.device_randomcode_error));
                    showSetCode(null);
                } else {
                    if (!retryPending) {
                        // Codes above 200 count as server errors: their message is shown without
                        // the reconnect dialog. retryPending suppresses one failure view after a
                        // timeout retry.
                        showBindFailed(errorCode > 200, msg);
                    }
                    retryPending = false;
                }
                // Code 10 is still reported as a failure above, but LS_A6 devices are also bound
                // to the user and a data sync is triggered.
                if (errorCode == 10) {
                    syncDeviceData(deviceInfo);
                }
            }

            @Override
            public void onPairingRequest(LSEPairRespondData pairRespondData) {
                Logger.printDetailf(TAG, "onDevicePairingRequest ", pairRespondData);
                showSetCode(pairRespondData);  //输入验证码
                // Starts the 60-second limit for typing the code; code completion and onDestroy
                // remove it.
                mainHandler.postDelayed(bindTimeoutTask, bindTimeoutMillis);
            }
        });

        // Mambo types first get a waiting-for-code view until the pairing request arrives; others
        // go straight to the binding view.
        if (isMamboType()) {
            showInputCode();  //装备已连接  正在输入验证码
        } else {
            showBinding();    //配对中
        }
    }

    /**
     * Runs 60 s after a pairing request if no code was entered. The not-found view goes behind a
     * dialog that is not cancellable and offers retry or exit.
     */
    Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showNotFound();

            DialogManager.getInstance().showTwoButtonDialog(context, getStringById(R.string.device_mid_bind_false), getString(R.string.device_close_try), getStringById(R.string.hint_upgrade_retry), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before resetPairing cancels the binding, so the
                            // failure that the cancel may report does not replace the new search
                            // with a failure view.
                            retryPending = true;
                            resetPairing();
                            startSearch();
                            DialogManager.getInstance().dismissCurrentDialog();
                        }
                    }, getStringById(R.string.hint_exit_upgrade),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            DialogManager.getInstance().dismissCurrentDialog();
                        }
                    }, false);
        }
    };

    private void syncDeviceData(LSEDeviceInfo deviceInfo) {
        //只处理 LS_A6 协议的设备
        if (!ProtocolType.LS_A6.toString().equals(deviceInfo.getProtocolType())) {
            return;
        }
        DeviceManager.getInstance().bindUser(UserManager.getInstance().getLoginUserId(), deviceInfo.getDeviceId(), new DeviceUserCallback() {
            @Override
            public void onSuccess() {
                // Sync observers are notified only after the user binding succeeds; a failure is
                // ignored.
                LogicServices.getInstance().getSportDeviceManager().notifySyncObserver();
            }

            @Override
            public void onFailed(int i, String s) {
            }
        });
    }

    /**
     * 正在绑定
     */
    private void showBinding() {
        // State 5 blocks further pairing taps until the bind ends in success or failure.
        flowState = 5;
        setHeader_Title(getStringById(R.string.device_mid_binding));
        descriptionView.setVisibility(View.GONE);
        multiDeviceLayout.setVisibility(View.GONE);
        singleDeviceLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        setOtherBindVisible(false);
        // Shows the found device name first; for S5Mini with a type list, the chosen type's name
        // replaces it below.
        bindTextView.setText(String.format(getStringById(R.string.device_binding_continue), selectedDevice.getDeviceName()));
        bindTextView.setVisibility(View.VISIBLE);
        deviceIconView.setVisibility(View.VISIBLE);
        deviceIconView.setImageResource(R.mipmap.img_device_load);
        inputCodeLayout.setVisibility(View.GONE);
        if (searchType == LSESearchDeviceType.S5Mini) {
            if (deviceTypes == null) {
                deviceIconView.setImageResource(R.mipmap.img_s5);
            } else {
                if (TextUtils.isEmpty(selectedDeviceType.getImgUrl())) {
                    deviceIconView.setImageResource(R.mipmap.img_s5);
                } else {
                    String[] url = selectedDeviceType.getImgUrl().split(",");
                    ImageLoader.getInstance().displayImage(url[0], deviceIconView);
                }
                bindTextView.setText(String.format(getStringById(R.string.device_binding_continue), selectedDeviceType.getName()));
            }
        } else {
            deviceIconView.setImageResource(R.mipmap.img_device_load);
        }

    }


    /**
     * 输入验证码
     */
    private void showInputCode() {
        // Uses state 5 like the binding view, and keeps the code boxes hidden until showSetCode
        // runs on the pairing request.
        flowState = 5;
        setHeader_Title(getStringById(R.string.device_mid_binding));
        descriptionView.setVisibility(View.GONE);
        multiDeviceLayout.setVisibility(View.GONE);
        singleDeviceLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        setOtherBindVisible(false);
        bindTextView.setText(getStringById(R.string.device_inputting_code));
        bindTextView.setVisibility(View.VISIBLE);
        deviceIconView.setVisibility(View.VISIBLE);
        deviceIconView.setImageResource(R.mipmap.img_device_load);
        inputCodeLayout.setVisibility(View.GONE);
    }


    private void showBindSuccess(Device device) {
        // State 7 makes the bottom button open the device page.
        flowState = 7;
        setHeader_Title(getStringById(R.string.device_mid_bind_success));

        bottomButton.setText(R.string.device_success);  //完成
        bottomButton.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.VISIBLE);
        ToastUtils.showToast(getStringById(R.string.device_mid_bind_success));
        if (device != null) {
            // The server id is stored on selectedDevice because openDeviceActivity passes it on as
            // the deviceId extra.
            selectedDevice.setDeviceId(device.getId());
        }
        inputCodeLayout.setVisibility(View.GONE);
        // A null device still shows the success header and button, but leaves the icon, text and
        // how-to-use link as they were.
        if (device == null) {
            return;
        }
        if (isMamboType()) {
            howToUseView.setVisibility(View.VISIBLE);
        } else {
            howToUseView.setVisibility(View.GONE);
        }

        if (searchType == LSESearchDeviceType.S5Mini) {
            if (deviceTypes == null) {
                deviceIconView.setImageResource(R.mipmap.img_s5);
            } else {
                if (TextUtils.isEmpty(selectedDeviceType.getImgUrl())) {
                    deviceIconView.setImageResource(R.mipmap.img_s5);
                } else {
                    String[] url = selectedDeviceType.getImgUrl().split(",");
                    ImageLoader.getInstance().displayImage(url[0], deviceIconView);
                }
                bindTextView.setText(String.format(getStringById(R.string.device_binding_success), selectedDeviceType.getName()));
            }
        } else {
            bindTextView.setText(String.format(getStringById(R.string.device_binding_success), selectedDevice.getDeviceName()));
        }
        LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "device_bingdingsuccess_page", null, null, null, null);
    }

    private void showBindFailed(final boolean fromNet, String msg) {
        // Callbacks can arrive after the user has left; a closing activity gets no view changes
        // and no dialog.
        if (isFinishing()) {
            return;
        }
        flowState = 6;
        howToUseView.setVisibility(View.GONE);
        if (searchType == LSESearchDeviceType.S5Mini) {
            deviceIconView.setImageResource(R.mipmap.img_s5);
            if (deviceTypes == null) {
                deviceIconView.setImageResource(R.mipmap.img_s5);
            } else {
                if (TextUtils.isEmpty(selectedDeviceType.getImgUrl())) {
                    deviceIconView.setImageResource(R.mipmap.img_s5);
                } else {
                    String[] url = selectedDeviceType.getImgUrl().split(",");
                    ImageLoader.getInstance().displayImage(url[0], deviceIconView);
                }
                bindTextView.setText(String.format(getStringById(R.string.device_binding_fail), selectedDeviceType.getName()));
            }
            // For S5Mini the text from the type list is overwritten right away: a server message
            // when fromNet, otherwise the fixed S5Mini failure text.
            if (fromNet) {
                bindTextView.setText(msg);
            } else {
                bindTextView.setText(getStringById(R.string.device_s5_mini_binding_fail));
            }
        } else {
            deviceIconView.setImageResource(R.mipmap.img_device_load);
            if (fromNet) {
                bindTextView.setText(msg);
            } else {
                bindTextView.setText(String.format(getStringById(R.string.device_binding_fail), selectedDevice.getDeviceName()));
            }
        }

        // Server-side failures end here with their message shown; only local failures offer the
        // reconnect dialog.
        if (fromNet) {
            return;
        }
        String str1 = getStringById(R.string.device_bluetooth_reconnect);
        OnClickListener l1 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismissCurrentDialog();
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(context, true, true, "bluetoothsearch_relink_click", null, null, null, null);
                inputCodeLayout.setVisibility(View.GONE);
                // Reconnect cancels the old binding and clears the list before scanning again.
                resetPairing();
                startSearch();
            }
        };

        OnClickListener l2 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismissCurrentDialog();
                finish();
            }
        };

        DialogManager.getInstance().showTwoButtonDialog(context, getStringById(R.string.device_mid_bind_false), str1, getStringById(R.string.device_wifi_try), l1, getStringById(R.string.hint_exit_upgrade), l2, false);
    }


    private void showSetCode(LSEPairRespondData respond) {
        // Also checks isDestroyed, since the pairing callback can fire after the activity is gone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        flowState = 8;
        // The screen ends in state 2, so the bottom button is treated like the single-device view
        // and would start pairing again.
        flowState = 2;
        this.deviceListView.setVisibility(View.GONE);
        setHeader_Title(getStringById(R.string.device_set_code));
        deviceIconView.setVisibility(View.GONE);
        bindTextView.setVisibility(View.GONE);
        setOtherBindVisible(false);
        searchingLayout.setVisibility(View.GONE);
        topTipView.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.VISIBLE);
        codeView.clearInput();
        // With a null response (the 109 error path) the box count and hint keep their previous
        // values.
        if (respond != null) {
            int length = respond.getCodeLength();
            codeView.setDefaultCount(length);
            codeHintView.setText(String.format(getStringById(R.string.device_code_timeout), length));
        }
        InputMethodManager mInputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        mInputMethodManager.showSoftInput(codeView, 0);
    }

    /**
     * The argument matters only for Mambo types; for every other type the link stays hidden.
     */
    private void setOtherBindVisible(boolean visible) {
        boolean mambo = isMamboType();
        if (mambo) {
            otherBindView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            otherBindView.setVisibility(View.GONE);
        }
    }

    /**
     * 进设备页
     */
    private void openDeviceActivity() {

        Intent jumpIntent = null;
        switch (searchType) {
            case Mambo3:
            case MamboMid:
            case M5:
            case LSA6:
                //多于一个设备时先选择数据来源
                if (DeviceBindHelper.countDevicesForUser(CalroviaApplication.getLoginUserId()) > 1) {
                    jumpIntent = new Intent(this, DeviceDataSourceChooseActivity.class);
                } else {
                    jumpIntent = new Intent(this, DeviceMamboActivity.class);  //手表界面
                }
                break;
            case InterConnection:
            case S5Mini:
            case S9Fit:
                jumpIntent = new Intent(this, DeviceMelodyActivity.class); //旋律系列界面
                break;
            default:
                jumpIntent = new Intent(this, DeviceMamboActivity.class);
                break;
        }

        // The deviceId was set in showBindSuccess; this screen closes with RESULT_OK right after
        // starting the next page.
        jumpIntent.putExtra("deviceId", this.selectedDevice.getDeviceId());
        startActivityForResult(jumpIntent, Activity.RESULT_OK);
        this.setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in a fixed set: timer, receiver, scan, any started binding and the pending
        // timeout, so no callback or tick reaches views after destruction.
        foundDevices.clear();
        scanTimer.cancel();
        // The receiver is null only if initData never reached registration.
        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
        }
        DeviceManager.getInstance().stopScan();
        if (selectedDevice != null && selectedDevice.getDeviceInfo() != null) {
            DeviceManager.getInstance().cancelBinding(selectedDevice.getDeviceInfo());
        }
        mainHandler.removeCallbacks(bindTimeoutTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that finishes with OK, such as the binding chooser, closes this screen
        // with OK as well.
        if (resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Used before every rescan after a failure or timeout; it clears the list and cancels the
     * binding so the next search starts empty.
     */
    private void resetPairing(){
        foundDevices.clear();
        DeviceManager.getInstance().stopScan();
        if (selectedDevice != null && selectedDevice.getDeviceInfo() != null) {
            DeviceManager.getInstance().cancelBinding(selectedDevice.getDeviceInfo());
        }
    }
}
