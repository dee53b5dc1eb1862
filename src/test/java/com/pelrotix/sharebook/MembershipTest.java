/*
 * Membership purchase and deposit refund, driven through MemberRegActivity,
 * MemberPaySuccessActivity and MemberRightsActivity for a signed-in user. Each test changes server
 * state step by step (pay, recharge, take or return a book, check out), and later assertions read
 * both the screen and /my/wallets, so the steps within a test must keep their order. WeChat
 * success depends on the static WXAPIFactory.setPaidForTests switch, and WeChat payments are
 * confirmed with confirmLatest before the wallet is checked. refundPopup reopens the refund popup
 * each time the refund test needs it.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.member.MemberPaySuccessActivity;
import com.pelrotix.sharebook.member.MemberRegActivity;
import com.pelrotix.sharebook.member.MemberRightsActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buying a membership, and the member rights screen's deposit refund. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends UserTest {

    /** Packages listed; Alipay and WeChat answer unpaid, a paid WeChat one and a covering balance lead to success. */
    @Test
    public void buyingAMembershipIsUnpaidUntilPaidThenSucceeds() throws Exception {
        // Later calls pass the inherited token, so this sign-in has to come first.
        user("13800000001");
        MemberRegActivity reg = Robolectric.buildActivity(MemberRegActivity.class).setup().get();
        RecyclerView list = reg.findViewById(R.id.list_temp0);
        // Row 0 is the month card: 24.0 after discount against a 30.00 price.
        View month = row(list, 0);
        assertEquals("月卡", text(month, R.id.txt_temp4));
        assertEquals("24.0", text(month, R.id.txt_temp1));
        assertEquals("30.00", text(month, R.id.txt_temp0));
        assertEquals("0.0", text(reg, R.id.balance_temp));
        // With a zero balance the balance-pay row stays hidden, so the pay button uses Alipay and
        // fails.
        assertEquals(View.GONE, shown(reg, R.id.lin_temp3));
        assertEquals("支付失败", tapForToast(reg.findViewById(R.id.btn_temp0)));

        // Choosing the second package, the quarter card according to the wallet check below,
        // changes the description.
        row(list, 1).performClick();
        until(() -> true); // the list rebinds the chosen row, which picks the pay row again
        assertEquals("90天内借书免费", text(reg, R.id.description_temp));
        // This runs before the paid flag is set, so this WeChat attempt is the unpaid one.
        weChatUnpaid(reg, reg.findViewById(R.id.lin_temp5), reg.findViewById(R.id.btn_temp0));
        WXAPIFactory.setPaidForTests(true);
        reg.findViewById(R.id.btn_temp0).performClick();
        // The WeChat result screen opens the success screen. confirmLatest then records the
        // payment, after which the wallet shows the quarter card.
        opens(weChat(started(reg)), MemberPaySuccessActivity.class);
        confirmLatest(token);
        assertEquals("季卡", mine("/my/wallets").getJSONObject("package_info").getString("package_name"));

        // After this recharge the balance reads 200.0, which covers the 24.0 month card.
        recharge("R103");
        MemberRegActivity again = Robolectric.buildActivity(MemberRegActivity.class).setup().get();
        // Choosing row 0 again selects the month card, whose price the balance now covers.
        row(again.findViewById(R.id.list_temp0), 0);
        assertEquals("200.0", text(again, R.id.balance_temp));
        assertEquals(View.VISIBLE, shown(again, R.id.v_temp0));
        // With balance payment offered, the button completes without WeChat and opens the success
        // screen directly.
        again.findViewById(R.id.btn_temp0).performClick();
        opens(again, MemberPaySuccessActivity.class);
        JSONObject wallet = mine("/my/wallets");
        // 200.00 minus the 24.00 month card leaves 176.00, and the package switches from the
        // quarter card to the month card.
        assertEquals("176.00", wallet.getJSONObject("wallet_info").getString("recharge_balance"));
        assertEquals("月卡", wallet.getJSONObject("package_info").getString("package_name"));

        MemberPaySuccessActivity success = Robolectric.buildActivity(MemberPaySuccessActivity.class).setup().get();
        // The success screen's button leads back home.
        success.findViewById(R.id.btn_temp0).performClick();
        opens(success, HomeActivity.class);
    }

    /** A balance with cents is shown as it is and, covering a price with cents, offers balance payment. */
    @Test
    public void balanceWithCentsCoveringThePriceIsOffered() throws Exception {
        // The month card's discount price and one recharge amount both become 24.5. After recharge
        // R101 the balance reads 24.5, exactly the price, with cents.
        reseed(seed().replace("\"discount_price\": 24.0", "\"discount_price\": 24.5")
                .replace("\"amount\": \"50.00\"", "\"amount\": \"24.50\""));
        user("13800000001");
        recharge("R101");
        MemberRegActivity reg = Robolectric.buildActivity(MemberRegActivity.class).setup().get();
        row(reg.findViewById(R.id.list_temp0), 0);
        // Shown as 24.5 and not rounded; a balance equal to the price is enough to offer balance
        // payment.
        assertEquals("24.5", text(reg, R.id.balance_temp));
        assertEquals(View.VISIBLE, shown(reg, R.id.lin_temp3));
    }

    /** The equities; the popup's confirm (not its card image) asks for the refund: 1003 while a book is out or fees are owed, then 1012. */
    @Test
    public void refundIsRefusedWhileBooksOrFeesAreOutThenRefunds() throws Exception {
        user("13800000001");
        // A paid deposit and a book taken from C1001 set up the first refusal.
        payDeposit(token);
        openDoor();
        server.takeBook("C1001", "K0001");
        MemberRightsActivity rights = Robolectric.buildActivity(MemberRightsActivity.class).setup().get();
        settled();
        View pop = refundPopup(rights);
        assertEquals("退押金后将无法借书，确定要退押金吗？", text(pop, R.id.tip_txt).trim());
        // Tapping the card image must leave the popup showing.
        pop.findViewById(R.id.pop_imageview).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        String refused = "您还有未还的书或未付的借书款，不能退押金";
        // The confirm tap closes the popup even when the refund is refused.
        assertEquals(refused, tapForToast(pop.findViewById(R.id.button0)));
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());

        // Returning the book still leaves its borrowing fee unpaid, so the refusal repeats and the
        // 99.00 deposit stays.
        server.returnBook("C1001", "K0001");
        server.closeDoor("C1001");
        assertEquals(refused, tapForToast(refundPopup(rights).findViewById(R.id.button0)));
        assertEquals("99.00", mine("/my/wallets").getJSONObject("wallet_info").getString("cash_pledge"));

        // Pays the outstanding book order from the checkout list; once it is confirmed, nothing is
        // owed.
        post("/my/checkout", "api_token", token, "pay_channel", "2", "order_ids", mine("/my/checkout/new")
                .getJSONArray("books").getJSONObject(0).getString("hash_id"));
        confirmLatest(token);
        // With no book out and no fee owed, the refund succeeds and the rights screen closes.
        assertEquals("退押金成功，押金将原路退回", tapForToast(refundPopup(rights).findViewById(R.id.button0)));
        assertTrue(rights.isFinishing());
        // The refund updates the locally stored cash_pledge as well as the server's wallet.
        assertEquals("0.00", SharedClass.getParam("cash_pledge", app()));
        assertEquals("0.00", mine("/my/wallets").getJSONObject("wallet_info").getString("cash_pledge"));
    }

    /** Opens the refund popup from the member rights button; returns its content. */
    private static View refundPopup(MemberRightsActivity rights) {
        // Each call opens a fresh popup, since a refused confirm closes the previous one.
        rights.findViewById(R.id.btn_temp1).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Fails here, before the caller reads the content, if the button opened no popup.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }
}
