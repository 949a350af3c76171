/*
 * Sends a router SSID and password typed by the user to DeviceManager.bindWifiConfig for the
 * device named in the launch Intent, and shows progress and the outcome in a status line. A flag
 * keeps only one configuration running at a time. The callback clears that flag, so after a
 * timeout or error the user can try again. On success the screen returns RESULT_OK and leaves
 * through done(), which in the bind flow also opens the device's melody screen. The bind flow
 * moves on the same way when the user backs out.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovia.component.devicemanager.callback.DeviceSettingCallbackExt;
import com.calrovia.component.devicemanager.constant.LSEWifiConfigType;
import com.calrovia.component.devicemanager.constant.WifiConfigCode;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.jumpaction.extras.IntentExtras;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * Wi-Fi 秤联网：输入路由器名称和密码，按服务器指定的方式（SmartLink / AirKiss）把秤配到该网络
 * （DeviceManager.bindWifiConfig）。绑定流程中进入（"isFromBind"）时，结束后进入秤的设备页。
 */
public class DeviceWifiSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * May be null when the launching Intent has no "deviceId"; it is passed as-is to the
     * configuration and to the next screen.
     */
    private String deviceId;
    private boolean fromBind;
    private EditText ssidEdit;
    private EditText passwordEdit;
    private TextView stateText;
    /**
     * True from the start of a configuration until its result arrives, so a second tap cannot
     * start another one.
     */
    private boolean configuring;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_wifi_set_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_wifi_set);
        deviceId = IntentExtras.getString2("deviceId", getIntent(), null);
        fromBind = IntentExtras.getBoolean2("isFromBind", getIntent(), false);
        ssidEdit = (EditText) findViewById(R.id.etWifiSsid);
        passwordEdit = (EditText) findViewById(R.id.etWifiPassword);
        stateText = (TextView) findViewById(R.id.tvWifiState);
        findViewById(R.id.tvWifiConnect).setOnClickListener(this);
    }

    private void startConfig() {
        String ssid = ssidEdit.getText().toString().trim();
        // An empty or all-space SSID is rejected before anything is sent; the password may be
        // empty.
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.showToast(mContext, getString(R.string.device_wifi_ssid_hint));
            return;
        }
        if (configuring) {
            return;
        }
        configuring = true;
        stateText.setText(R.string.device_wifi_configuring);
        // The password is sent untrimmed, so spaces typed at its ends are kept.
        DeviceManager.getInstance().bindWifiConfig(deviceId, ssid, passwordEdit.getText().toString(), new DeviceSettingCallbackExt() {
            @Override
            public void onConfigResult(WifiConfigCode code, LSEWifiConfigType type, int configTime, String msg) {
                // Cleared first so that every outcome, not just success, allows a new attempt.
                configuring = false;
                if (code == WifiConfigCode.WIFI_CONFIG_SUCCESS) {
                    stateText.setText(R.string.device_wifi_config_success);
                    setResult(RESULT_OK);
                    done();
                } else if (code == WifiConfigCode.WIFI_CONFIG_TIMEOUT) {
                    stateText.setText(R.string.device_wifi_config_timeout);
                } else {
                    // A failure without a message falls back to the R.string.network text.
                    stateText.setText(TextUtils.isEmpty(msg) ? getString(R.string.network) : msg);
                }
            }
        });
    }

    private void done() {
        // Only in the bind flow does finishing continue to DeviceMelodyActivity; elsewhere the
        // screen simply closes.
        if (fromBind) {
            Intent intent = new Intent(this, DeviceMelodyActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                // In the bind flow the back button also continues to the next screen, but without
                // setting RESULT_OK.
                if (fromBind) {
                    done();
                } else {
                    finish();
                }
                break;
            case R.id.tvWifiConnect:
                startConfig();
                break;
            default:
                break;
        }
    }
}
