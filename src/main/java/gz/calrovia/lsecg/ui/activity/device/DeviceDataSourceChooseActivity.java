/*
 * The page lists the logged-in user's bound devices, keeps only pedometers, and preselects the
 * earlier source or else the new device. Confirm shows a loading dialog and asks DeviceManager to
 * make the checked pedometer active. On success it saves the id, opens the new device's page and
 * finishes with RESULT_OK. On failure it shows a toast and stays open. With nothing checked,
 * confirm skips the setting and just opens the page. The header's left area finishes the page
 * without setting a result.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 数据来源选择：绑定了多个手环时，选择步数等数据取自哪一个。列出已绑定的手环，预选当前来源
 * （activeDeviceId，添加设备前由我的页面记下）；确认后设为活动设备（DeviceManager.setActiveDevice），
 * 再进入刚绑定设备（"deviceId"）的设备页。
 */
public class DeviceDataSourceChooseActivity extends BaseActivity implements View.OnClickListener {

    /** The data source before the new device was added; set by the Mine tab before it adds one. */
    public static String activeDeviceId;

    /**
     * This is the newly bound device's id from the "deviceId" extra. When it is empty, openDevice
     * only finishes.
     */
    private String deviceId;
    private ListView listView;
    /**
     * This list runs parallel to the adapter's names, index for index, so a checked position maps
     * straight to its device.
     */
    private final List<Device> pedometers = new ArrayList<>();

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_data_source_title));
        // This replaces the base class's back listener. onClick then finishes without a result.
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCenterView inflates the content and runs initHeader, and it must come before the list
        // view is looked up.
        setCenterView(R.layout.activity_device_data_source);
        deviceId = getIntent().getStringExtra("deviceId");
        List<Device> devices = DeviceManager.getInstance().getDevicesByUserId(CalroviaApplication.getLoginUserId2());
        List<String> names = new ArrayList<>();
        // Example: with activeDeviceId empty, deviceId "B" and pedometers A then B, selectedId is
        // "B" and selected ends up as 1.
        String selectedId = TextUtils.isEmpty(activeDeviceId) ? deviceId : activeDeviceId;
        int selected = 0;
        if (devices != null) {
            for (Device device : devices) {
                if (device.isPedometer()) {
                    // The index is taken before the add, so it equals the device's list position.
                    // When nothing matches, selected stays 0, the first pedometer.
                    if (device.getId().equals(selectedId)) {
                        selected = pedometers.size();
                    }
                    pedometers.add(device);
                    names.add(device.getName());
                }
            }
        }
        listView = (ListView) findViewById(R.id.lvDataSource);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // An empty list has no row to check.
        if (!pedometers.isEmpty()) {
            listView.setItemChecked(selected, true);
        }
        findViewById(R.id.tvDataSourceConfirm).setOnClickListener(this);
    }

    private void confirm() {
        int position = listView.getCheckedItemPosition();
        // When nothing is checked the position is −1, as with an empty list, so the source is left
        // unchanged.
        if (position < 0 || position >= pedometers.size()) {
            openDevice();
            return;
        }
        final String chosenId = pedometers.get(position).getId();
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().setActiveDevice(chosenId, new DeviceSettingCallback() {
            @Override
            public void onSuccess() {
                DialogManager.getInstance().dismissCurrentDialog();
                // The id is saved locally only after DeviceManager accepts it. The static field is
                // updated too, so a later visit preselects this device.
                AppPropertyUtil.setActivePedometerId(chosenId);
                activeDeviceId = chosenId;
                openDevice();
            }

            @Override
            public void onFailed(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                // The page stays open so the user can retry or go back.
                ToastUtils.showToast(mContext, TextUtils.isEmpty(msg) ? getString(R.string.set_failed) : msg);
            }
        });
    }

    private void openDevice() {
        if (!TextUtils.isEmpty(deviceId)) {
            Intent intent = new Intent(this, DeviceMamboActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        }
        // RESULT_OK is set even when no device page was opened.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // layout_left is the base header's left area, which initHeader routes here.
            case R.id.layout_left:
                finish();
                break;
            case R.id.tvDataSourceConfirm:
                confirm();
                break;
            default:
                break;
        }
    }
}
