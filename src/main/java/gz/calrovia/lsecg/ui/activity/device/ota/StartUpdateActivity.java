/*
 * Checks that a device is ready for a firmware upgrade, then sends the firmware to it and shows
 * the progress. The intent carries a device id and a FirmwareInfo, and onCreate looks the device
 * up through DeviceManager. EnvironmentCheckFragment fills the check area and calls back
 * onUpgradeClick, which swaps the check area for the progress views and starts
 * DeviceManager.upgradeDevice. The OtaCallback then drives the progress bar and state text, and on
 * success records the new version and sets RESULT_OK. The upgrading flag keeps one upgrade at a
 * time.
 */
package gz.calrovia.lsecg.ui.activity.device.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.callback.OtaCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.ObjectStore;

/**
 * 固件升级页：先做升级环境检查（EnvironmentCheckFragment），检查通过后点"升级"，把 App 自带的固件文件
 * （assets/a6ota.lsf，与设备页发送的是同一个文件）分块发给设备，显示进度；成功后以 RESULT_OK 关闭。
 */
public class StartUpdateActivity extends BaseActivity implements EnvironmentCheckFragment.UpgradeClickListener, View.OnClickListener {

    /** The firmware file the app ships. */
    static final String FIRMWARE_ASSET = "a6ota.lsf";

    private Device device;
    private FirmwareInfo firmwareInfo;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView stateText;
    private boolean upgrading;

    /**
     * Only the device id goes into the intent; onCreate fetches the device again by that id, while
     * FirmwareInfo travels as a Serializable extra.
     */
    public static Intent createIntent(Context context, Device device, FirmwareInfo firmwareInfo) {
        Intent intent = new Intent(context, StartUpdateActivity.class);
        intent.putExtra("deviceId", device.getId());
        intent.putExtra("FIRMWARE_INFO", firmwareInfo);
        return intent;
    }

    /**
     * Builds the same intent as createIntent.
     */
    public static Intent buildIntent(Context context, Device device, FirmwareInfo firmwareInfo) {
        return createIntent(context, device, firmwareInfo);
    }

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_ota_title));
        // The left header area closes the page through onClick instead of the base class's back
        // press.
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, since it inflates the page layout; it also
        // runs initHeader.
        setCenterView(R.layout.activity_device_start_update);
        device = DeviceManager.getInstance().getDeviceById(getIntent().getStringExtra("deviceId"));
        firmwareInfo = (FirmwareInfo) getIntent().getSerializableExtra("FIRMWARE_INFO");
        // With no device found the page closes at once, before any view is bound or the check
        // fragment is added.
        if (device == null) {
            finish();
            return;
        }
        progressLayout = findViewById(R.id.llOtaProgress);
        progressBar = (ProgressBar) findViewById(R.id.pbOtaProgress);
        progressText = (TextView) findViewById(R.id.tvOtaProgress);
        stateText = (TextView) findViewById(R.id.tvOtaState);
        progressLayout.setVisibility(View.GONE);
        // On recreation the fragment manager restores the check fragment, so it is only added on
        // the first create.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flOtaCheck, EnvironmentCheckFragment.newInstance(device))
                    .commit();
        }
    }

    @Override
    public void onUpgradeClick() {
        // Both onSuccess and onFail clear the flag, so after a failure the upgrade can be started
        // again.
        if (upgrading) {
            return;
        }
        upgrading = true;
        findViewById(R.id.flOtaCheck).setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        showProgress(0);
        stateText.setText(R.string.device_ota_upgrading);
        String path = AssetFileUtil.getAssetFilePath(FIRMWARE_ASSET);
        DeviceManager.getInstance().upgradeDevice(this, device.getId(), path, new OtaCallback() {
            @Override
            public void onProgress(int progress) {
                showProgress(progress);
            }

            @Override
            public void onSuccess() {
                upgrading = false;
                // Ends at 100 whatever onProgress last reported.
                showProgress(100);
                stateText.setText(R.string.device_ota_success);
                if (firmwareInfo != null) {
                    // Only the in-memory device gets the new version, and only when firmware info
                    // was passed in.
                    device.setSoftwareVersion(firmwareInfo.getSoftwareVersion());
                }
                // The cached firmware is only kept to resume a failed upgrade.
                ObjectStore.deleteObject(StartUpdateActivity.this, device.getId());
                setResult(RESULT_OK);
            }

            @Override
            public void onFail(int code, String msg) {
                upgrading = false;
                stateText.setText(getString(R.string.device_ota_failed, code));
            }
        });
    }

    /**
     * Progress runs 0 to 100; for example 42 sets the bar to 42 and the text to "42%".
     */
    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_left) {
            finish();
        }
    }
}
