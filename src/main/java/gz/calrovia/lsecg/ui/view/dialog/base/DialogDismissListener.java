package gz.calrovia.lsecg.ui.view.dialog.base;

/**
 * 弹窗关闭回调；cancel 为 true 表示取消关闭
 */
public interface DialogDismissListener {
    void onDialogDismiss(BaseDialog dialog, boolean cancel);
}
