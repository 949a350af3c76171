/*
 * Shows a device's QR code, its name and its SN split into groups of four characters. The QR
 * encodes the device's stored qrcode string, or its id when that string is empty.
 * DeviceBindHelper.createQrCode draws it at 480 by 480 pixels. The "DEVICE_TYPE" extra only picks
 * the header title.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DeviceBindHelper;

/**
 * 设备二维码：显示设备的二维码（扫它即可在另一台手机上绑定这台设备）和分组显示的 SN。
 * "DEVICE_TYPE" 为 "WRISTWAND"（手环）或 "BALANCE"（秤），只影响标题。
 */
public class DeviceQrcodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Width and height in pixels passed to createQrCode.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void initHeader() {
        // Any value other than "BALANCE", including a missing extra, gives the band title.
        boolean scale = "BALANCE".equals(getIntent().getStringExtra("DEVICE_TYPE"));
        setHeader_Title(getString(scale ? R.string.device_qrcode_scale_title : R.string.device_qrcode_band_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_qrcode);
        Device device = DeviceManager.getInstance().getDeviceById(getIntent().getStringExtra("deviceId"));
        if (device == null) {
            finish();
            return;
        }
        // Falls back to the device id so that a device with no QR text still gets a code.
        String content = TextUtils.isEmpty(device.getQrcode()) ? device.getId() : device.getQrcode();
        Bitmap qr = DeviceBindHelper.createQrCode(content, QR_SIZE, QR_SIZE);
        ((ImageView) findViewById(R.id.ivDeviceQrcode)).setImageBitmap(qr);
        ((TextView) findViewById(R.id.tvDeviceQrcodeName)).setText(device.getName());
        // Without an SN the SN text view is left as it is.
        if (!TextUtils.isEmpty(device.getSn())) {
            ((TextView) findViewById(R.id.tvDeviceQrcodeSn)).setText("SN: " + DeviceBindHelper.groupEveryFourChars(device.getSn()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_left) {
            finish();
        }
    }
}
