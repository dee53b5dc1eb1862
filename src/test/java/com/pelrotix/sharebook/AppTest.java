package com.pelrotix.sharebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StubServer;

/**
 * The host a real install has: a signed package, the app's server (the stand-in on a free loopback port, named by the
 * sharebook.server setting), and a main looper run until an answer has landed.
 */
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startHost() {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        server = StubServer.start(0);
        System.setProperty("sharebook.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopHost() {
        server.stop();
        System.clearProperty("sharebook.server");
        MyApplication.setLatitude(0);
        MyApplication.setLongitude(0);
        WXAPIFactory.setPaidForTests(false);
        UMShareAPI.setProfileForTests(null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast and returns its text. */
    protected static String toast() {
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the screen to start another one and returns its intent. */
    protected static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Signs in by SMS on the server, as TelCheckActivity does, and stores the token and deposit; returns the token. */
    protected String signIn(String mobile) throws Exception {
        post("/sms", "mobile", mobile);
        JSONObject data = post("/sms/verify", "mobile", mobile, "verifyCode", server.lastSmsCode(mobile))
                .getJSONObject("data");
        SharedClass.putParam("api_token", data.getString("api_token"), app());
        SharedClass.putParam("cash_pledge", data.optString("cash_pledge"), app());
        return data.getString("api_token");
    }

    /** A POST to the server, as the app sends it; returns the reply's envelope. */
    protected JSONObject post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/api/v1.1.0" + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
