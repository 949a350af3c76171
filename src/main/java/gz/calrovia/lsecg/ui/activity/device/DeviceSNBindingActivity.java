/*
 * Reuses the SN input screen unchanged under another class name; buildIntent starts it with no
 * extras.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.Context;
import android.content.Intent;

/**
 * 绑定方式选择页的"SN 绑定"：与扫码页的输入 SN 相同。
 */
public class DeviceSNBindingActivity extends DeviceInputSnActivity {

    public static Intent buildIntent(Context context) {
        return new Intent(context, DeviceSNBindingActivity.class);
    }
}
