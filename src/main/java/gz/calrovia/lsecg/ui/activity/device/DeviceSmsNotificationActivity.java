/*
 * Reuses the notification-forwarding screen for SMS only. It overrides the alert type that is read
 * and sent through DeviceManager, and the title. It also builds its own intent with the same
 * "deviceId" extra that the parent's onCreate reads.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.Context;
import android.content.Intent;

import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.database.entity.Device;

import gz.calrovia.lsecg.R;

/**
 * 短信提醒：收到短信时提醒到设备。
 */
public class DeviceSmsNotificationActivity extends DeviceNotificationActivity {

    public static Intent buildIntent(Context context, Device device) {
        Intent intent = new Intent(context, DeviceSmsNotificationActivity.class);
        intent.putExtra("deviceId", device.getId());
        return intent;
    }

    @Override
    protected LSEMsgReminderAlertType getAlertType() {
        return LSEMsgReminderAlertType.SMS;
    }

    @Override
    protected int getTitleRes() {
        return R.string.device_sms_notification_title;
    }
}
