/*
 * Drives the deposit screen and the WeChat pay result screen under Robolectric, checking the
 * toasts, the activities they start and, through post, what the server then reports. The first
 * test makes three pay attempts in order, and each later step relies on the earlier ones leaving
 * the deposit unpaid. The second test loops over the pay markers with WeChat forced to report
 * success. WXAPIFactory.setPaidForTests and MyApplication.setWxStr are static switches, so each is
 * set before the click or request it should affect.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelrotix.sharebook.deposit.CashPledgeActivity;
import com.pelrotix.sharebook.deposit.PaySuccessActivity;
import com.pelrotix.sharebook.member.MemberPaySuccessActivity;
import com.pelrotix.sharebook.my.mybooklist.BuyBookSuccessActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepositPayTest extends AppTest {

    /** The deposit amount; Alipay answers unpaid; WeChat unpaid, then paid and confirmed, leads to PaySuccessActivity. */
    @Test
    public void depositShowsAmountAndOnlyConfirmedWeChatPaymentSucceeds() throws Exception {
        // The returned token is used below to confirm the payment and to query the server
        // directly.
        String token = signIn("13800000003");
        CashPledgeActivity screen = Robolectric.buildActivity(CashPledgeActivity.class).setup().get();
        TextView amount = screen.findViewById(R.id.text_temp0);
        // The amount arrives after setup, so the test waits for it instead of reading it at once.
        until(() -> "99.00".equals(amount.getText().toString()));

        // No channel has been chosen yet, so this attempt goes through Alipay, which answers
        // unpaid.
        screen.findViewById(R.id.btn_temp0).performClick();
        assertEquals("支付失败", toast());
        // Clearing the toast keeps the next assertion from passing on this stale failure message.
        ShadowToast.reset();

        // Choosing this row switches the channel to WeChat before the button is pressed again.
        screen.findViewById(R.id.lin_temp1).performClick();
        screen.findViewById(R.id.btn_temp0).performClick();
        WXPayEntryActivity cancelled = weChat(started(screen));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        // From here on, every WeChat request reports paid for the rest of this test.
        WXAPIFactory.setPaidForTests(true);
        screen.findViewById(R.id.btn_temp0).performClick();
        Intent answer = started(screen);
        // Confirming before the result screen is built from the intent matters, because only a
        // confirmed payment leads to PaySuccessActivity.
        confirmLatest(token);
        WXPayEntryActivity paid = weChat(answer);
        assertEquals(PaySuccessActivity.class.getName(), className(shadowOf(paid).getNextStartedActivity()));
        // A second deposit request is refused with the already-paid message, which shows that the
        // server kept the confirmed deposit.
        assertEquals("您已交过押金", post("/my/cash_pledge/pay", "api_token", token, "pay_channel", "1").getString("msg"));
    }

    /** A paid WeChat result goes where the setWxStr marker says; recharge and checkout just close. */
    @Test
    public void paidWeChatResultFollowsMarker() {
        WXAPIFactory.setPaidForTests(true);
        String[] markers = {"hy", "ms", "chongzhi", "js"};
        // Parallel to markers; null means the result screen starts nothing and only finishes.
        Class<?>[] next = {MemberPaySuccessActivity.class, BuyBookSuccessActivity.class, null, null};
        for (int i = 0; i < markers.length; i++) {
            MyApplication.setWxStr(markers[i]);
            // The request is sent straight through the API rather than from a screen, so the
            // result screen is started from the application, and its intent is read from app()'s
            // shadow.
            WXAPIFactory.createWXAPI(app(), "wx", false).sendReq(new PayReq());
            WXPayEntryActivity result = weChat(shadowOf(app()).getNextStartedActivity());
            Intent opened = shadowOf(result).getNextStartedActivity();
            if (next[i] == null) {
                assertNull(opened);
            } else {
                assertEquals(next[i].getName(), className(opened));
            }
            // Every branch ends with the result screen finishing, whether or not it opened another
            // screen.
            assertTrue(result.isFinishing());
        }
    }
}
