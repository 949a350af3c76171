/*
 * Builds a two-button alert from four strings kept in the fragment's arguments, and reports which
 * button was pressed to a Listener set by the caller. The strings survive recreation of the
 * fragment together with its arguments. The listener is a plain field, so a recreated dialog has
 * none until setListener is called again, and its buttons then only close it.
 */
package gz.calrovia.lsecg.ui.activity.device.ota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 升级相关的确认框：标题、提示语、取消与确认两个按钮，结果交给 Listener。
 */
public class OtaDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCEL = "cancel";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirm";

    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    private Listener listener;

    public static OtaDialog newInstance(String title, String cancelText, String message, String confirmText) {
        OtaDialog dialog = new OtaDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CANCEL, cancelText);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM, confirmText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the fragment to have been made by newInstance, which sets these arguments.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setNegativeButton(args.getString(ARG_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at click time, so a listener set after the dialog is shown is still
                        // used.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(args.getString(ARG_CONFIRM), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
