/*
 * Loads from the server the devices this account has bound before and lets the user bind one again
 * by tapping it. loadHistory fetches the list for the login user id and copies it into devices. It
 * also builds a parallel list of display strings for a plain ArrayAdapter, so list position i maps
 * to devices.get(i). A tap passes that Device to DeviceBindHelper.handleBindDevice. The loading
 * dialog is dismissed on both outcomes, and the empty text shows when the list is empty or the
 * request fails.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.component.devicemanager.callback.HistoryDevicesCallback;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ToastUtils;

/**
 * 历史设备：列出本账号以前绑定过的设备（服务器），点一台即按扫码结果的方式重新绑定
 * （DeviceBindHelper.handleBindDevice，受已绑定与 4 台上限的检查）。
 */
public class DeviceHistroyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter; its order must match the names list so that a click position
     * picks the right device.
     */
    private final List<Device> devices = new ArrayList<>();
    private ListView listView;
    private TextView emptyText;

    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_history_title));
        setHeader_LeftClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_history);
        listView = (ListView) findViewById(R.id.lvHistoryDevice);
        emptyText = (TextView) findViewById(R.id.tvHistoryEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes devices directly, which holds because devices and names are
                // filled in the same loop.
                DeviceBindHelper.handleBindDevice(DeviceHistroyActivity.this, devices.get(position));
            }
        });
        loadHistory();
    }

    private void loadHistory() {
        DialogManager.getInstance().showLoadingDialog(this);
        DeviceManager.getInstance().getHistoryDevices(CalroviaApplication.getLoginUserId2(), new HistoryDevicesCallback() {
            @Override
            public void onSuccess(List<Device> list) {
                DialogManager.getInstance().dismissCurrentDialog();
                // Cleared first so that a reload does not append to an old list.
                devices.clear();
                List<String> names = new ArrayList<>();
                // A null list is treated as empty: the adapter gets no rows and the empty text is
                // shown.
                if (list != null) {
                    for (Device device : list) {
                        devices.add(device);
                        // Name and SN are joined by two spaces; an empty SN leaves the name
                        // followed by those two spaces, e.g. "Band  ".
                        names.add(device.getName() + "  " + (TextUtils.isEmpty(device.getSn()) ? "" : device.getSn()));
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
                emptyText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                emptyText.setVisibility(View.VISIBLE);
                // Shows the server's message when there is one, otherwise the generic failure
                // string.
                ToastUtils.showToast(mContext, TextUtils.isEmpty(msg) ? getString(R.string.get_failed) : msg);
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
