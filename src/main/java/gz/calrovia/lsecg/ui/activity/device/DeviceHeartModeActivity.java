/*
 * Offers three heart-rate detection modes as radio buttons and writes the chosen one to the
 * device. Buttons are built from the parallel MODES and LABELS arrays, with the mode number as
 * each button's tag. showMode checks the button whose tag equals the mode DeviceManager reports,
 * with the showing flag set so that only checks made by the user reach save. After save succeeds
 * or fails, showMode reads DeviceManager again, so a failed write falls back to the stored mode.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 心率检测模式：连续检测（2）、省电模式（1）或关闭（0），选中即写到设备（DeviceManager.setHeartRateSwitch），
 * 成功后以 RESULT_OK 告诉设备页刷新；失败时回到已保存的模式。
 */
public class DeviceHeartModeActivity extends BaseActivity implements View.OnClickListener {

    /** Modes in the order shown, with their labels. */
    private static final int[] MODES = {2, 1, 0};
    /**
     * Index i of LABELS names MODES[i]: 2 is continuous, 1 is power saving and 0 is off, so both
     * arrays must keep the same length and order.
     */
    private static final int[] LABELS = {R.string.device_heart_mode_open, R.string.device_heart_save_mode, R.string.device_heart_mode_close};

    private String deviceId;
    private RadioGroup group;
    /**
     * Keeps the check listener from saving while showMode sets the group.
     */
    private boolean showing;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_heart_mode_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_choice);
        deviceId = getIntent().getStringExtra("deviceId");
        if (DeviceManager.getInstance().getDeviceById(deviceId) == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvChoiceTip)).setText(R.string.device_heart_mode_tip);
        group = (RadioGroup) findViewById(R.id.rgDeviceChoice);
        for (int i = 0; i < MODES.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            // The mode is autoboxed to an Integer, so findViewWithTag(mode) in showMode matches it
            // by equals; for example, a stored mode of 1 finds the second button.
            button.setTag(MODES[i]);
            button.setText(LABELS[i]);
            group.addView(button);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Skips the -1 sent by clearCheck and any check made while showing is set.
                if (!showing && checkedId != -1) {
                    save((Integer) findViewById(checkedId).getTag());
                }
            }
        });
        showMode();
    }

    private void showMode() {
        // A mode other than 2, 1 or 0 finds no button, so the group is left with nothing checked.
        int mode = DeviceManager.getInstance().getHeartRateDetectMode(deviceId);
        showing = true;
        View button = group.findViewWithTag(mode);
        if (button != null) {
            group.check(button.getId());
        } else {
            group.clearCheck();
        }
        showing = false;
    }

    private void save(int mode) {
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().setHeartRateSwitch(deviceId, mode, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                showMode();
                // Marks the result for the caller; the screen stays open for further changes.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                showMode();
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
