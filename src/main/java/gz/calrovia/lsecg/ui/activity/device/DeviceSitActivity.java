/*
 * Edits the device's sedentary reminder: an on/off switch, a reminder interval and a start and end
 * time. cfg is the last value the device accepted. Each edit copies cfg, changes one field and
 * passes the copy to save, which replaces cfg only on success. showCfg always redraws from cfg, so
 * a failed write returns the screen to the saved values. The interval is stored in seconds and
 * shown in minutes, and the time block is visible only while the reminder is on.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.device.SlipButton;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 久坐提醒：开关、提醒间隔与起止时间。每次改动都写到设备（DeviceManager.setSedentary），成功后保存并以
 * RESULT_OK 告诉设备页刷新；失败时界面回到已保存的值。间隔以秒存储。
 */
public class DeviceSitActivity extends BaseActivity implements View.OnClickListener {

    /** Reminder intervals offered, in minutes. */
    private static final int[] INTERVALS = {30, 60, 90, 120};

    private String deviceId;
    /**
     * Last confirmed setting; it is replaced on success and never edited in place.
     */
    private SedentaryCfg cfg;
    private SlipButton switchButton;
    private TextView startText;
    private TextView endText;
    private TextView intervalText;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_sit_title));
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
        cfg = DeviceManager.getInstance().getSedentaryCfg(deviceId);
        // Defaults used when the device has no setting: an interval of 60 * 60 = 3600 seconds,
        // shown as 60 minutes, hours 9 to 18 and a weeks string of seven 1s. Nothing is sent until
        // the user changes something.
        if (cfg == null) {
            cfg = new SedentaryCfg();
            cfg.setSedentaryTime(60 * 60);
            cfg.setStartHour(9);
            cfg.setEndHour(18);
            cfg.setWeeks("1111111");
        }
        ((TextView) findViewById(R.id.tvSettingSwitchTitle)).setText(R.string.device_sit_title);
        ((TextView) findViewById(R.id.tvSettingTip)).setText(R.string.device_sit_tip);
        ((TextView) findViewById(R.id.tvSettingValueTitle)).setText(R.string.device_sit_interval);
        switchButton = (SlipButton) findViewById(R.id.sbSettingSwitch);
        startText = (TextView) findViewById(R.id.tvSettingStart);
        endText = (TextView) findViewById(R.id.tvSettingEnd);
        intervalText = (TextView) findViewById(R.id.tvSettingValue);
        findViewById(R.id.rlSettingStart).setOnClickListener(this);
        findViewById(R.id.rlSettingEnd).setOnClickListener(this);
        findViewById(R.id.rlSettingValue).setOnClickListener(this);
        switchButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                // Works on a copy so cfg keeps the saved value until the device confirms.
                SedentaryCfg next = copy(cfg);
                next.setEnable(checked);
                save(next);
            }
        });
        showCfg();
    }

    private void showCfg() {
        switchButton.setCheck(cfg.isEnable());
        startText.setText(String.format("%02d:%02d", cfg.getStartHour(), cfg.getStartMinute()));
        endText.setText(String.format("%02d:%02d", cfg.getEndHour(), cfg.getEndMinute()));
        // Converts seconds to minutes for display, e.g. 5400 shows as 90; integer division drops
        // any leftover seconds.
        intervalText.setText(String.format(getString(R.string.device_sedentary), cfg.getSedentaryTime() / 60));
        // Hidden while the reminder is off, which also keeps the start and end pickers out of
        // reach.
        findViewById(R.id.llSettingTime).setVisibility(cfg.isEnable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies every field, weeks included, so a changed copy sends the rest of the setting
     * unchanged.
     */
    private static SedentaryCfg copy(SedentaryCfg from) {
        SedentaryCfg to = new SedentaryCfg();
        to.setEnable(from.isEnable());
        to.setSedentaryTime(from.getSedentaryTime());
        to.setStartHour(from.getStartHour());
        to.setStartMinute(from.getStartMinute());
        to.setEndHour(from.getEndHour());
        to.setEndMinute(from.getEndMinute());
        to.setWeeks(from.getWeeks());
        return to;
    }

    private void save(final SedentaryCfg next) {
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().setSedentary(deviceId, next, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                // Only a confirmed write becomes the saved value.
                cfg = next;
                showCfg();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                // Redraws from the unchanged cfg, which moves the switch back if the user toggled
                // it and restores the times and interval.
                showCfg();
                ToastUtils.showToast(mContext, getString(R.string.set_failed));
            }
        });
    }

    /**
     * Presets the 24-hour picker to the time being edited; start chooses whether the start or the
     * end pair is replaced.
     */
    private void pickTime(final boolean start) {
        int hour = start ? cfg.getStartHour() : cfg.getEndHour();
        int minute = start ? cfg.getStartMinute() : cfg.getEndMinute();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                SedentaryCfg next = copy(cfg);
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

    /**
     * Builds the labels from INTERVALS with the same format string that showCfg uses, so the
     * choices read like the current value.
     */
    private void pickInterval() {
        String[] labels = new String[INTERVALS.length];
        for (int i = 0; i < INTERVALS.length; i++) {
            labels[i] = String.format(getString(R.string.device_sedentary), INTERVALS[i]);
        }
        new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SedentaryCfg next = copy(cfg);
                // which is the tapped row, in INTERVALS order; e.g. the third row gives 90 * 60 =
                // 5400 seconds.
                next.setSedentaryTime(INTERVALS[which] * 60);
                save(next);
            }
        }).show();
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
            case R.id.rlSettingValue:
                pickInterval();
                break;
            default:
                break;
        }
    }
}
