package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelrotix.sharebook.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * What the wallet, membership and book tests share: a signed-in user, payments confirmed as the provider would, the
 * cabinet door opened as the app does, the user's state read as another screen would, and a few view look-ups.
 */
public abstract class UserTest extends AppTest {

    protected String token;

    /** Signs in a fresh user (no deposit, balance or package) and makes it the app's user. */
    protected String user(String mobile) throws Exception {
        return token = signIn(mobile);
    }

    /** The provider's notice that the user's newest pending payment is paid. */
    protected void confirmLatest() {
        assertTrue(server.confirmPayment(server.latestPendingPayment(token)));
    }

    /** Pays the deposit by Alipay, as CashPledgeActivity asks, and confirms it. */
    protected void payDeposit() throws Exception {
        post("/my/cash_pledge/pay", "api_token", token, "pay_channel", "2");
        confirmLatest();
    }

    /** Recharges by a rule through Alipay, as RechargeRulesActivity asks, and confirms it. */
    protected void recharge(String rule) throws Exception {
        post("/my/recharges", "api_token", token, "pay_channel", "2", "rule_id", rule);
        confirmLatest();
    }

    /** Opens cabinet C1001's door as the scan screen does (QR Q1001). */
    protected void openDoor() throws Exception {
        assertEquals(200, post("/qrcodes/Q1001", "api_token", token).getInt("status_code"));
    }

    /** The user's data from a GET, as another screen asks for it. */
    protected JSONObject get(String path) throws Exception {
        Request request = new Request.Builder().url(url(path) + "?api_token=" + token).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.port() + "/api/v1.1.0" + path;
    }

    /** Waits until the screen's latest request has been answered (its progress dialog is gone). */
    protected static void settled() {
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        });
    }

    /** Taps a view and returns the toast it leads to. */
    protected static String tapForToast(View view) {
        ShadowToast.reset();
        view.performClick();
        return toast();
    }

    /** Chooses WeChat on its row and pays: the stand-in answers unpaid, so the entry activity shows "支付失败". */
    protected static void weChatUnpaid(Activity screen, View weChatRow, View payButton) {
        weChatRow.performClick();
        ShadowToast.reset();
        payButton.performClick();
        assertTrue(weChat(screen).isFinishing());
        assertEquals("支付失败", toast());
    }

    /** Waits for the screen to start another one and checks which. */
    protected static void opens(Activity screen, Class<?> next) {
        assertEquals(next.getName(), className(started(screen)));
    }

    /** WeChat's answer to a payment the screen sent: the entry activity it starts, run. */
    protected static WXPayEntryActivity weChat(Activity screen) {
        Intent answer = started(screen);
        assertEquals(WXPayEntryActivity.class.getName(), className(answer));
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    /** Waits for a list's row to be laid out, scrolling to it, and returns its view. */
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

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    protected static int shown(Activity screen, int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }
}
