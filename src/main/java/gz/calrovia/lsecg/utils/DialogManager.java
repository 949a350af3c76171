/*
 * Holds one current Dialog and one PopupWindow for the whole process through a lazily created
 * singleton. Each instance method that shows a dialog builds a DialogBuilder, has DialogFactory or
 * SizedDialog create the dialog and stores it as currentDialog. Before that, it closes the
 * previous dialog, so only one managed dialog is open at a time. dismissCurrentDialog and
 * dismissAll close and clear that slot. Popups are tracked apart from dialogs and close only
 * through dismissPopupWindow.
 */
package gz.calrovia.lsecg.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.user.database.module.UserConfirmInfo;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.utils.dialog.DialogBuilder;
import gz.calrovia.lsecg.utils.dialog.DialogFactory;

public class DialogManager {

    /**
     * Set to true when the static showDialog succeeds and reset to false by dismissCurrentDialog.
     * The static dismissDialog leaves it unchanged.
     */
    private static boolean isDialogShowing = false;
    /**
     * Filled on the first getInstance call. Being public and non-final, it can also be replaced
     * from outside.
     */
    public  static  DialogManager instance;
    /**
     * The one dialog closed by dismissCurrentDialog. Each show helper replaces it after dismissing
     * the old one.
     */
    private Dialog currentDialog;
    /**
     * The most recent popup from showBottomPopup or showUserConfirmPopup. A new popup overwrites
     * this reference without dismissing the previous one.
     */
    private PopupWindow popupWindow = null;
    /**
     * The layout inflated for the latest popup. getPopupView exposes it so callers can reach views
     * inside it.
     */
    private View popupView;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public View getPopupView(){
        return popupView;
    }

    public Dialog getDialog(){
        return currentDialog;
    }

    public void showBottomPopup(Activity context, int res){
        popupView = LayoutInflater.from(context).inflate(res, null);
        // The layout must contain a layout_pic LinearLayout, because only that view gets the
        // slide-in-from-bottom animation.
        LinearLayout llPic = (LinearLayout) popupView.findViewById(R.id.layout_pic);
        Animation animCtxIn = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        llPic.startAnimation(animCtxIn);
        // The popup fills the screen and is focusable, so it takes key and touch input.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A transparent background drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Anchored to the activity's content view and placed at the bottom with no offset.
        View rootview = context.getWindow().findViewById(android.R.id.content);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示对话框
     *
     * @param dialog
     */
    public static void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // Showing can throw, for example when the dialog's activity window is gone. The flag
            // is set only when show returns normally.
            dialog.show();
            isDialogShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭对话框
     *
     * @param dialog
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // Only a dialog that is showing gets dismissed, and any exception is swallowed.
            // Neither currentDialog nor the flag is touched, so this does not clear the managed
            // slot.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void showAlertDialog(DialogBuilder builder) {
        // Closes the managed dialog before the factory builds the next one, so two managed dialogs
        // never stack.
        dismissAll();
        currentDialog = DialogFactory.getInstance().createAlertDialog(builder);
        showDialog(currentDialog);
    }

    public void showChoiceDialog(DialogBuilder builder) {
        dismissAll();
        currentDialog = DialogFactory.getInstance().createChoiceDialog(builder);
        showDialog(currentDialog);
    }

    public void showTypedDialog(DialogBuilder builder) {
        dismissAll();
        currentDialog = DialogFactory.getInstance().createTypedDialog(builder);
        showDialog(currentDialog);
    }

    public void showCustomDialog(DialogBuilder builder) {
        dismissAll();
        currentDialog = DialogFactory.getInstance().createCustomDialog(builder);
        showDialog(currentDialog);
    }

