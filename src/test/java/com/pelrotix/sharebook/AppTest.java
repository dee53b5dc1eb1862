package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrotix.sharebook.servicemodel.BookModel;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.pelrotix.sharebook.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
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

    /** Waits for the screen to start another one and checks which. */
    protected static void opens(Activity screen, Class<?> next) {
        assertEquals(next.getName(), className(started(screen)));
    }

    /** WeChat's answer to a payment (the intent it started): the app's entry activity, run. */
    protected static WXPayEntryActivity weChat(Intent answer) {
        assertEquals(WXPayEntryActivity.class.getName(), className(answer));
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    /** The rows of a list's adapter. */
    protected static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** The names of the books a list holds. */
    protected static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object book : data(list)) {
            names.add(((BookModel) book).getName());
        }
        return names;
    }

    /** Waits for a list's row to be laid out, scrolling to it, and returns its view (headers count). */
    protected static View row(RecyclerView list, int position) {
        View[] row = new View[1];
        until(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                list.scrollToPosition(position);
            }
            return (row[0] = holder == null ? null : holder.itemView) != null;
        });
        return row[0];
    }

    /** The text of a TextView under the parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of a TextView on the screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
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

    /** The provider's notice that the user's newest pending payment is paid. */
    protected void confirmLatest(String token) {
        assertTrue(server.confirmPayment(server.latestPendingPayment(token)));
    }

    /** Pays the deposit by Alipay, as CashPledgeActivity asks, and confirms it. */
    protected void payDeposit(String token) throws Exception {
        post("/my/cash_pledge/pay", "api_token", token, "pay_channel", "2");
        confirmLatest(token);
    }

    /** The server's URL of an API path. */
    protected String url(String path) {
        return "http://127.0.0.1:" + server.port() + "/api/v1.1.0" + path;
    }

    /** A GET to the server, as the app sends it; returns the reply's envelope. */
    protected JSONObject get(String path, String... params) throws Exception {
        HttpUrl.Builder url = HttpUrl.parse(url(path)).newBuilder();
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** A POST to the server, as the app sends it; returns the reply's envelope. */
    protected JSONObject post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(url(path)).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
