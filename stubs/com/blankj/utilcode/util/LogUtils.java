// Stand-in for AndroidUtilCode 1.7 (com.blankj.utilcode.util.LogUtils): verbose logging of any
// value, tagged with the calling class.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void v(Object contents) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1);
        Log.v(tag, String.valueOf(contents));
    }
}
