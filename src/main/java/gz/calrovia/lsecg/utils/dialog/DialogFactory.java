/*
 * Turns a DialogBuilder into a centered Dialog and shows a bottom share sheet with three share
 * choices plus cancel. The four create methods differ only in the two flags they pass to create:
 * whether the title view is used and whether both buttons appear. create inflates the shared
 * action layout through newDialog, then fills or hides each view and binds each button so that a
 * click dismisses the dialog before running its listener. create returns the dialog without
 * showing it, while showShare shows its sheet at once. The share sheet reports one callback when
 * it closes: a chosen share, or cancel for the cancel button, back or an outside tap.
 */
package gz.calrovia.lsecg.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import gz.calrovia.lsecg.R;

/**
 * 生成各种样式的对话框：
 * alert（正文 + 一个按钮）、choice（正文 + 取消/确定）、typed（标题 + 正文 + 一个按钮）、
 * custom（有什么显示什么）；以及底部的分享选择框（微信好友、朋友圈、QQ、取消）。
 */
public class DialogFactory {
    /**
     * Set lazily by getInstance. The factory keeps no other state, so every call depends only on
     * its arguments.
     */
    private static DialogFactory instance;

    /** The choices of the share dialog. */
    public interface ShareDialogListener {
        void onShareWechatClick();

        void onShareWechatMomentsClick();

        void onShareQQClick();

        /** The cancel button, back or a tap outside. */
        void onShareCancel();
    }

    public static DialogFactory getInstance() {
        if (instance == null) {
            instance = new DialogFactory();
        }
        return instance;
    }

    /** The message with one button. */
    public Dialog createAlertDialog(DialogBuilder builder) {
        return create(builder, false, false);
    }

    /** The message with cancel and confirm buttons. */
    public Dialog createChoiceDialog(DialogBuilder builder) {
        return create(builder, false, true);
    }

    /** Title, message and one button. */
    public Dialog createTypedDialog(DialogBuilder builder) {
        return create(builder, true, false);
    }

    /** Title when given, message, and a button for each text given. */
    public Dialog createCustomDialog(DialogBuilder builder) {
        // Two buttons only when both texts are non-empty. Example: primary "OK" with a null
        // secondary gives a single "OK" button, and with both texts empty the single button gets
        // the default ok string.
        boolean bothButtons = !TextUtils.isEmpty(builder.getPrimaryText()) && !TextUtils.isEmpty(builder.getSecondaryText());
        return create(builder, true, bothButtons);
    }

    /**
     * With showTitle false the title view is hidden and the title may move into the message. With
     * twoButtons false the secondary button and the divider are hidden, and the one button takes
     * whichever text and listener was given.
     */
    private Dialog create(DialogBuilder builder, boolean showTitle, boolean twoButtons) {
        Context context = builder.getContext();
        final Dialog dialog = newDialog(context, R.layout.dialog_factory_action, Gravity.CENTER);
        dialog.setCancelable(builder.isCancelable());
        // Uses the same flag as setCancelable, so a dialog that ignores back also ignores outside
        // taps.
        dialog.setCanceledOnTouchOutside(builder.isCancelable());

        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_factory_title);
        TextView messageView = (TextView) dialog.findViewById(R.id.dialog_factory_message);
        TextView primaryView = (TextView) dialog.findViewById(R.id.dialog_factory_primary);
        TextView secondaryView = (TextView) dialog.findViewById(R.id.dialog_factory_secondary);
        View buttonDivider = dialog.findViewById(R.id.dialog_factory_button_divider);

        // Passing null rather than the title ensures the title view is hidden in the alert and
        // choice styles.
        setTextOrHide(titleView, showTitle ? builder.getTitle() : null);
        // A dialog given only a title shows it as its message.
        CharSequence message = builder.getMessage();
        // Example: an alert built with only setTitle("Saved") hides the title view and shows
        // "Saved" as the message. In the typed and custom styles an empty message is simply
        // hidden.
        if (TextUtils.isEmpty(message) && !showTitle) {
            message = builder.getTitle();
        }
        setTextOrHide(messageView, message);

