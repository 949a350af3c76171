/*
 * Works out, once per process, which role the current process plays by looking up its own pid
 * among the running app processes and matching that name against a fixed list. Listed names with
 * the :service suffix count as service processes, other listed names as the main process, and
 * unlisted names as other processes. When no name is found, the type stays 0, so isMainProcess
 * returns false.
 */
package gz.calrovia.lsecg.application;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessRoleChecker {
    private static ProcessRoleChecker instance;
    /**
     * Holds the main and service process names for each build variant; any other name is classed
     * as type 3.
     */
    private static List<String> mainProcessNames = new ArrayList<>();
    private boolean initialized = false;
    private String processName;
    private int processType = 0;  // 1：主进程，2：服务进程，3：其他进程


    static {
        mainProcessNames.add("gz.calrovia.lsecg");
        mainProcessNames.add("gz.calrovia.lsecg.dev");
        mainProcessNames.add("gz.calrovia.lsecg.qa");
        mainProcessNames.add("gz.calrovia.lsecg:service");
        mainProcessNames.add("gz.calrovia.lsecg.dev:service");
        mainProcessNames.add("gz.calrovia.lsecg.qa:service");

    }

    private ProcessRoleChecker() {
    }

    public static synchronized ProcessRoleChecker getInstance() {
        if (null == instance) {
            instance = new ProcessRoleChecker();
        }
        return instance;
    }

    /**
     * The flag is set before the lookup, so a failed lookup is not retried on a later call.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        initialized = true;

        findCurrentProcessName(context);

        determineProcessType();
    }

    private void findCurrentProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null || mActivityManager.getRunningAppProcesses() == null) {
            return;
        }

        // Scans the whole list without stopping early; when no entry has this pid, processName
        // stays null.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }

    }

    private void determineProcessType() {
        if (TextUtils.isEmpty(processName)) {
            return;
        }

        if (! mainProcessNames.contains(processName)) {
            // 其他进程
            processType = 3;
        } else if (processName.contains(":service")) {
            // 服务进程
            processType = 2;
        } else {
            // 主进程
            processType = 1;
        }
    }

    // 是否为主进程
    public boolean isMainProcess() {
        return processType == 1;
    }
}
