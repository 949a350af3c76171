/*
 * WebViewActivity variant for a bracelet device page whose back actions can return to the device
 * screen. newIntent adds a deviceId extra next to title and url. initViews reads the id back and
 * points the header's left button at returnToDevice, as onBackPressed also does.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrovia.jumpaction.builder.IntentBuilder;
import com.calrovia.jumpaction.extras.IntentExtras;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.activity.device.DeviceMamboActivity;
import gz.calrovia.lsecg.utils.DeviceBindHelper;

/**
 * 手环用的WebActivity
 */
public class BraceletWebViewActivity extends WebViewActivity {

    private String deviceId;

    /**
     * 创建带标题、地址和设备id的跳转
     */
    public static IntentBuilder newIntent(Context context, String title, String url,String deviceId) {
        return new IntentBuilder(BraceletWebViewActivity.class, context)
                .put("title", title)
                .put("url", url)
                .put("deviceId", deviceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // null is the fallback when the extra is missing, in which case returnToDevice simply
        // finishes.
        deviceId = IntentExtras.getString2("deviceId", getIntent(), null);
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
            // Only a user with exactly one device is sent to DeviceMamboActivity with the same id;
            // with zero or several devices the page just closes.
            if (DeviceBindHelper.countDevicesForUser(CalroviaApplication.getLoginUserId2()) == 1) {
                Intent intent = new Intent(BraceletWebViewActivity.this, DeviceMamboActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                finish();
                return;
            }
        }
        finish();
    }
}
