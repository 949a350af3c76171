package gz.calrovia.lsecg.logic;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread with a looper for short logic work (file checks, process reports) that
 * must stay off the main thread.
 */
public class HandlerManager {
    private static volatile HandlerManager sInstance;
    private final Handler mHandler;

    private HandlerManager() {
        HandlerThread thread = new HandlerThread("logic-handler");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static HandlerManager getInstance() {
        if (sInstance == null) {
            synchronized (HandlerManager.class) {
                if (sInstance == null) {
                    sInstance = new HandlerManager();
                }
            }
        }
        return sInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
