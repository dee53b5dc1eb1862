// Stand-in for StatusBarUtil (com.jaeger.library.StatusBarUtil): makes the activity's status bar
// transparent through its Window.
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
