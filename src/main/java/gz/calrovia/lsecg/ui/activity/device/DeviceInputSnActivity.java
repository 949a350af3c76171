/*
 * Takes a serial number typed by the user and passes it to DeviceBindHelper.bindBySn. On confirm
 * the text is stripped of every space and trimmed first. An empty result shows the hint as a toast
 * instead of binding.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 输入 SN 绑定：输入设备背面的序列号，向服务器查询设备后绑定（DeviceBindHelper.bindBySn）。
 */
public class DeviceInputSnActivity extends BaseActivity implements View.OnClickListener {

    private EditText snEdit;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_input_sn_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_input_sn);
        snEdit = (EditText) findViewById(R.id.etDeviceSn);
        findViewById(R.id.tvSnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.tvSnConfirm: {
                // Removing all spaces lets a grouped SN such as "ABCD 1234" be typed as printed
                // and sent as "ABCD1234"; trim then drops other edge whitespace such as tabs or
                // newlines.
                String sn = snEdit.getText().toString().replace(" ", "").trim();
                if (TextUtils.isEmpty(sn)) {
                    ToastUtils.showToast(mContext, getString(R.string.device_input_sn_hint));
                    return;
                }
                // Looking up the device and binding it are left to the helper, which gets this
                // activity as its context.
                DeviceBindHelper.bindBySn(this, sn);
                break;
            }
            default:
                break;
        }
    }
}
