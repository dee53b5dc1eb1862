// Stand-in for JPush (cn.jpush.android.api.JPushInterface), push being a service that can't be had here:
// no messages ever arrive; the tags the app sets are kept (getTags reads them back, for tests).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static volatile Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    public static void resumePush(Context context) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = tags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    /** The tags the last setTags kept. */
    public static Set<String> getTags() {
        return tags;
    }
}
