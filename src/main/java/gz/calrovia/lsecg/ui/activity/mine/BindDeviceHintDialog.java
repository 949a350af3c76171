/*
 * Shows a hint dialog that offers binding a device, buying one, or closing. Tapping bind opens the
 * device scan screen, and tapping buy opens a web page titled with the shopping mall string.
 * Either action, or the close icon, then dismisses the dialog.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.activity.device.DeviceScanActivity;

public class BindDeviceHintDialog extends DialogFragment implements View.OnClickListener {
    private String TAG = this.getClass().getSimpleName();


    public static BindDeviceHintDialog newInstance() {
        return new BindDeviceHintDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog(){
        // The dialog is built by hand with a custom style rather than by a builder, so the content
        // view and window attributes are set directly on it.
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleWithWhite);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_hint_bind_device, null);

        final Window diaWindow = dialog.getWindow();
        WindowManager.LayoutParams wIndowParams = diaWindow.getAttributes();
        // Sets the window animation style on the attribute object fetched from the dialog's
        // window, before the content is attached.
        wIndowParams.windowAnimations = R.style.dialogWindowAnim;
        bindButtons(view);

        dialog.setContentView(view);
        return dialog;
    }

    private void bindButtons(View v){
        // The buy button is hidden when device sync is off, but it still gets a click listener
        // below; a GONE view receives no taps.
        if(!CalroviaApplication.isDeviceSyncEnabled()){
            v.findViewById(R.id.dhbd_buy_btn).setVisibility(View.GONE);
        }

        v.findViewById(R.id.dhbd_bind_btn).setOnClickListener(this);
        v.findViewById(R.id.dhbd_buy_btn).setOnClickListener(this);
        v.findViewById(R.id.dhbd_close_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dhbd_bind_btn:    // 绑定设备
                // The scan screen is started before dismiss() so that getActivity() is still
                // available to build the intent.
                Intent scanIntent = DeviceScanActivity.newIntent(getActivity());
                startActivity(scanIntent);
                dismiss();
                break;
            case R.id.dhbd_buy_btn:
                // The web page is opened with the mall title string and a fixed store address,
                // then the dialog closes.
                startActivity(WebViewActivity.newIntent(getActivity(), getString(R.string.mine_shopping_mall), "https://wap.koudaitong.com/v2/showcase/homepage?alias=YOUR_SHOP_ALIAS"));
                dismiss();
                break;
            case R.id.dhbd_close_iv:
                dismiss();
                break;
        }
    }
}
