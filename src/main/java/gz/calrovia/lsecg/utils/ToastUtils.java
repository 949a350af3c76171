/*
 * Every variant ends in show(context, text, duration), or in showWithIcon for the icon layout.
 * Both pick a context and post the toast to the main thread through AppContext.runOnMainThread.
 * The context is always narrowed to the application context before the Runnable captures it, so a
 * queued toast keeps no activity alive. A null context means the one AppContext gives. Only
 * showLong and showTip use the long duration.
 */
package gz.calrovia.lsecg.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.foundation.AppContext;

/**
 * Short messages on screen. Every call may come from any thread: the toast is shown on the main
 * thread. The many names are the ones the screens use; they differ only in length and icon.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    /** Shows the text with the given duration; null or empty text shows nothing. */
    public static void show(Context context, final CharSequence text, final int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        // getApplicationContext is called on whichever context was chosen, so a caller's activity
        // is never captured.
        final Context ctx = (context != null ? context : AppContext.getContext()).getApplicationContext();
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, whatever thread called show.
                Toast.makeText(ctx, text, duration).show();
            }
        });
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        // A null context makes show use AppContext's context.
        show(null, text);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(CharSequence text) {
        show(null, text);
    }

    public static void showToastWithContext(Context context, CharSequence text) {
        show(context, text);
    }

    public static void toast(CharSequence text) {
        show(null, text);
    }

    public static void toastWithContext(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(CharSequence text) {
        show(null, text);
    }

    public static void showShortToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showMessage(CharSequence text) {
        show(null, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(CharSequence text) {
        show(null, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTip(CharSequence text) {
        // showTip is the only variant without a context parameter that uses the long duration.
        show(null, text, Toast.LENGTH_LONG);
    }

    public static void showHint(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showInfo(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showWarning(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showError(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showError(CharSequence text) {
        show(null, text);
    }

    public static void showErrorToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showSuccess(Context context, int textRes) {
        // A context is needed before show runs, to resolve the string resource; a resource that
        // resolves to empty text shows nothing.
        Context ctx = context != null ? context : AppContext.getContext();
        show(ctx, ctx.getString(textRes));
    }

    public static void showSuccessToast(CharSequence text) {
        show(null, text);
    }

    /** The text under an icon, in the middle of the screen. */
    public static void showWithIcon(Context context, final int iconRes, final CharSequence text) {
        // Unlike show, the text is not checked here: null or empty text still shows the icon, with
        // a blank label.
        final Context ctx = (context != null ? context : AppContext.getContext()).getApplicationContext();
        AppContext.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The views are built inside the Runnable, so they are created on the main thread.
                LinearLayout layout = new LinearLayout(ctx);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                ImageView icon = new ImageView(ctx);
                icon.setImageResource(iconRes);
                TextView label = new TextView(ctx);
                label.setText(text);
                layout.addView(icon);
                layout.addView(label);
                Toast toast = new Toast(ctx);
                toast.setView(layout);
                // Centred with no offset, in place of the toast's usual position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void showIconToast(Context context, int iconRes, CharSequence text) {
        showWithIcon(context, iconRes, text);
    }
}
