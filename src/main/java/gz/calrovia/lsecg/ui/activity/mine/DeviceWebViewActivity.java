package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrovia.jumpaction.action.JumpAction;
import com.calrovia.jumpaction.builder.IntentBuilder;
import com.calrovia.jumpaction.extras.IntentExtras;

import gz.calrovia.lsecg.ui.activity.device.DeviceMelodyActivity;

/**
 * The "how the device works" page shown after a scale is bound. Opened with a device id (the bind
 * screen closed itself), leaving the page goes on to that device's screen; without one it returns
 * to the screen that opened it.
 */
public class DeviceWebViewActivity extends WebViewActivity {
    public static final String KEY_DEVICE_ID = "deviceId";

    private String deviceId;

    public static JumpAction createJumpAction(Context context, String title, String url, String deviceId) {
        return new IntentBuilder(DeviceWebViewActivity.class, context)
                .put(KEY_TITLE, title)
                .put(KEY_URL, url)
                .put(KEY_DEVICE_ID, deviceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = IntentExtras.getString2(KEY_DEVICE_ID, getIntent(), null);
        setHeader_LeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToDevice();
            }
        });
    }

    @Override
    public void onBackPressed() {
        returnToDevice();
    }

    private void returnToDevice() {
        if (deviceId != null) {
            Intent intent = new Intent(this, DeviceMelodyActivity.class);
            intent.putExtra(KEY_DEVICE_ID, deviceId);
            startActivity(intent);
        }
        finish();
    }
}
