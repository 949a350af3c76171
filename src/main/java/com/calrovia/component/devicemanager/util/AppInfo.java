/*
 * Reads the host app's label, version code and version name from the PackageManager through the
 * shared application context, and joins them into a bracketed tag string.
 */
package com.calrovia.component.devicemanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.calrovia.foundation.AppContext;

public class AppInfo
{

    /**
     * @return 应用名称
     */
    public static String getAppName()
    {
        Context context = AppContext.getContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName = applicationInfo.loadLabel(packageManager).toString();
        return appName;
    }

    /**
     * @return 版本号
     */
    public static String getVersionCode()
    {
        try
        {
            Context context = AppContext.getContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int, so appending "" gives its decimal text.
            return info.versionCode + "";
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, giving an empty string instead of the code.
        return "";
    }

    /**
     * @return 版本名
     */
    public static String getVersionName()
    {
        try
        {
            Context context = AppContext.getContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            // Cuts everything from the last "(" on, so "2.3.1 (7)" becomes "2.3.1 " with its
            // trailing space kept; a null versionName is returned as null.
            if (versionName != null && versionName.lastIndexOf("(") != -1)
                versionName = versionName.substring(0, versionName.lastIndexOf("("));
            return versionName;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * @return 应用信息串
     */
    public static String getAppInfoString()
    {
        // For example "[Name][2.3.1][231]"; when both package lookups fail the result is
        // "[Name][][]".
        return "[" + getAppName() + "][" + getVersionName() + "][" + getVersionCode() + "]";
    }
}