        String primaryText = builder.getPrimaryText();
        // In the two-button style the texts are not swapped, because each button keeps its own
        // role; only the fallback to the default ok string applies.
        if (TextUtils.isEmpty(primaryText) && !twoButtons) {
            // The only button shows whichever text was given.
            primaryText = builder.getSecondaryText();
        }
        if (TextUtils.isEmpty(primaryText)) {
            primaryText = context.getString(R.string.dialog_factory_ok);
        }
        primaryView.setText(primaryText);
        if (twoButtons) {
            String secondaryText = builder.getSecondaryText();
            if (TextUtils.isEmpty(secondaryText)) {
                // Only reached when twoButtons is true, so the default cancel text appears only in
                // the choice style or in a custom dialog.
                secondaryText = context.getString(R.string.dialog_factory_cancel);
            }
            secondaryView.setText(secondaryText);
            // A button whose listener is null still closes the dialog, because bind dismisses
            // before checking the listener.
            bind(dialog, primaryView, builder.getPrimaryListener());
            bind(dialog, secondaryView, builder.getSecondaryListener());
        } else {
            secondaryView.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
            // The only button runs whichever listener was given.
            View.OnClickListener listener = builder.getPrimaryListener() != null
                    ? builder.getPrimaryListener() : builder.getSecondaryListener();
            bind(dialog, primaryView, listener);
        }
        // Not shown yet; the caller must call show().
        return dialog;
    }

    /** Closes the dialog, then runs the listener. */
    private static void bind(final Dialog dialog, View button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener receives the clicked button view, after the dialog is already
                // dismissed.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Only ever hides and never sets VISIBLE again. That is enough because newDialog inflates a
     * fresh layout for every dialog.
     */
    private static void setTextOrHide(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * This method and showEcgShareDialog build the same sheet and differ only in the title string
     * resource.
     */
    public void showShareDialog(Context context, ShareDialogListener listener) {
        showShare(context, context.getString(R.string.dialog_factory_share_title), listener);
    }

    public void showEcgShareDialog(Context context, ShareDialogListener listener) {
        showShare(context, context.getString(R.string.dialog_factory_share_ecg_title), listener);
    }

    private void showShare(Context context, String title, final ShareDialogListener listener) {
        // Anchored to the bottom edge, where newDialog gives it the full screen width.
        final Dialog dialog = newDialog(context, R.layout.dialog_factory_share, Gravity.BOTTOM);
        ((TextView) dialog.findViewById(R.id.dialog_factory_share_title)).setText(title);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Dismissed first; cancel is then reported by the dismiss listener only when no
                // share was chosen.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                // Dispatch is by view id. Any id other than the three share views, which here can
                // only be the cancel view, is reported as cancel.
                if (id == R.id.dialog_factory_share_wechat) {
                    listener.onShareWechatClick();
                } else if (id == R.id.dialog_factory_share_moments) {
                    listener.onShareWechatMomentsClick();
                } else if (id == R.id.dialog_factory_share_qq) {
                    listener.onShareQQClick();
                } else {
                    listener.onShareCancel();
                }
            }
        };
        dialog.findViewById(R.id.dialog_factory_share_wechat).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_factory_share_moments).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_factory_share_qq).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_factory_share_cancel).setOnClickListener(click);
        // Installed after the buttons. Because a Dialog is cancelable by default, the back key or
        // an outside tap dismisses the sheet and reaches this listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onShareCancel();
            }
        });
        dialog.show();
    }

    private static Dialog newDialog(Context context, int layout, int gravity) {
        Dialog dialog = new Dialog(context);
        // Android requires the window feature to be requested before setContentView, so this order
        // cannot be swapped.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            // Bottom sheets fill the width. Centered dialogs get four fifths of the screen, e.g.
            // 1080 px wide gives 1080 * 4 / 5 = 864 px, with the height wrapping the content.
            window.setLayout(gravity == Gravity.BOTTOM ? ViewGroup.LayoutParams.MATCH_PARENT
                    : context.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
