package gz.calrovia.lsecg.ui.activity.device.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 应用消息提醒：微信、WhatsApp、Gmail 各一个开关，每个开关单独写到设备（DeviceManager.setMessageRemind）。
 */
public class DeviceAppNotification extends BaseActivity implements View.OnClickListener {

    private static final LSEMsgReminderAlertType[] TYPES = {
            LSEMsgReminderAlertType.WECHAT, LSEMsgReminderAlertType.WHATSAPP, LSEMsgReminderAlertType.GMAIL};
    private static final int[] SWITCH_IDS = {R.id.sbAppWechat, R.id.sbAppWhatsapp, R.id.sbAppGmail};

    private String deviceId;
    private final SlipButton[] switches = new SlipButton[TYPES.length];

    public static Intent buildIntent(Context context, Device device) {
        Intent intent = new Intent(context, DeviceAppNotification.class);
        intent.putExtra("deviceId", device.getId());
        return intent;
    }

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_app_notification_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_app_notification);
        deviceId = getIntent().getStringExtra("deviceId");
        if (DeviceManager.getInstance().getDeviceById(deviceId) == null) {
            finish();
            return;
        }
        for (int i = 0; i < TYPES.length; i++) {
            final int index = i;
            switches[i] = (SlipButton) findViewById(SWITCH_IDS[i]);
            switches[i].setCheck(DeviceManager.getInstance().isMsgReminderEnabled(deviceId, TYPES[i]));
            switches[i].setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void onChanged(boolean checked) {
                    save(index, checked);
                }
            });
        }
    }

    private void save(final int index, final boolean on) {
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().setMessageRemind(deviceId, on, TYPES[index], new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                switches[index].setCheck(DeviceManager.getInstance().isMsgReminderEnabled(deviceId, TYPES[index]));
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                switches[index].setCheck(!on);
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
