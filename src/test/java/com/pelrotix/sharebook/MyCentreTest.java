/*
 * Robolectric tests for the personal centre and the profile and settings screens reached from it,
 * run against the test server through helpers inherited from AppTest. Each screen is built with
 * Robolectric, its fields are read once the server's answers arrive, and each click is checked by
 * the activity it starts. Both ways of signing out, an expired token and logout, are checked by
 * the values they leave in SharedClass. The profile test also leaves a screen while the server is
 * held and waits for OkGo to finish its calls, so no answer lands on a closed screen.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lzy.okgo.OkGo;
import com.pelrotix.sharebook.activities.ActivitiesActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.my.MyActivity;
import com.pelrotix.sharebook.my.collection.CollectionBookActivity;
import com.pelrotix.sharebook.my.credits.MyCreditsActivity;
import com.pelrotix.sharebook.my.invite.InviteActivity;
import com.pelrotix.sharebook.my.messagecenter.MessageCenterActivity;
import com.pelrotix.sharebook.my.mybooklist.MyBookListActivity;
import com.pelrotix.sharebook.my.mywallet.CouponsActivity;
import com.pelrotix.sharebook.my.mywallet.MyPackageActivity;
import com.pelrotix.sharebook.my.mywallet.MyWalletActivity;
import com.pelrotix.sharebook.my.profile.ProfileActivity;
import com.pelrotix.sharebook.my.settings.SettingsActivity;
import com.pelrotix.sharebook.my.wishes.MyWishesActivity;
import com.pelrotix.sharebook.util.SharedClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs each test under Robolectric, so activities, dialogs and popup windows work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCentreTest extends AppTest {

    /**
     * Returns the popup window most recently shown in the app, such as the gender or photo
     * chooser.
     */
    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** The bytes behind a URL the server handed out. */
    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the response once its body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** /my/center shown (nickname, credits, balance, badges, package row only with a package); each row and header button opens its screen. */
    @Test
    public void centreShowsSummaryAndOpensEveryScreen() throws Exception {
        // A fresh number starts a new account, so credits read 100, the balance 0.00, and no
        // package row is shown.
        String token = signIn("13800000020");
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = controller.get();
        until(() -> text(my, R.id.txt_temp0).equals("138****0020"));
        assertEquals("100", text(my, R.id.txt_temp1));
        assertEquals("0.00", text(my, R.id.txt_temp2));
        assertEquals(View.GONE, my.findViewById(R.id.txt_temp3).getVisibility());
        assertEquals("3", text(my, R.id.txt_temp4)); // welcome + 2 system messages, unread
        assertEquals(View.GONE, my.findViewById(R.id.lin_temp1).getVisibility());

        // Buys package P101 through the server and confirms its payment, with no screen involved.
        post("/my/packages", "api_token", token, "package_id", "P101", "pay_channel", "1", "trade_type", "APP");
        confirmLatest(token);
        // The same activity is cycled through stop and restart rather than rebuilt, showing that
        // it reloads the centre when it comes back.
        controller.pause().stop().restart().start().resume();
        until(() -> my.findViewById(R.id.lin_temp1).getVisibility() == View.VISIBLE);
        assertEquals("月卡", text(my, R.id.txt_temp6));

        // Pairs of view id and expected activity; the loop below steps through them two at a time.
        Object[] targets = {R.id.img_temp0, ProfileActivity.class, R.id.lin_temp0, MyCreditsActivity.class,
                R.id.lin_temp1, MyPackageActivity.class, R.id.imgBut_temp0, HomeActivity.class,
                R.id.imgBut_temp1, SettingsActivity.class, R.id.ly_temp0, MyBookListActivity.class,
                R.id.ly_temp1, MyWalletActivity.class, R.id.ly_temp2, MessageCenterActivity.class,
                R.id.ly_temp3, CouponsActivity.class, R.id.ly_temp4, ActivitiesActivity.class,
                R.id.ly_temp5, InviteActivity.class, R.id.ly_temp6, CollectionBookActivity.class,
                R.id.ly_temp7, MyWishesActivity.class, R.id.ly_temp8, ServiceActivity.class};
        for (int i = 0; i < targets.length; i += 2) {
            my.findViewById((Integer) targets[i]).performClick();
            opens(my, (Class<?>) targets[i + 1]);
        }
        // ly_temp8 is tapped a second time to read the title extra of the service page it opens.
        my.findViewById(R.id.ly_temp8).performClick();
        assertEquals("使用指南", started(my).getStringExtra("title"));
    }

    /** A rejected token on the centre: the signed-out marker is stored and sign-in opens. */
    @Test
    public void centreWithExpiredTokenLeadsToSignIn() {
        // A stored token the server rejects; building the centre then sends the user to phone
        // sign-in.
        SharedClass.putParam("api_token", "tkExpired", app());
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        opens(my, TelCheckActivity.class);
        // 0 for the token and 0.00 for the deposit are the signed-out marker.
        assertEquals("0", SharedClass.getParam("api_token", app()));
        assertEquals("0.00", SharedClass.getParam("cash_pledge", app()));
    }

    /** The profile shown; nickname and gender saved and shown (the gender popup's cancel sends nothing); a gallery avatar uploaded and shown; a screen left early gets no answer. */
    @Test
    public void profileSavesNicknameGenderAndAvatar() throws Exception {
        String token = signIn("13800000021");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The full phone number shows in one field, and the masked number serves as the default
        // nickname.
        until(() -> text(profile, R.id.txt_temp8).equals("13800000021"));
        assertEquals("138****0021", text(profile, R.id.txt_temp4));

        profile.findViewById(R.id.ly_temp3).performClick();
        // The nickname dialog is an AlertDialog holding an EditText; its positive button saves the
        // new name.
        AlertDialog nickname = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.edit_temp0)).setText("书虫");
        nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(profile, R.id.txt_temp4).equals("书虫"));

        profile.findViewById(R.id.ly_temp5).performClick();
        // The latest dialog is remembered, so a request started by cancel would show up as a newer
        // dialog.
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        popup().getContentView().findViewById(R.id.btn_cancel).performClick();
        until(() -> true);
        assertFalse(popup().isShowing());
        assertSame(lastDialog, ShadowDialog.getLatestDialog()); // no request started
        profile.findViewById(R.id.ly_temp5).performClick();
        popup().getContentView().findViewById(R.id.btn_women).performClick();
        until(() -> text(profile, R.id.txt_temp6).equals("女"));

        File picked = new File(app().getCacheDir(), "picked.png");
        // A 40×30 picture, wider than tall, so a square crop keeps the shorter side and leaves
        // 30×30.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView avatar = profile.findViewById(R.id.img_temp2);
        // The placeholder is captured so the wait below can tell when the uploaded image replaces
        // it.
        Drawable placeholder = avatar.getDrawable();
        profile.findViewById(R.id.ly_temp1).performClick();
        popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The photo button starts a gallery pick for a result, and the result handed back carries
        // the picked file's URI.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        until(() -> avatar.getDrawable() != null && avatar.getDrawable() != placeholder); // Glide has shown the upload

        // The server's copy of the profile confirms all three edits, and the avatar URL it returns
        // is downloaded and decoded.
        JSONObject saved = get("/my/profile", "api_token", token).getJSONObject("data");
        assertEquals("书虫", saved.getString("nickname"));
        assertEquals("女", saved.getString("gender"));
        byte[] stored = fetch(saved.getString("avatar"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(30, uploaded.getWidth()); // cropped 1:1 by TakePhoto before the upload
        assertEquals(30, uploaded.getHeight());

        synchronized (server) { // the screen left before its profile (now with an avatar) has come back
            Robolectric.buildActivity(ProfileActivity.class).setup().pause().stop().destroy();
        }
        // Waits until OkGo's client has no running calls, so the held answer has come back while
        // the screen was already destroyed.
        until(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0); // nothing lands on it
    }

    /** Version and cache size shown, cache cleared, the pages and hotline opened; logout stores the signed-out marker and opens home. */
    @Test
    public void settingsClearsCacheOpensPagesAndLogsOut() throws Exception {
        signIn("13800000022");
        // 1536 × 1024 bytes is 1.5 MiB, which the screen shows as 1.50M.
        File cache = new File(app().getCacheDir(), "cacheUtils");
        cache.mkdirs();
        Files.write(new File(cache, "cover.jpg").toPath(), new byte[1536 * 1024]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("v1.0", text(settings, R.id.txt_temp6));
        assertEquals("1.50M", text(settings, R.id.txt_temp3));
        // ly_temp3 clears the cache, leaving the folder empty.
        settings.findViewById(R.id.ly_temp3).performClick();
        assertEquals(0, cache.list().length);

        // Parallel arrays: each row opens ServiceActivity with the title at the same index.
        int[] rows = {R.id.ly_temp0, R.id.ly_temp1, R.id.ly_temp2, R.id.ly_temp4};
        String[] titles = {"用户协议", "押金说明", "充值协议", "关于我们"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent page = started(settings);
            assertEquals(ServiceActivity.class.getName(), className(page));
            assertEquals(titles[i], page.getStringExtra("title"));
        }
        settings.findViewById(R.id.ly_temp5).performClick();
        Intent dial = started(settings);
        // The hotline row opens the dialer with the number filled in, rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400000000", dial.getDataString());

        // Logout leaves the same signed-out marker as the expired token and opens home.
        settings.findViewById(R.id.btn_temp0).performClick();
        opens(settings, HomeActivity.class);
        assertEquals("0", SharedClass.getParam("api_token", app()));
        assertEquals("0.00", SharedClass.getParam("cash_pledge", app()));
    }
}
