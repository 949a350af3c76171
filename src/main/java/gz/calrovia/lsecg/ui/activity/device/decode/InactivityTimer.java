/*
 * Finishes the given activity on the main thread after five minutes unless onActivity restarts the
 * wait. The countdown starts in the constructor, and shutdown must be called to cancel it before
 * the activity goes away.
 */
package gz.calrovia.lsecg.ui.activity.device.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页无操作计时：5 分钟内没有识别结果就关闭页面，省电。每次识别到结果调用 onActivity 重新计时。
 */
public final class InactivityTimer {

    /**
     * 5 x 60 x 1000 = 300,000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        // Removing first keeps only one finish pending, so the wait restarts rather than stacking.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
