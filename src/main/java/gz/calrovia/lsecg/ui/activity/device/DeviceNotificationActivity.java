/*
 * Shows one switch that turns forwarding of phone notifications of one alert type to the device on
 * or off. The type and the title come from getAlertType and getTitleRes, which subclasses override
 * to reuse the whole screen for another kind of message. onResume reads the switch state from
 * DeviceManager and checks whether this app may read notifications, so both refresh whenever the
 * screen resumes. Toggling calls save, which shows a loading dialog and turns the switch back on
 * failure.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.SystemUtil;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 消息提醒：一个开关，打开后手机收到的通知转发到设备（DeviceManager.setMessageRemind，类型由
 * getAlertType 决定；本页为全部消息）。手机未允许本应用读取通知时给出提示。
 */
public class DeviceNotificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Protected so that subclasses sharing this screen can read it.
     */
    protected String deviceId;
    private SlipButton switchButton;

    /**
     * Puts the device id under the "deviceId" key that onCreate reads.
     */
    public static Intent buildIntent(Context context, Device device) {
        Intent intent = new Intent(context, DeviceNotificationActivity.class);
        intent.putExtra("deviceId", device.getId());
        return intent;
    }

    /** The kind of message this screen switches. */
    protected LSEMsgReminderAlertType getAlertType() {
        return LSEMsgReminderAlertType.ALL;
    }

    /**
     * Title for both the header and the switch row; subclasses override it together with
     * getAlertType.
     */
    protected int getTitleRes() {
        return R.string.device_notification_title;
    }

    @Override
    protected void initHeader() {
        setHeader_Title(getString(getTitleRes()));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_time_switch);
        deviceId = getIntent().getStringExtra("deviceId");
        if (DeviceManager.getInstance().getDeviceById(deviceId) == null) {
            finish();
            return;
        }
        // This screen has no time range, so that block is hidden.
        findViewById(R.id.llSettingTime).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvSettingSwitchTitle)).setText(getTitleRes());
        switchButton = (SlipButton) findViewById(R.id.sbSettingSwitch);
        switchButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean checked) {
                save(checked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against onCreate having returned before the views were set up.
        if (switchButton == null) {
            return;
        }
        // Read on every resume rather than once, so the switch follows the stored state.
        switchButton.setCheck(DeviceManager.getInstance().isMsgReminderEnabled(deviceId, getAlertType()));
        TextView tipText = (TextView) findViewById(R.id.tvSettingTip);
        // The tip switches to the disabled text when SystemUtil reports that notification access
        // is not granted to this app.
        tipText.setText(SystemUtil.isNotificationEnabled(this) ? R.string.device_notification_tip : R.string.device_notification_disabled);
    }

    private void save(final boolean on) {
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().setMessageRemind(deviceId, on, getAlertType(), new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                // Set from DeviceManager's stored state rather than from the requested value.
                switchButton.setCheck(DeviceManager.getInstance().isMsgReminderEnabled(deviceId, getAlertType()));
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                // on is the value just attempted, so !on puts the switch back where it was before
                // the toggle.
                switchButton.setCheck(!on);
                ToastUtils.showToast(mContext, getString(R.string.set_failed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_left) {
            finish();
        }
    }
}
