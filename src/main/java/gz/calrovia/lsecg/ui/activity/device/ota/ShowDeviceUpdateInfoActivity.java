/*
 * Shows a device's current firmware version beside an offered one and its notes, then hands off to
 * StartUpdateActivity for the upgrade. The firmware info travels in the Intent, while the device
 * is looked up again from DeviceManager by its id. If either one is missing, the screen closes at
 * once. A RESULT_OK from the upgrade screen is passed on to this screen's caller as
 * RESULT_UPGRADED and closes the screen; any other result leaves it open.
 */
package gz.calrovia.lsecg.ui.activity.device.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;

/**
 * 新固件说明页：当前版本、新版本与更新说明。"立即升级"打开升级页；升级成功回来时以结果码 123 关闭。
 */
public class ShowDeviceUpdateInfoActivity extends BaseActivity implements View.OnClickListener {

    /** Result code of this screen after a finished upgrade. */
    public static final int RESULT_UPGRADED = 123;
    /**
     * Identifies the upgrade screen's result in onActivityResult.
     */
    private static final int REQUEST_UPDATE = 1;

    private Device device;
    private FirmwareInfo firmwareInfo;

    public static Intent createIntent(Context context, FirmwareInfo firmwareInfo, Device device) {
        Intent intent = new Intent(context, ShowDeviceUpdateInfoActivity.class);
        // Read back with getSerializableExtra, so it is stored as a Serializable extra.
        intent.putExtra("FIRMWARE_INFO", firmwareInfo);
        intent.putExtra("deviceId", device.getId());
        return intent;
    }

    /**
     * Returns the same Intent as createIntent.
     */
    public static Intent buildIntent(Context context, FirmwareInfo firmwareInfo, Device device) {
        return createIntent(context, firmwareInfo, device);
    }

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_ota_new_firmware));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_update_info);
        firmwareInfo = (FirmwareInfo) getIntent().getSerializableExtra("FIRMWARE_INFO");
        // If no device comes back for the id, the check below ends the screen.
        device = DeviceManager.getInstance().getDeviceById(getIntent().getStringExtra("deviceId"));
        if (device == null || firmwareInfo == null) {
            finish();
            // Returning skips the view setup below, which reads both objects.
            return;
        }
        ((TextView) findViewById(R.id.tvOtaCurrentVersion)).setText(getString(R.string.device_ota_current_version, device.getSoftwareVersion()));
        ((TextView) findViewById(R.id.tvOtaNewVersion)).setText(getString(R.string.device_ota_new_version, firmwareInfo.getSoftwareVersion()));
        ((TextView) findViewById(R.id.tvOtaDescription)).setText(firmwareInfo.getDescription());
        findViewById(R.id.tvOtaUpgradeNow).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.tvOtaUpgradeNow:
                // Passes the device and firmware info already loaded, so the upgrade screen works
                // on the same ones shown here.
                startActivityForResult(StartUpdateActivity.createIntent(this, device, firmwareInfo), REQUEST_UPDATE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or failure keeps this screen open so the user can try again.
        if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
            setResult(RESULT_UPGRADED);
            finish();
        }
    }
}
