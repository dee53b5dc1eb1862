// Stand-in for StatusBarCompat (qiu.niorgai.StatusBarCompat): sets the colour of the activity's
// status bar through its Window, as the BarUtils stand-in does.
package qiu.niorgai;

import android.app.Activity;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int statusColor) {
        BarUtils.setColor(activity, statusColor);
    }
}
