// Stand-in for UMeng share (com.umeng.socialize) ShareAction: sharing is a service that can't be had here,
// so share() succeeds: it calls the listener's onStart, then onResult for the platform, unless a test has
// handed it an error with setErrorForTests(Throwable) (test code only), in which case it calls onError.
// lastShareForTests() tells tests what the last share() sent ("PLATFORM link title").
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static volatile Throwable errorForTests;
    private static volatile String lastShareForTests;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    /** For tests only: the error the next shares end with; null (the default) makes them succeed. */
    public static void setErrorForTests(Throwable error) {
        errorForTests = error;
    }

    /** For tests only: the platform and web page of the last share, or null. */
    public static String lastShareForTests() {
        return lastShareForTests;
    }

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener == null) {
            return;
        }
        lastShareForTests = platform + " " + web;
        listener.onStart(platform);
        Throwable error = errorForTests;
        if (error != null) {
            listener.onError(platform, error);
        } else {
            listener.onResult(platform);
        }
    }
}
