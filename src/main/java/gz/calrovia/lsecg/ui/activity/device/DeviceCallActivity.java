/*
 * Lets the user turn call reminders on or off for the logged-in user's current device, and shows a
 * swipeable tip row when contacts cannot be read. Checking the switch asks for CALL_PHONE and sets
 * a pending flag; the next onResume then applies the setting. A refused CALL_PHONE result clears
 * that flag and unchecks the switch. applyCallSetting writes the setting only while Bluetooth is
 * on and the device is connected, and each outcome sets the switch from the value DeviceManager
 * reports. Once the tip is ignored, the isClick flag keeps it hidden for this screen's life.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovia.common.display.DpUtil;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.location.TipAdapter;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.ui.view.swipemenulistview.MenuCreator;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenu;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuItem;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuListView;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.SystemUtil;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.WebUrls;

/**
 * 来电提醒页面
 */
public class DeviceCallActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds the single contacts tip row built by TipAdapter. Its visibility is worked out again in
     * onResume and after a successful setting change.
     */
    SwipeMenuListView swipeMenuList;
    private LinearLayout whiteSettingLayout;
    private TextView gpsText;
    private TextView tipsText;
    private SlipButton slipButton;
    /**
     * Set by loadDevice during onCreate. onResume and applyCallSetting read its id directly, so
     * they rely on loadDevice having found a device.
     */
    private Device mDevice;

    private boolean btnCallStatus = false;

    /**
     * Makes onResume request CALL_PHONE at most once per activity instance while reminders are on.
     * It is set by requestCallPhonePermission.
     */
    boolean isCheckCallPermission = false;
    /**
     * A pending request to turn reminders on. Checking the switch sets it, onResume consumes it by
     * calling applyCallSetting(true), and a refused CALL_PHONE result clears it.
     */
    boolean needCallEnableWhenCallPermission = false;

    /*
     * 是 ：点击菜单后提示列表保持隐藏
     */
    private boolean isClick = false;

    @Override
    protected void initHeader()
    {
        setHeader_Title(getString(R.string.device_call));
        setHeader_RightText(getString(R.string.device_help));
        setHeader_RightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the call-reminder help page in a web view titled with the help string,
                // then reports the help click event.
                mContext.startActivity(WebViewActivity.buildIntent(mContext, DeviceCallActivity.this.getString(R.string.device_help), WebUrls.callRemindPage));
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "call_function_help_click", null, null, null,
                        null);
            }
        });
        // The left header click goes to onClick, which finishes the screen when the id is
        // layout_left.
        setHeader_LeftClickListener(this);
    }

    /**
     * Only the device id is put in the extra. loadDevice does not read it; it takes the logged-in
     * user's current device from DeviceManager.
     */
    public static Intent buildIntent(Context mCtx, Device device)
    {
        Intent _Intent = new Intent(mCtx, DeviceCallActivity.class);
        _Intent.putExtra("deviceId", device.getId());
        return _Intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_call);
        // initViews must run first, because loadDevice sets the adapter and the switch listener on
        // views found there.
        initViews();
        loadDevice();
    }

    private void initViews()
    {
        slipButton = (SlipButton) findViewById(R.id.deviceSliip);
        swipeMenuList = (SwipeMenuListView) findViewById(R.id.swipeMenuListView);

        // Every row gets one swipe action: an ignore button 75 dp wide with 10 dp padding. Tapping
        // it hides the list and sets isClick.
        MenuCreator creator = new MenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(R.drawable.shape_menu_btn);
                item.setWidth(ScreenUtils.dpToPx(mContext, 75));
                item.setTitle(getString(R.string.device_ignore));
                item.setTitleColor(Color.parseColor("#414141"));
                item.setTitleSize(13);
                item.padding = DpUtil.dpToPx(mContext, 10.0F);
                menu.addMenuItem(item);
            }
        };

        swipeMenuList.setMenuCreator(creator);

        swipeMenuList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                swipeMenuList.setVisibility(View.GONE);
                swipeMenuList.closeMenu(position);
                isClick = true;
            }
        });

        whiteSettingLayout = (LinearLayout) findViewById(R.id.llWhiteSetting);
        gpsText = (TextView) findViewById(R.id.open_gps_text);
        tipsText = (TextView) findViewById(R.id.tips);
        gpsText.setOnClickListener(this);
        gpsText.setText(getString(R.string.goto_setting));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs before the visibility checks, so a setting switched on just before the permission
        // dialog is sent to the device when the screen returns.
        if (needCallEnableWhenCallPermission)
        {
            applyCallSetting(true);
            needCallEnableWhenCallPermission = false;
        }

        if (DeviceManager.getInstance().isCallRemindEnabled(mDevice.getId()))
        {
            if (!isCheckCallPermission)
            {
                requestCallPhonePermission();
            }

            // The tip row shows only while reminders are on and contacts cannot be read. With
            // reminders off it is hidden.
            if (!SystemUtil.canReadContacts(mContext))
            {
                swipeMenuList.setVisibility(View.VISIBLE);
            }
            else
            {
                swipeMenuList.setVisibility(View.GONE);
            }

        }
        else
        {
            swipeMenuList.setVisibility(View.GONE);
        }

        // Checked last, so a tip the user ignored stays hidden whatever the checks above decided.
        if (isClick)
        {
            swipeMenuList.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the tip's action button. On Android 6.0 and later it asks for READ_CONTACTS at
     * runtime; below that it only attempts a contacts read through SystemUtil.
     */
    private void requestCallPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestContactsPermission();
        }
        else
        {
            SystemUtil.tryReadContacts(mContext);
        }
    }

    private void requestContactsPermission()
    {
        checkReadPermission(Manifest.permission.READ_CONTACTS, 20004);
    }

    private boolean requestCallPhonePermission()
    {
        isCheckCallPermission = true;
        return checkReadPermission(Manifest.permission.CALL_PHONE, 20005);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isSuccess;
        // isSuccess ends up true only when the result holds at least one permission and the first
        // was not granted. An empty result or a grant both give false.
        if ((permissions.length == 0) || (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
            isSuccess = false;
        }
        else
        {
            isSuccess = true;
        }

        if (requestCode == 20004)
        {
            // For the contacts request, a grant (isSuccess false) hides the tip row.
            if (!isSuccess)
            {
                swipeMenuList.setVisibility(View.GONE);
            }
        }
        else if (requestCode == 20005)
        {
            // For CALL_PHONE, a refusal drops the pending enable and unchecks the switch, so
            // onResume will not apply it. Results for other codes, such as 20001, reach only the
            // superclass.
            if (isSuccess)
            {
                needCallEnableWhenCallPermission = false;
                slipButton.setCheck(false);
            }
        }
    }

    private void loadDevice()
    {
        mDevice = DeviceManager.getInstance().getCurrentDevice(CalroviaApplication.getLoginUserId2());
        // With no current device there is nothing to configure, so the screen shows a toast and
        // closes.
        if (mDevice == null)
        {
            ToastUtils.showText(mContext, getString(R.string.device_toast_no_find_device));
            finish();
            return;
        }

        TipAdapter adapter = new TipAdapter(DeviceCallActivity.this, getString(R.string.device_toast_no_phone_capsoff));
        adapter.setOnActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestCallPermission();
            }
        });
        swipeMenuList.setAdapter(adapter);

        boolean sliipState = DeviceManager.getInstance().isCallRemindEnabled(mDevice.getId());

        // The switch starts from the stored setting. The change listener is attached only
        // afterwards, so it does not see this first setCheck.
        slipButton.setCheck(sliipState);
        btnCallStatus = sliipState;

        slipButton.setOnChangedListener(new SlipButton.OnChangedListener()
        {
            @Override
            public void onChanged(final boolean checkState)
            {
                // Checking does not write the setting here. It requests CALL_PHONE and leaves the
                // write to onResume through the pending flag, while unchecking writes at once.
                if (checkState)
                {
                    requestCallPhonePermission();
                    needCallEnableWhenCallPermission = true;
                }
                else
                {
                    applyCallSetting(checkState);
                }
            }
        });

        whiteSettingLayout.setVisibility(View.GONE);
    }

    /**
     * Has three outcomes: Bluetooth off, device connected, or anything else. In every case except
     * connected, the switch goes back to the stored value and a toast says why, so a toggle that
     * cannot reach the device visibly reverts.
     */
    private void applyCallSetting(final boolean checkState)
    {
        DeviceManager manager = DeviceManager.getInstance();
        if (!manager.isBluetoothEnabled())
        {
            // 蓝牙不可用
            slipButton.setCheck(manager.isCallRemindEnabled(mDevice.getId()));
            ToastUtils.showText(mContext, mContext.getString(R.string.device_ble_not_open_hint));
        }
        else if (manager.getConnectState(mDevice.getId()) == DeviceConnectState.CONNECTED_SUCCESS)
        {
            DialogManager.getInstance().showLoadingDialog(mContext);
            // The loading dialog opened above is closed in both the success and failure callbacks.
            DeviceManager.getInstance().setCallRemind(mDevice.getId(), checkState, new DeviceSettingCallback()
            {
                @Override
                public void onSuccess()
                {
                    DialogManager.getInstance().dismissCurrentDialog();
                    // The switch is set from the value DeviceManager reports after the write, not
                    // from checkState.
                    boolean sliipState = DeviceManager.getInstance().isCallRemindEnabled(mDevice.getId());
                    slipButton.setCheck(sliipState);

                    if (sliipState)
                    {
                        // CALL_PHONE is asked for again with code 20001 once reminders are
                        // confirmed on.
                        checkReadPermission(Manifest.permission.CALL_PHONE, 20001);

                        if (!SystemUtil.canReadContacts(mContext))
                        {
                            swipeMenuList.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            swipeMenuList.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        swipeMenuList.setVisibility(View.GONE);
                    }

                    if (isClick)
                    {
                        swipeMenuList.setVisibility(View.GONE);
                    }
                    ToastUtils.showText(mContext, mContext.getString(R.string.device_setting_success));
                }

                @Override
                public void onFailed(int errorCode, String error)
                {
                    DialogManager.getInstance().dismissCurrentDialog();
                    // On failure the switch shows the stored state rather than the attempted one.
                    boolean sliipState = DeviceManager.getInstance().isCallRemindEnabled(mDevice.getId());
                    slipButton.setCheck(sliipState);
                    ToastUtils.show(getResources().getString(R.string.set_failed));
                }
            });
        }
        else
        {
            // 蓝牙未连接
            boolean sliipState = DeviceManager.getInstance().isCallRemindEnabled(mDevice.getId());
            slipButton.setCheck(sliipState);
            ToastUtils.show(getResources().getString(R.string.bluetooth_not_connect));
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.layout_left)
        {
            finish();
        }
    }
}
