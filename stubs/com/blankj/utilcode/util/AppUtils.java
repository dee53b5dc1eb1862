// Stand-in for AndroidUtilCode 1.7 (com.blankj.utilcode.util.AppUtils): the app's own version name
// and code, read from the PackageManager.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads this app's own PackageInfo through the Utils context; a failed lookup gives a null name
 * and code -1.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppVersionName() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? null : pi.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? -1 : pi.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = Utils.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
