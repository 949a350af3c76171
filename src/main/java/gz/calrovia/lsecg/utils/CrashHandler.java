/*
 * Records uncaught exceptions as text crash reports and then passes them on. The constructor
 * installs the single instance as the process-wide default handler. On a crash it sets an
 * "isKilled" preference flag and builds a report from the date, login user id, device and app
 * version details and the stack trace. It saves the report through LogicServices' file helper and
 * finally calls whichever handler was installed before.
 */
package gz.calrovia.lsecg.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.calrovia.utils.PreferenceHelper;
import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Field initializers run before the constructor body, so this captures the handler that was in
     * place before this instance replaced it, and uncaughtException can chain to it at the end.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    private CrashHandler(Context context) {
        //为应用程序设置未捕捉异常处理器，即当线程里有未处理的Exception时会自动调用此类的方法。
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Application app = AppContext.getApplication();
        // Without an application nothing is recorded, and the previous handler is not called
        // either.
        if (app == null) {
            return;
        }
        PreferenceHelper.putBoolean(app.getApplicationContext(), "isKilled", true);

        String time = dateFormat.format(new Date());
        //记录 userId
        StringBuilder sb = new StringBuilder();
        sb.append("========UserId:").append(CalroviaApplication.getLoginUserId2() + " \n");
        sb.append("========MODEL:").append(AppContext.getModel()).append(" \n");
        sb.append("========OsVersion:").append(AppContext.getOsVersion()).append(" \n");
        sb.append("========VersionName:").append(AppContext.getVersionName()).append(" \n");
        sb.append("========VersionCode:").append(AppContext.getVersionCode()).append(" \n");
        String userId =sb.toString();

        final StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // The stack trace, including its causes, is printed into an in-memory writer so it can be
        // taken as a string.
        ex.printStackTrace(printWriter);
        String result = info.toString();
        printWriter.close();

        StringBuilder crash = new StringBuilder();
        crash.append("Date: ").append(time).append("\n");
        crash.append(userId);

        crash.append("Stacktrace:").append("\n\n").append(result);
        crash.append("===========").append("\n");
        //保存日志到本地
        writeCrashLog(crash.toString());

        // Delegating only after the log is saved means the report is written before the previous
        // handler runs.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }

    private void writeCrashLog(String content) {
        //保存到本地
        LogicServices.getInstance().getFileHelper().saveCrashLog(content);
    }
}
