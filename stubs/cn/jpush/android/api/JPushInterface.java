// Stand-in for JPush (cn.jpush.android.api.JPushInterface), push being a service that can't be had here:
// no messages ever arrive.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private JPushInterface() {
    }

    public static void resumePush(Context context) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }
}
