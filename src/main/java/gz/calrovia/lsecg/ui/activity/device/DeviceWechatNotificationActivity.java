/*
 * Plugs the WeChat alert type and its title into the shared notification-setting screen of
 * DeviceNotificationActivity, and builds the Intent that opens that screen for one device.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.Context;
import android.content.Intent;

import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.database.entity.Device;

import gz.calrovia.lsecg.R;

/**
 * 微信消息提醒：收到微信消息时提醒到设备。
 */
public class DeviceWechatNotificationActivity extends DeviceNotificationActivity {

    public static Intent buildIntent(Context context, Device device) {
        Intent intent = new Intent(context, DeviceWechatNotificationActivity.class);
        // The device is passed by its id under "deviceId", so the caller must supply a non-null
        // device.
        intent.putExtra("deviceId", device.getId());
        return intent;
    }

    @Override
    protected LSEMsgReminderAlertType getAlertType() {
        return LSEMsgReminderAlertType.WECHAT;
    }

    @Override
    protected int getTitleRes() {
        return R.string.device_wechat_notification_title;
    }
}
