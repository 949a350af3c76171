/*
 * Writes debug messages tagged with the caller's simple class name, method and line number,
 * optionally preceded by a global tag. Output goes to the installed writer when one is set, and to
 * Log.e otherwise. Setting enabled to false makes log return before any stack inspection.
 */
package com.calrovia.component.usermanager.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {

    public interface LogWriter {
        void write(String tag, String content);
    }

    public static LogWriter writer = null;
    public static boolean enabled = true;
    public static String tag = "";

    private static String formatCaller(StackTraceElement elm) {
        String e = elm.getClassName();
        // Keeps only the text after the last dot, so "a.b.Foo" becomes "Foo". A name without dots
        // stays whole.
        e = e.substring(e.lastIndexOf(".") + 1);
        String r = String.format("%s.%s(L:%d)", e , elm.getMethodName() , elm.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            r = tag + ":" + r;
        }
        return r;
    }

    public static void log(String s) {
        if (!enabled) {
            return;
        }
        String prefix = formatCaller(DebugLog.callerFrame());
        if (writer != null) {
            writer.write(prefix, s);
        } else {
            Log.e(prefix, s);
        }
    }

    /**
     * 返回调用 log() 的代码所在的栈帧
     */
    public static StackTraceElement callerFrame() {
        // The fixed index assumes callerFrame is called directly from log and log directly from
        // the code being reported. An extra wrapper or call layer shifts which frame is returned.
        return Thread.currentThread().getStackTrace()[4];
    }

}
