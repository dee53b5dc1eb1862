// Stand-in for AndroidUtilCode 1.7 (com.blankj.utilcode.util.Utils): holds the application
// context that AppUtils and CacheUtils use; the Application calls init(context) once.
package com.blankj.utilcode.util;

import android.content.Context;

public final class Utils {

    private static Context context;

    private Utils() {
    }

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context != null) {
            return context;
        }
        throw new NullPointerException("u should init first");
    }
}
