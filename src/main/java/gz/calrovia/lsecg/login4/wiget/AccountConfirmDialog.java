package gz.calrovia.lsecg.login4.wiget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import gz.calrovia.lsecg.R;

/**
 * A dialog over the given activity whose content is the layout of {@link #getLayoutId()}, filled
 * by {@link #bindView(View)}. {@link #setupWindow(Dialog)} may size and place the window through
 * {@link #setWindowParams(int, int, int)}.
 */
public abstract class AccountConfirmDialog {
    private final Activity activity;
    private Dialog dialog;

    public AccountConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public abstract int getLayoutId();

    public abstract void bindView(View view);

    protected void setupWindow(Dialog dialog) {
    }

    /** Width and height in pixels (or a LayoutParams constant) and the gravity of the window. */
    protected void setWindowParams(int width, int height, int gravity) {
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    public void show() {
        if (activity.isFinishing()) return;
        dialog = new Dialog(activity, R.style.MyDialogStyleWithWhite);
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        dialog.setContentView(view);
        bindView(view);
        dialog.show();
        setupWindow(dialog);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
