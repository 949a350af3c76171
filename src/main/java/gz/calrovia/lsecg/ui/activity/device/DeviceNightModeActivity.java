/*
 * Edits the device's night-mode setting: an on/off switch plus a start and end time. cfg holds the
 * last value known to be saved. Each edit builds a changed copy with copy() and sends it through
 * save, which replaces cfg with that copy only on success. showCfg always draws from cfg, so after
 * a failed write the switch and times return to the saved values. The time block is shown only
 * while night mode is on.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calrovia.component.devicemanager.bean.devicesetting.NightModeCfg;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 夜间模式：开关与起止时间，屏幕在这段时间内调暗。每次改动写到设备（DeviceManager.setNightMode），成功后以
 * RESULT_OK 告诉设备页刷新；失败时界面回到已保存的值。
 */
public class DeviceNightModeActivity extends BaseActivity implements View.OnClickListener {

    private String deviceId;
    /**
     * Last confirmed setting; it is never edited in place, so a failed write leaves it unchanged.
     */
    private NightModeCfg cfg;
    private SlipButton switchButton;
    private TextView startText;
    private TextView endText;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_night_mode_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_time_switch);
        deviceId = getIntent().getStringExtra("deviceId");
        if (DeviceManager.getInstance().getDeviceById(deviceId) == null) {
            finish();
            return;
        }
        cfg = DeviceManager.getInstance().getNightModeCfg(deviceId);
        // With no stored setting the screen starts from a fresh NightModeCfg with start hour 22
        // and end hour 7; the other fields keep whatever the bean starts with, and nothing is sent
        // until the user changes something.
        if (cfg == null) {
            cfg = new NightModeCfg();
            cfg.setStartHour(22);
            cfg.setEndHour(7);
        }
        ((TextView) findViewById(R.id.tvSettingSwitchTitle)).setText(R.string.device_night_mode_title);
        ((TextView) findViewById(R.id.tvSettingTip)).setText(R.string.device_night_mode_tip);
        // Night mode has no value row, only the switch and the time range.
        findViewById(R.id.rlSettingValue).setVisibility(View.GONE);
        switchButton = (SlipButton) findViewById(R.id.sbSettingSwitch);
        startText = (TextView) findViewById(R.id.tvSettingStart);
        endText = (TextView) findViewById(R.id.tvSettingEnd);
        findViewById(R.id.rlSettingStart).setOnClickListener(this);
        findViewById(R.id.rlSettingEnd).setOnClickListener(this);
        switchButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                // Works on a copy so cfg stays the saved value until the device confirms.
                NightModeCfg next = copy(cfg);
                next.setOpen(checked);
                save(next);
            }
        });
        showCfg();
    }

    private void showCfg() {
        switchButton.setCheck(cfg.isOpen());
        // Zero-padded 24-hour text, e.g. hour 7 and minute 5 give "07:05".
        startText.setText(String.format("%02d:%02d", cfg.getStartHour(), cfg.getStartMinute()));
        endText.setText(String.format("%02d:%02d", cfg.getEndHour(), cfg.getEndMinute()));
        // Hiding the time block while the mode is off also keeps its start and end rows out of
        // reach, so pickTime cannot be opened then.
        findViewById(R.id.llSettingTime).setVisibility(cfg.isOpen() ? View.VISIBLE : View.GONE);
    }

    /**
     * Field-by-field copy of every value this screen shows, so edits never touch cfg.
     */
    private static NightModeCfg copy(NightModeCfg from) {
        NightModeCfg to = new NightModeCfg();
        to.setOpen(from.isOpen());
        to.setStartHour(from.getStartHour());
        to.setStartMinute(from.getStartMinute());
        to.setEndHour(from.getEndHour());
        to.setEndMinute(from.getEndMinute());
        return to;
    }

    private void save(final NightModeCfg next) {
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().setNightMode(deviceId, next, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                // Only at this point does the new value become the saved one.
                cfg = next;
                showCfg();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                // Redraws from the unchanged cfg, which puts the switch and the times back to
                // their saved values.
                showCfg();
                ToastUtils.showToast(mContext, getString(R.string.set_failed));
            }
        });
    }

    /**
     * Opens a 24-hour picker preset to the current start or end time; start chooses which hour and
     * minute pair the picked time replaces. Nothing checks that the end falls after the start, as
     * in the default range of 22:00 to 07:00.
     */
    private void pickTime(final boolean start) {
        int hour = start ? cfg.getStartHour() : cfg.getEndHour();
        int minute = start ? cfg.getStartMinute() : cfg.getEndMinute();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                NightModeCfg next = copy(cfg);
                if (start) {
                    next.setStartHour(hourOfDay);
                    next.setStartMinute(minuteOfHour);
                } else {
                    next.setEndHour(hourOfDay);
                    next.setEndMinute(minuteOfHour);
                }
                save(next);
            }
        }, hour, minute, true).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.rlSettingStart:
                pickTime(true);
                break;
            case R.id.rlSettingEnd:
                pickTime(false);
                break;
            default:
                break;
        }
    }
}
