/*
 * Shows a fixed notice that the device is already upgrading, with a single button that just closes
 * it; getInstance and newInstance each return a new fragment.
 */
package gz.calrovia.lsecg.ui.activity.device.ota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import gz.calrovia.lsecg.R;

/**
 * 设备正在升级时的提示框：升级未结束前不能再次升级。
 */
public class OtaDialogFragment extends DialogFragment {

    public static OtaDialogFragment newInstance() {
        return new OtaDialogFragment();
    }

    public static OtaDialogFragment getInstance() {
        return newInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.device_ota_upgrading)
                .setPositiveButton(R.string.allright, null)
                .create();
    }
}
