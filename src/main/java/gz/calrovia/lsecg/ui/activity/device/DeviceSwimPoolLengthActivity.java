/*
 * Shows and edits the swimming pool length. On creation the screen closes if no device is found
 * for the logged-in user. Otherwise it shows the length stored in AppPropertyUtil, followed by the
 * metre unit. Tapping the row opens a picker. A pick is stored locally first, then sent to the
 * active pedometer, and the label is refreshed from the stored value.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.component.devicemanager.bean.devicesetting.LSESwimmingInfoCfg;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.login.ShowPickViewDialog;
import gz.calrovia.lsecg.utils.AppPropertyUtil;

public class DeviceSwimPoolLengthActivity extends BaseActivity implements View.OnClickListener {

    private Device device;
    private RelativeLayout poolLengthLayout;
    private TextView poolLengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_swim_poollength);
        initViews();
        loadPoolLength();
    }

    @Override
    protected void initHeader() {
        setHeader_Title(getStringById(R.string.device_swim_set_pool_length));
        // The header's left button sends its click to onClick, which closes the screen.
        setHeader_LeftClickListener(this);
    }

    private void initViews() {
        poolLengthLayout = (RelativeLayout) findViewById(R.id.rlPoolLength);
        poolLengthLayout.setOnClickListener(this);
        poolLengthText = (TextView) findViewById(R.id.tvPoolLength);
    }

    private void loadPoolLength() {
        // device is used only here, to decide whether the screen stays open.
        device = DeviceManager.getInstance().getDeviceByUserId(CalroviaApplication.getLoginUserId2());
        if (device == null) {
            finish();
            return;
        }
        poolLengthText.setText(AppPropertyUtil.getSwimSingleDistance() + getString(R.string.metre));
    }

    private void showPoolLengthPicker() {
        ShowPickViewDialog pickViewDialog = ShowPickViewDialog.newInstance(8);
        pickViewDialog.setOnPickListener(new ShowPickViewDialog.OnPickListener() {
            @Override
            public void onPick(String swimLength) {
                // The picked text is parsed as a whole number of metres, stored, then sent. The
                // label reads back the stored value, not the picked string.
                int poolLength = Integer.valueOf(swimLength);
                AppPropertyUtil.setSwimSingleDistance(poolLength);
                savePoolLength(poolLength);
                poolLengthText.setText(AppPropertyUtil.getSwimSingleDistance() + getString(R.string.metre));
            }
        });

        // The picker opens on the length currently stored.
        pickViewDialog.setDefaultValue(String.valueOf(AppPropertyUtil.getSwimSingleDistance()));
        pickViewDialog.show(getSupportFragmentManager(), null);
    }

    private void savePoolLength(int poolLength) {
        // Without an active pedometer id, a log line is written and nothing is sent. The length
        // stored just before in onPick remains.
        if (TextUtils.isEmpty(AppPropertyUtil.getActivePedometerId())) {
            LogicServices.getInstance().getFileHelper().writeLog("DeviceSwimPoolLengthActivity setPoolLengthToDevice ActivePedometerId is Empty");
            return;
        }
        LSESwimmingInfoCfg swimmingInfoCfg = new LSESwimmingInfoCfg();
        swimmingInfoCfg.setPoolLength(poolLength);
        // Only the pool length is set on the config, and no callback is passed, so this screen
        // does not report the result of the write.
        DeviceManager.getInstance().setSwimmingInfo(AppPropertyUtil.getActivePedometerId(), swimmingInfoCfg, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.rlPoolLength:
                showPoolLengthPicker();
                break;
        }
    }
}
