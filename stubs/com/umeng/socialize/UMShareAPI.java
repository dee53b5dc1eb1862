// Stand-in for UMeng share (com.umeng.socialize) UMShareAPI, WeChat/QQ sign-in being a service that can't be
// had here. getPlatformInfo calls the listener's onStart, then onCancel (the user backed out of WeChat/QQ)
// unless a test has handed it a profile with setProfileForTests(Map) (test code only), in which case it
// calls onComplete with that map (keys such as "uid", "name", "gender", "iconurl", "province", "city").
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static volatile Map<String, String> profileForTests;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** For tests only: the profile the next sign-ins complete with; null (the default) makes them cancel. */
    public static void setProfileForTests(Map<String, String> profile) {
        profileForTests = profile;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        Map<String, String> profile = profileForTests;
        if (profile != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
        } else {
            listener.onCancel(platform, ACTION_GET_PROFILE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
