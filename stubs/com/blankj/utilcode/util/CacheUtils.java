// Stand-in for AndroidUtilCode 1.7 (com.blankj.utilcode.util.CacheUtils): a cache folder under the
// app's cache dir whose size (in bytes) it reports and whose files it clears.
package com.blankj.utilcode.util;

import java.io.File;

public final class CacheUtils {

    private static CacheUtils instance;

    private final File cacheDir;

    private CacheUtils(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized CacheUtils getInstance() {
        File dir = new File(Utils.getContext().getCacheDir(), "cacheUtils");
        if (instance == null || !instance.cacheDir.equals(dir)) {
            dir.mkdirs();
            instance = new CacheUtils(dir);
        }
        return instance;
    }

    /** Bytes held in the cache folder. */
    public long getCacheSize() {
        long size = 0;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    /** Deletes every file in the cache folder; true if all went. */
    public boolean clear() {
        boolean ok = true;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                ok &= file.delete();
            }
        }
        return ok;
    }
}
