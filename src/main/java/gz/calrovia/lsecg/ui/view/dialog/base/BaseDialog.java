package gz.calrovia.lsecg.ui.view.dialog.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页内弹窗基类：把 getLayoutId() 的内容放进一层半透明遮罩，盖在页面的 DecorView 上。
 * showGuide 居中显示，showPopup 贴底显示；close 移除遮罩并通知 DialogDismissListener。
 * 遮罩可获得焦点，所以返回键会交给 getDialog() 上设置的 OnKeyListener。
 */
public abstract class BaseDialog implements View.OnClickListener {
    /** The activity that shows this dialog. */
    protected Activity isUpdating;
    private final FrameLayout dialog;
    private final View contentView;
    private DialogDismissListener dismissListener;

    public BaseDialog(Activity activity) {
        this.isUpdating = activity;
        dialog = new FrameLayout(activity);
        dialog.setBackgroundColor(0x99000000);
        // The dim layer takes every touch so the page below can't be used while it shows.
        dialog.setClickable(true);
        dialog.setFocusable(true);
        dialog.setFocusableInTouchMode(true);
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(), dialog, false);
        dialog.addView(contentView);
        initViews();
    }

    public abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public void onClick(View v) {
    }

    protected View findView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * The dim layer that holds the content; it is the view that gets key events while shown.
     */
    public View getDialog() {
        return dialog;
    }

    public void setDismissListener(DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private boolean isShowing() {
        return dialog.getParent() != null;
    }

    /** Shows the content in the middle of the screen. */
    public void showGuide() {
        show(Gravity.CENTER);
    }

    /** Shows the content at the bottom of the screen, full width. */
    public void showPopup() {
        show(Gravity.BOTTOM);
    }

    private void show(int gravity) {
        if (isShowing() || isUpdating == null || isUpdating.isFinishing()) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = gravity;
        if (gravity == Gravity.BOTTOM) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentView.setLayoutParams(params);
        ViewGroup decor = (ViewGroup) isUpdating.getWindow().getDecorView();
        decor.addView(dialog, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.requestFocus();
    }

    /**
     * Removes the dialog; the dismiss listener hears of it with the given cancel flag.
     */
    public void close(boolean cancel) {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) dialog.getParent()).removeView(dialog);
        if (dismissListener != null) {
            dismissListener.onDialogDismiss(this, cancel);
        }
    }
}
