/*
 * Popup menu from pop_ecgmain with two entries that open ECG screens: tv_normal starts
 * ECGRealTimeActivity and tv_cfda starts ECGRealTimeActivity4Show. Each tap first checks that the
 * logged-in user has a bound pedometer device. Without one, it shows a toast asking the user to
 * bind a device instead of navigating.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.component.usermanager.UserManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.ecg.ECGRealTimeActivity;
import gz.calrovia.lsecg.ui.activity.ecg.ECGRealTimeActivity4Show;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.List;

public class EcgMainPopView extends BasePopView{
    private TextView normalView;
    private TextView cfdaView;

    public EcgMainPopView(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.pop_ecgmain,null);
        normalView = view.findViewById(R.id.tv_normal);
        cfdaView = view.findViewById(R.id.tv_cfda);

        normalView.setOnClickListener(this);
        cfdaView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(hasBoundPedometer()){
            int id = v.getId();
            switch (id){
                case R.id.tv_normal:
                    activity.startActivity(ECGRealTimeActivity.newIntent(activity));
                    break;
                case R.id.tv_cfda:
                    activity.startActivity(ECGRealTimeActivity4Show.newIntent(activity));
                    break;
            }
        }else{
            ToastUtils.show("请绑定设备");
        }

        // Runs on every path, so the popup closes whether a screen opened or the toast appeared.
        dismiss();
    }

    /**
     * Reads the login user's device list from DeviceManager and returns true if any device is both
     * a pedometer and bound. A null or empty list gives false. The loop does not stop at the first
     * match, so for devices [unbound pedometer, bound pedometer, other] it checks all three and
     * returns true.
     */
    private boolean hasBoundPedometer() {
        long userId = UserManager.getInstance().getLoginUserId();
        List<Device> deviceList = DeviceManager.getInstance().getDevices(userId);
        boolean hasBoundPedometer = false;
        if (deviceList!=null && deviceList.size()>0){
            for (Device device:deviceList
            ) {
                if (device.isPedometer() && DeviceIdHelper.isBound(device)){
                    hasBoundPedometer = true;
                }
            }
        }
        return hasBoundPedometer;
    }
}
