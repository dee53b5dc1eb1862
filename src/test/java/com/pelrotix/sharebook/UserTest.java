package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.StubServer;

/**
 * What the wallet, membership and book tests share: a signed-in user, recharges confirmed as the provider would, the
 * cabinet door opened as the app does, the user's state read as another screen would, the server restarted on other seed
 * data, and a few view look-ups.
 */
public abstract class UserTest extends AppTest {

    protected String token;

    /** The server's seed data, as text. */
    protected static String seed() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
    }

    /** Restarts the server on this seed data. */
    protected void reseed(String seed) throws Exception {
        Path file = Files.createTempFile("seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new StubServer(0, file.toString());
        System.setProperty("sharebook.server", "http://127.0.0.1:" + server.port());
    }

    /** Signs in a fresh user (no deposit, balance or package) and makes it the app's user. */
    protected String user(String mobile) throws Exception {
        return token = signIn(mobile);
    }

    /** Recharges by a rule through Alipay, as RechargeRulesActivity asks, and confirms it. */
    protected void recharge(String rule) throws Exception {
        post("/my/recharges", "api_token", token, "pay_channel", "2", "rule_id", rule);
        confirmLatest(token);
    }

    /** Opens cabinet C1001's door as the scan screen does (QR Q1001). */
    protected void openDoor() throws Exception {
        assertEquals(200, post("/qrcodes/Q1001", "api_token", token).getInt("status_code"));
    }

    /** The user's data from a GET, as another screen asks for it. */
    protected JSONObject mine(String path) throws Exception {
        return get(path, "api_token", token).getJSONObject("data");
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
        assertTrue(weChat(started(screen)).isFinishing());
        assertEquals("支付失败", toast());
    }

    protected static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    protected static int shown(Activity screen, int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }
}
