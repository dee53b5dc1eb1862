/*
 * Drives phone SMS sign-in, WeChat sign-in through the profile UMShareAPI returns in tests, and
 * the login screen's route, reading the last sent code back from the test server. requestCode and
 * verify split TelCheckActivity's two steps, so a test can send a wrong code in between. The
 * results are checked through the api_token and cash_pledge values stored by SharedClass.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pelrotix.sharebook.deposit.CashPledgeActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.login.LoginActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /** Types the mobile, asks for the SMS code and waits for the server to have sent it. */
    private String requestCode(TelCheckActivity screen, String mobile) {
        ((EditText) screen.findViewById(R.id.edit_temp0)).setText(mobile);
        screen.findViewById(R.id.btn_temp1).performClick();
        // The code request is answered asynchronously, so the code is read only after the server
        // has recorded it.
        until(() -> server.lastSmsCode(mobile) != null);
        return server.lastSmsCode(mobile);
    }

    private void verify(TelCheckActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.edit_temp1)).setText(code);
        screen.findViewById(R.id.btn_temp0).performClick();
    }

    /** The code button wants a mobile number; a wrong code shows the server's text; the right one signs in. */
    @Test
    public void smsCodeSignsInAndWrongCodeShowsServerText() {
        TelCheckActivity screen = Robolectric.buildActivity(TelCheckActivity.class).setup().get();
        View codeButton = screen.findViewById(R.id.btn_temp1);
        assertFalse(codeButton.isEnabled());
        ((EditText) screen.findViewById(R.id.edit_temp0)).setText("23800000000");
        assertFalse(codeButton.isEnabled());

        String code = requestCode(screen, "13800000001");
        assertTrue(codeButton.isEnabled());
        // Picks a code sure to be wrong: if the real code is 1000 it sends 1001, and otherwise it
        // sends 1000.
        verify(screen, code.equals("1000") ? "1001" : "1000");
        assertEquals("验证码错误", toast());
        verify(screen, code);
        opens(screen, HomeActivity.class);
        assertTrue(SharedClass.getParam("api_token", app()).startsWith("tk"));
        // A fresh user signs in with a cash_pledge of 0.00.
        assertEquals("0.00", SharedClass.getParam("cash_pledge", app()));
        assertTrue(screen.isFinishing());
    }

    /** A new WeChat openid must bind a phone (the next verify binds it and opens the deposit); then it signs in at once; cancel says so. */
    @Test
    public void weChatSignInBindsPhoneThenSignsInAtOnce() {
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "wxu42");
        profile.put("name", "小明");
        profile.put("gender", "男");
        // The app's WeChat login receives this profile, with uid wxu42, as if the user had
        // authorised it.
        UMShareAPI.setProfileForTests(profile);

        TelCheckActivity screen = Robolectric.buildActivity(TelCheckActivity.class).setup().get();
        screen.findViewById(R.id.rimg_temp0).performClick();
        assertEquals("请先绑定手机号", toast());
        assertEquals(View.GONE, screen.findViewById(R.id.lin_temp0).getVisibility());
        // The next verify binds the phone to the openid, and because that user has no deposit it
        // opens the deposit screen rather than home.
        verify(screen, requestCode(screen, "13800000002"));
        opens(screen, CashPledgeActivity.class);
        String boundToken = SharedClass.getParam("api_token", app());

        TelCheckActivity again = Robolectric.buildActivity(TelCheckActivity.class).setup().get();
        again.findViewById(R.id.rimg_temp0).performClick();
        opens(again, HomeActivity.class);
        // A new sign-in issues a different token, which still starts with tk.
        assertNotEquals(boundToken, SharedClass.getParam("api_token", app()));
        assertTrue(SharedClass.getParam("api_token", app()).startsWith("tk"));

        UMShareAPI.setProfileForTests(null);
        // A null profile makes the WeChat button report a cancelled login, and the reset ensures
        // that toast is the one read.
        ShadowToast.reset();
        again.findViewById(R.id.rimg_temp1).performClick();
        assertEquals("取消登录", toast());
    }

    /** The login screen leads to phone sign-in. */
    @Test
    public void loginLeadsToPhoneSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_temp0).performClick();
        opens(login, TelCheckActivity.class);
    }
}
