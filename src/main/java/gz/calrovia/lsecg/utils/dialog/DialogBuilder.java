/*
 * Holds the content of one action dialog (title, message, two button texts, two click listeners
 * and the cancelable flag) for DialogFactory to read through the getters. The fields are private
 * and have no setters here, so only the nested ActionDialogBuilder can write them. That builder
 * writes into a single DialogBuilder instance, and build() hands back that same instance. Setter
 * calls made after build() therefore still change a dialog description that has already been
 * returned.
 */
package gz.calrovia.lsecg.utils.dialog;

import android.content.Context;
import android.view.View;

/**
 * 对话框内容：标题、正文、主按钮（确定）与次按钮（取消）的文字和点击事件、是否可取消。
 * 由 ActionDialogBuilder 链式填写后 build()，再交给 DialogFactory 按样式生成 Dialog。
 * 按钮点击后对话框关闭，再执行对应的监听。
 */
public class DialogBuilder {
    /**
     * DialogFactory constructs the Dialog from this context and reads default button texts from
     * its resources, so it must be set before any create method runs.
     */
    private Context context;
    private CharSequence title;
    private CharSequence message;
    /**
     * Plain String rather than CharSequence. When it is null or empty, DialogFactory falls back to
     * the secondary text (one-button styles) and then to a default string.
     */
    private String primaryText;
    private String secondaryText;
    private View.OnClickListener primaryListener;
    private View.OnClickListener secondaryListener;
    /**
     * Defaults to true. DialogFactory applies this one flag to both the back key and touches
     * outside the dialog.
     */
    private boolean cancelable = true;

    /**
     * Not public, so callers get instances through ActionDialogBuilder.build().
     */
    protected DialogBuilder() {
    }

    public Context getContext() {
        return context;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public View.OnClickListener getPrimaryListener() {
        return primaryListener;
    }

    public View.OnClickListener getSecondaryListener() {
        return secondaryListener;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Fills a DialogBuilder. The confirm button is the primary one and the cancel button the
     * secondary one, so setConfirmText and setPrimaryText name the same text.
     */
    public static class ActionDialogBuilder {
        /**
         * Created once per builder and returned by build() without copying, so a builder reused
         * after build() edits the earlier result.
         */
        private final DialogBuilder dialog = new DialogBuilder();

        /**
         * The context given here can still be replaced later with setContext.
         */
        public ActionDialogBuilder(Context context) {
            dialog.context = context;
        }

        public ActionDialogBuilder setContext(Context context) {
            dialog.context = context;
            return this;
        }

        public ActionDialogBuilder setTitle(CharSequence title) {
            dialog.title = title;
            return this;
        }

        public ActionDialogBuilder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public ActionDialogBuilder setPrimaryText(String text) {
            dialog.primaryText = text;
            return this;
        }

        public ActionDialogBuilder setSecondaryText(String text) {
            dialog.secondaryText = text;
            return this;
        }

        public ActionDialogBuilder setPrimaryListener(View.OnClickListener listener) {
            dialog.primaryListener = listener;
            return this;
        }

        public ActionDialogBuilder setSecondaryListener(View.OnClickListener listener) {
            dialog.secondaryListener = listener;
            return this;
        }

        /**
         * Confirm is the primary button, so this and setPositiveButton overwrite the same
         * primaryText; the last call wins.
         */
        public ActionDialogBuilder setConfirmText(String text) {
            return setPrimaryText(text);
        }

        /**
         * Cancel maps to the secondary button; its listener can only be set through
         * setSecondaryListener.
         */
        public ActionDialogBuilder setCancelText(String text) {
            return setSecondaryText(text);
        }

        public ActionDialogBuilder setConfirmListener(View.OnClickListener listener) {
            return setPrimaryListener(listener);
        }

        public ActionDialogBuilder setPositiveButton(String text) {
            return setPrimaryText(text);
        }

        /**
         * Passing false makes the dialog ignore both the back key and outside touches.
         */
        public ActionDialogBuilder setCancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        public DialogBuilder build() {
            return dialog;
        }
    }
}
