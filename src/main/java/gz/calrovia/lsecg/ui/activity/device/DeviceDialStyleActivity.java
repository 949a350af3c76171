/*
 * Lists the dial styles that the device reports as radio buttons and writes the chosen one to the
 * device. onCreate builds one button for each dial and tags it with the style value. showStyle
 * then checks the button whose tag matches the style DeviceManager holds for this device. The
 * showing flag is set only while showStyle changes the check, so those checks made in code never
 * call save. save shows a loading dialog and sends the style; on either outcome it redraws from
 * DeviceManager, so a failed write leaves the stored style checked.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrovia.component.devicemanager.bean.PdctProertyValue;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import java.util.List;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 表盘样式：列出设备型号提供的表盘（Device.getDialProperties），选中即写到设备（DeviceManager.setDialType）；
 * 失败时回到已保存的表盘。
 */
public class DeviceDialStyleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id read from the "deviceId" extra; every DeviceManager call on this screen is keyed by it.
     */
    private String deviceId;
    private RadioGroup group;
    /**
     * True only while showStyle runs, so the check listener ignores checks that come from reading
     * stored state rather than from the user.
     */
    private boolean showing;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_dial_style_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_choice);
        deviceId = getIntent().getStringExtra("deviceId");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        // An unknown device closes the screen before any view lookup, so group stays null and
        // nothing else runs.
        if (device == null) {
            finish();
            return;
        }
        group = (RadioGroup) findViewById(R.id.rgDeviceChoice);
        List<PdctProertyValue> dials = device.getDialProperties();
        TextView tipText = (TextView) findViewById(R.id.tvChoiceTip);
        // With no dials the tip explains this and the listener is never attached, so the empty
        // group cannot start a save.
        if (dials == null || dials.isEmpty()) {
            tipText.setText(R.string.device_dial_style_none);
            return;
        }
        tipText.setText(R.string.device_dial_style_tip);
        for (PdctProertyValue dial : dials) {
            RadioButton button = new RadioButton(this);
            // Each button needs its own id because RadioGroup.check and the listener work by id;
            // the tag carries the style that save sends.
            button.setId(View.generateViewId());
            button.setTag(dial.getStyle());
            button.setText(dial.getName());
            group.addView(button);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // checkedId -1 comes from clearCheck and has no style; otherwise
                // findViewById(checkedId) returns the generated button, whose tag is unboxed to an
                // int for save.
                if (!showing && checkedId != -1) {
                    save((Integer) findViewById(checkedId).getTag());
                }
            }
        });
        showStyle();
    }

    private void showStyle() {
        showing = true;
        // findViewWithTag matches by equals, so a stored style with no matching dial finds nothing
        // and the group is cleared instead.
        View button = group.findViewWithTag(DeviceManager.getInstance().getDialStyle(deviceId));
        if (button != null) {
            group.check(button.getId());
        } else {
            group.clearCheck();
        }
        showing = false;
    }

    private void save(int style) {
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().setDialType(deviceId, style, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                // Redraws from DeviceManager rather than from the chosen button, so the check
                // always shows the stored value.
                showStyle();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                // Checking the stored button again while showing is set undoes the user's choice
                // without starting another save.
                showStyle();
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
