package gz.calrovia.lsecg.ui.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import gz.calrovia.lsecg.R;

/**
 * 确认框（解绑设备、退出登录等）：显示提示语，"确定"时回调 ConfirmListener，"取消"只关闭。
 */
public class QuitConfirmDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener confirmListener;

    public static QuitConfirmDialog newInstance(String message) {
        QuitConfirmDialog dialog = new QuitConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.device_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