    /**
     * 申请权限
     * @param authority
     * @param context
     */
    public void showPermissionDialog(String authority , final Context context , View.OnClickListener clickListener){

        // The caller's listener is attached to the go-to-settings button. The cancel-labelled
        // button only closes the dialog.
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(context)
                .setTitle(CalroviaApplication.getInstance().getStringById(R.string.permissions_apply))
                .setMessage(authority)
                .setSecondaryText(CalroviaApplication.getInstance().getStringById(R.string.cancel))
                .setCancelable(false)
                .setPrimaryText(CalroviaApplication.getInstance().getStringById(R.string.goto_setting))
                .setPrimaryListener(clickListener)
                .setSecondaryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismissAll closes the current dialog, which is this permission dialog
                        // because showCustomDialog stored it.
                        DialogManager.getInstance().dismissAll();
                    }
                }).build();
        getInstance().showCustomDialog(builder);
    }

    /**
     * 普通用户提示框(仅有一个按钮)
     *
     * @param context
     * @param title             标题
     * @param text              提示信息
     * @param rightBtnText      右按钮文字
     * @param confirmClinck     确定按钮执行逻辑
     * @param cancelable        是否可以通过back或点开对话框以外区域使对话框消失
     */
    @Deprecated
    public void showHintDialog(Context context, String title,
                               String text, String rightBtnText, View.OnClickListener confirmClinck,
                               final boolean cancelable) {
        // Clears the previous dialog at once. showAlertDialog and showTypedDialog also dismiss
        // before showing, so the second call finds the slot empty.
        dismissCurrentDialog();
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(context)
                .setContext(context)
                .setTitle(title)
                .setMessage(text)
                .setPrimaryText(rightBtnText)
                .setSecondaryListener(confirmClinck)
                .setCancelable(cancelable)
                .build();
        // A null or empty title picks the alert-style dialog. A title picks the typed dialog.
        if (TextUtils.isEmpty(title)) {
            showAlertDialog(builder);
            return;
        }
        showTypedDialog(builder);
    }

    /**
     * 提示弹窗
     * @param context   活动
     * @param title     标题
     * @param text  文本
     * @param rightBtnText  确定按钮文字
     * @param confirmClinck 确定按钮的执行逻辑
     * @param cancelable  物理按键可否关闭对话框
     */
    @Deprecated
    public void showDismissableHintDialog(Context context, String title
            , String text, String rightBtnText, View.OnClickListener confirmClinck, boolean cancelable) {
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(context)
                .setContext(context)
                .setTitle(title)
                .setMessage(text)
                .setPrimaryText(rightBtnText)
                .setSecondaryListener(confirmClinck)
                .setCancelable(cancelable)
                .build();
        // There is no explicit dismiss here, because showCustomDialog closes the previous managed
        // dialog itself.
        showCustomDialog(builder);
    }

    @Deprecated
    public void showTwoButtonDialog(Context context, String title,
                                    String text, String leftBtnText,
                                    View.OnClickListener leftClick, String rightBtnText,
                                    View.OnClickListener rightClick, final boolean cancelable) {
        dismissCurrentDialog();
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(context)
                .setContext(context)
                .setTitle(title)
                .setMessage(text)
                .setPrimaryText(leftBtnText)
                .setPrimaryListener(leftClick)
                .setSecondaryText(rightBtnText)
                .setSecondaryListener(rightClick)
                .setCancelable(cancelable)
                .build();
        showCustomDialog(builder);
    }

    /**
     * 进度对话框
     *
     * @param context
     */
    public void showLoadingDialog(Context context) {
        // A null message keeps the layout's default text, and the loader can be cancelled with
        // back.
        showLoadingDialogWithMessage(context, null, true);
    }

    public void showLoadingDialogWithMessage(Context context, String message, boolean cancelable) {
        // Runs before the null check, so even a null context still closes the previous managed
        // dialog.
        dismissCurrentDialog();

        if (context == null) {
            return; // do nothing if activity destroyed
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The new loader takes the managed slot, so the next show helper or dismissCurrentDialog
        // closes it.
        currentDialog = SizedDialog.createHalfHeight(context, R.layout.dialog_hint_loading);
        currentDialog.setCancelable(cancelable);
        TextView textView = (TextView) currentDialog.findViewById(R.id.loadint_text);
        // An empty message leaves the text already in dialog_hint_loading.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
        showDialog(currentDialog);
    }

    public void dismissCurrentDialog() {
        if (currentDialog != null) {
            boolean dismissSuccess = false;

            // Dismisses directly only when the dialog is showing and its context is an activity
            // that is not finishing.
            if (currentDialog.isShowing() && currentDialog.getContext() instanceof Activity && !((Activity) currentDialog.getContext()).isFinishing()) {
                currentDialog.dismiss();
                dismissSuccess = true;
            }

            // Otherwise dismissal is still attempted inside try/catch, so a finished activity or a
            // non-activity context cannot crash the caller.
            if (!dismissSuccess) {
                try {
                    currentDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared whatever happened above, so the next show helper does not act on a stale dialog.
        currentDialog = null;
        isDialogShowing = false;
    }

    public void showUserConfirmPopup(Activity context , UserConfirmInfo info){

        // A null activity or null info shows nothing.
        if(context == null || info == null)
            return;
        popupView = LayoutInflater.from(context).inflate(R.layout.confirm_user_info_pop, null);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        Window window = context.getWindow();
        // With no window, the popup is built but not shown, and popupWindow still refers to it.
        if(window == null) {
            return;
        }
        View rootview = window.findViewById(android.R.id.content);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        // The texts are filled after showAtLocation; the popup shows the same view objects, so it
        // displays the new text.
        TextView tvConfirmSex = (TextView) popupView.findViewById(R.id.tvConfirmSex);
        TextView tvConfirmBirthday = (TextView) popupView.findViewById(R.id.tvConfirmBirthday);
        TextView tvConfirmHeight = (TextView) popupView.findViewById(R.id.tvConfirmHeight);
        TextView tvConfirmWeight = (TextView) popupView.findViewById(R.id.tvConfirmWeight);

        // Each line's string resource is formatted with the matching UserConfirmInfo value.
        tvConfirmSex.setText(String.format(context.getString(R.string.confirm_pop_sex),info.getConfirmSex()));
        tvConfirmBirthday.setText(String.format(context.getString(R.string.confirm_pop_birthday),info.getConfirmBirthday()));
        tvConfirmHeight.setText(String.format(context.getString(R.string.confirm_pop_height),info.getConfirmHeight()));
        tvConfirmWeight.setText(String.format(context.getString(R.string.confirm_pop_weight),info.getConfirmWeight()));
    }

    public void dismissPopupWindow(){
        // Only a popup that is showing is dismissed and cleared. A popup that is not showing stays
        // referenced.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void dismissAll() {
        // Closes only the managed dialog. Popups are left open.
        dismissCurrentDialog();
    }

    /**
     * 选项对话框
     *
     * @param context
     * @param content
     * @param leftBtnText      确定按钮的文字
     * @param rightBtnText    取消按钮的文字
     * @param leftBtnclick    确定按钮执行的逻辑
     */
    @Deprecated
    public void showSimpleDialog(Context context, String content, String leftBtnText, String rightBtnText,
                                 View.OnClickListener leftBtnclick
    ) {
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(context)
                .setContext(context)
                .setMessage(content)
                .setSecondaryText(leftBtnText)
                .setPrimaryText(rightBtnText)
                .setSecondaryListener(leftBtnclick)
                .build();
        showChoiceDialog(builder);
    }

    /**
     * 选项对话框
     *
     * @param activity
     * @param content
     * @param leftBtnText
     * @param rightBtnText
     * @param leftBtnclick
     * @param rightBtnclick
     */
    @Deprecated
    public void showConfirmDialog(
            Context activity,
            String content,
            String leftBtnText,
            String rightBtnText,
            View.OnClickListener leftBtnclick,
            View.OnClickListener rightBtnclick
    ) {
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(activity)
                .setContext(activity)
                .setMessage(content)
                .setSecondaryText(leftBtnText)
                .setPrimaryText(rightBtnText)
                .setSecondaryListener(leftBtnclick)
                .setPrimaryListener(rightBtnclick)
                .build();
        showChoiceDialog(builder);
    }

    @Deprecated
    public void showConfirmDialogReversed(Context context, String info,
                                          final String button0, final String button1,
                                          View.OnClickListener listener0,
                                          View.OnClickListener listener1) {
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(context)
                .setContext(context)
                .setMessage(info)
                .setSecondaryText(button0)
                .setPrimaryText(button1)
                .setSecondaryListener(listener1)
                .setPrimaryListener(listener0)
                .build();
        showChoiceDialog(builder);
    }


    /**
     * 选项对话框
     *
     * @param context
     * @param content
     * @param leftBtnText
     * @param rightBtnText
     * @param leftBtnclick
     * @param rightBtnclick
     * @param cancelable
     */
    @Deprecated
    public void showConfirmDialogWithCancel(Context context, String content, String leftBtnText, String rightBtnText,
                                            View.OnClickListener leftBtnclick,
                                            View.OnClickListener rightBtnclick, boolean cancelable
    ) {
        DialogBuilder builder = new DialogBuilder.ActionDialogBuilder(context)
                .setContext(context)
                .setMessage(content)
                .setSecondaryText(leftBtnText)
                .setPrimaryText(rightBtnText)
                .setSecondaryListener(leftBtnclick)
                .setPrimaryListener(rightBtnclick)
                .setCancelable(cancelable)
                .build();
        showChoiceDialog(builder);
    }
}
