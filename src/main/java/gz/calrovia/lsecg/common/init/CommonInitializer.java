package gz.calrovia.lsecg.common.init;

import android.app.Application;
import android.util.Log;

import gz.calrovia.lsecg.logic.file.manager.FileHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Common set-up of the app process and the report of exceptions the app catches but wants kept:
 * each goes to the crash log with the user it happened to.
 */
public class CommonInitializer {
    private static volatile CommonInitializer sInstance;
    private Application mApplication;
    private String mUserId;
    private final FileHelper mFileHelper = new FileHelper();

    public static CommonInitializer getInstance() {
        if (sInstance == null) {
            synchronized (CommonInitializer.class) {
                if (sInstance == null) {
                    sInstance = new CommonInitializer();
                }
            }
        }
        return sInstance;
    }

    public static void init(Application application) {
        getInstance().mApplication = application;
    }

    /**
     * Marks the start of the app process in the app log.
     */
    public void initialize() {
        mFileHelper.writeLog("process started");
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void handleException(Exception e) {
        if (e == null) {
            return;
        }
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        Log.w("CommonInitializer", "caught: " + e);
        mFileHelper.saveCrashLog("Caught exception, user " + mUserId
                + (mApplication == null ? "" : ", app " + mApplication.getPackageName()) + "\n" + trace);
    }
}
