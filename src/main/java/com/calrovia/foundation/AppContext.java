/*
 * Holds the application context for the whole process, plus two places to run work: a main-thread
 * Handler and a single background thread. init must run before any method that reads context,
 * because getChannel, the version getters and getApplication dereference it. The handler and
 * executor exist from class load and need no init. The three context getters return the same
 * object.
 */
package com.calrovia.foundation;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application context, the main-thread handler and a background executor, set up once by
 * {@link #init(Context)} when the application starts.
 */
public final class AppContext {
    private static Context context;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: tasks run one at a time in submission order, so a long task delays every
     * later one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AppContext() {
    }

    public static void init(Context ctx) {
        // Prefers the application context, so the stored reference does not keep an Activity
        // alive; falls back to ctx itself when getApplicationContext returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    public static Application getApplication() {
        return (Application) context;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread the runnable runs synchronously before this method returns; on any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    /** Runs the task on the one background thread, in the order given. */
    public static void execute(Runnable r) {
        executor.execute(r);
    }

    /** The distribution channel from the manifest's meta-data "UMENG_CHANNEL", or "" when none. */
    public static String getChannel() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Missing meta-data or a missing key gives "", and a value that is not a string, such
            // as a number, comes back in its String form.
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getModel() {
        // Spaces become '+', so "Pixel 7 Pro" becomes "Pixel+7+Pro"; a null model gives "".
        return Build.MODEL == null ? "" : Build.MODEL.replace(" ", "+");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Returns null when the package lookup fails, and the two version getters turn that into ""
     * and 0.
     */
    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
