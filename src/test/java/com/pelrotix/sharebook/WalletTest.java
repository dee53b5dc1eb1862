/*
 * Exercises the wallet screens against the test server, using UserTest's helpers to sign in,
 * recharge and confirm payments as the provider would, and to read the user's state directly from
 * the server's JSON. Tests change state with direct posts and then restart or rebuild a screen, so
 * it fetches its data again. Two tests restart the server on edited seed data through
 * rechargeRules, after which the user has to sign in again against the new server.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelrotix.sharebook.deposit.CashPledgeActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.member.MemberRegActivity;
import com.pelrotix.sharebook.member.MemberRightsActivity;
import com.pelrotix.sharebook.my.mywallet.CouponsActivity;
import com.pelrotix.sharebook.my.mywallet.MyPackageActivity;
import com.pelrotix.sharebook.my.mywallet.MyWalletActivity;
import com.pelrotix.sharebook.my.mywallet.RechargeRulesActivity;
import com.pelrotix.sharebook.my.mywallet.tradeDetail.TradeDetailActivity;
import com.pelrotix.sharebook.util.SharedClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The wallet, recharging, trade details, coupons and the package. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends UserTest {

    /** The wallet shows /my/wallets before and after a deposit, recharge and package; each button opens its screen. */
    @Test
    public void walletShowsBalancesDepositAndCardAndOpensItsScreens() throws Exception {
        user("13800000001");
        // The controller is kept so the same wallet can be stopped and restarted after the
        // server-side changes below.
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity wallet = controller.get();
        until(() -> text(wallet, R.id.total_balance).equals("¥0.00"));
        assertEquals("交押金即可借书", text(wallet, R.id.tip));
        assertEquals(View.VISIBLE, shown(wallet, R.id.pay_cash_pledge_tip));
        // Without a deposit the recharge and membership buttons are disabled and btn_temp1 is
        // hidden.
        assertFalse(wallet.findViewById(R.id.btn_temp0).isEnabled());
        assertFalse(wallet.findViewById(R.id.member_btn).isEnabled());
        assertEquals(View.GONE, shown(wallet, R.id.btn_temp1));
        wallet.findViewById(R.id.tip).performClick();
        Intent deposit = started(wallet);
        assertEquals(CashPledgeActivity.class.getName(), className(deposit));
        // The extra yjflag, with the same string as its value, marks that the deposit screen was
        // opened from the wallet.
        assertEquals("yjflag", deposit.getStringExtra("yjflag"));

        payDeposit(token);
        recharge("R102");
        // This package is bought with pay_channel 3 and answered 200 at once, with no
        // confirmLatest call.
        assertEquals(200, post("/my/packages", "api_token", token, "pay_channel", "3", "package_id", "P101").getInt("status_code"));
        // The restart makes the wallet fetch /my/wallets again, now after the deposit, recharge
        // and package.
        controller.pause().stop().restart().resume();
        // The total of 86.00 is the recharge balance of 76.00 plus the present balance of 10.00;
        // the deposit is not part of it.
        until(() -> text(wallet, R.id.total_balance).equals("¥86.00"));
        assertEquals("¥76.00", text(wallet, R.id.recharge_balance));
        assertEquals("¥10.00", text(wallet, R.id.present_balance));
        assertFalse(wallet.findViewById(R.id.tip).isEnabled());
        assertEquals("月卡卡剩余", text(wallet, R.id.timp_temp3));
        assertEquals("30天", text(wallet, R.id.timp_temp2));
        assertEquals("续费", text(wallet, R.id.member_btn));
        // Buttons and screens are paired by index; for example, textview_right opens
        // TradeDetailActivity.
        int[] buttons = {R.id.btn_temp0, R.id.member_btn, R.id.btn_temp1, R.id.textview_right};
        Class<?>[] screens = {RechargeRulesActivity.class, MemberRegActivity.class, MemberRightsActivity.class, TradeDetailActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            wallet.findViewById(buttons[i]).performClick();
            opens(wallet, screens[i]);
        }
    }

    /** The rules grid; Alipay and WeChat answer unpaid; a confirmed recharge raises the balance and writes trade details. */
    @Test
    public void rechargeIsUnpaidUntilConfirmedThenRaisesTheBalance() throws Exception {
        user("13800000001");
        RechargeRulesActivity screen = Robolectric.buildActivity(RechargeRulesActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.list_temp0);
        View first = row(grid, 0);
        assertEquals("50.00", text(first, R.id.txt_temp0));
        // Row 0 carries no reward, so its reward label is hidden.
        assertEquals(View.GONE, shown(first, R.id.txt_temp1));
        assertEquals("送10.00元", text(row(grid, 1), R.id.txt_temp1));
        assertEquals("充值金额不可提现，赠送金额不可退还", text(screen, R.id.description_temp));

        // Alipay is the channel chosen before any row is touched, and its pay attempt ends in a
        // failure toast.
        assertEquals("支付失败", tapForToast(screen.findViewById(R.id.btn_temp0)));
        row(grid, 1).performClick();
        weChatUnpaid(screen, screen.findViewById(R.id.lin_temp1), screen.findViewById(R.id.btn_temp0));

        // Confirms the latest order, the WeChat one for row 1, which the asserts show is 100.00
        // with a 10.00 reward.
        confirmLatest(token);
        JSONObject info = mine("/my/wallets").getJSONObject("wallet_info");
        assertEquals("100.00", info.getString("recharge_balance"));
        assertEquals("10.00", info.getString("present_balance"));
        JSONArray details = mine("/my/finance_details").getJSONArray("details");
        // Details are listed newest first, so the reward entry sits above the recharge that
        // produced it.
        assertEquals("充值赠送", details.getJSONObject(0).getString("status"));
        assertEquals("充值", details.getJSONObject(1).getString("status"));
        assertEquals("微信", details.getJSONObject(1).getString("pay_channel"));
    }

    /** A server without recharge rules gives an empty grid; a rule with a reward shows it on a reused tile. */
    @Test
    public void rechargeRulesOfAnyServerAreShown() throws Exception {
        rechargeRules("[]");
        // Sign-in comes after the reseed, because the restarted server has to issue the token.
        user("13800000001");
        RechargeRulesActivity empty = Robolectric.buildActivity(RechargeRulesActivity.class).setup().get();
        // The description is used as the sign that the answer arrived, since an empty grid gives
        // no row to wait on.
        until(() -> text(empty, R.id.description_temp).equals("充值金额不可提现，赠送金额不可退还"));
        assertTrue(data(empty.findViewById(R.id.list_temp0)).isEmpty());

        // org.json accepts the unquoted names and single-quoted values used here; R4, at index 3,
        // is the only rule with a reward of 0.00.
        rechargeRules("[{hash_id:R1,amount:'10.00',reward:'1.00'},{hash_id:R2,amount:'20.00',reward:'2.00'},"
                + "{hash_id:R3,amount:'30.00',reward:'3.00'},{hash_id:R4,amount:'40.00',reward:'0.00'},"
                + "{hash_id:R5,amount:'50.00',reward:'5.00'},{hash_id:R6,amount:'60.00',reward:'6.00'},"
                + "{hash_id:R7,amount:'70.00',reward:'7.00'}]");
        user("13800000001");
        RechargeRulesActivity screen = Robolectric.buildActivity(RechargeRulesActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.list_temp0);
        row(grid, 2).performClick(); // every tile is bound again, some on another rule's view
        for (int i = 0; i < 7; i++) {
            // Only index 3 hides its reward label, even on tiles that were rebound with another
            // rule's view.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, shown(row(grid, i), R.id.txt_temp1));
        }
        assertEquals("送2.00元", text(row(grid, 1), R.id.txt_temp1));
    }

    /** The trade details, newest first, ten a page; scrolling to the end loads the next page. */
    @Test
    public void tradeDetailsPageThroughTheWalletsRows() throws Exception {
        user("13800000001");
        // A deposit and five recharges make 11 rows, because each recharge writes a recharge row
        // and a reward row: 5 times 2 plus 1.
        payDeposit(token);
        for (int i = 0; i < 5; i++) {
            recharge("R102");
        }
        TradeDetailActivity screen = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_temp0);
        View top = row(list, 0);
        assertEquals("充值赠送", text(top, R.id.txt_temp0));
        assertEquals("+10.00元", text(top, R.id.txt_temp2));
        assertEquals("赠送(支付宝)", text(top, R.id.txt_temp3));
        list.scrollToPosition(10); // the end of page 1: its load-more row asks for page 2
        // Page 1 holds ten rows, so the oldest, the deposit, arrives at index 10 with page 2.
        until(() -> data(list).size() == 11);
        View last = row(list, 10);
        assertEquals("缴纳押金", text(last, R.id.txt_temp0));
        assertEquals("-99.00元", text(last, R.id.txt_temp2));
        assertEquals(screen.getColor(R.color.custom_green), ((TextView) last.findViewById(R.id.txt_temp2)).getCurrentTextColor());
        // Row 11 is the footer, which shows there is nothing more to load.
        assertEquals("没有更多数据", ((TextView) row(list, 11)).getText().toString());
    }

    /** Coupons are listed with 领取; a claim reloads the list, where the coupon shows 已领取. */
    @Test
    public void claimingACouponReloadsTheList() throws Exception {
        user("13800000001");
        CouponsActivity screen = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_temp0);
        assertEquals("新人借书券", text(row(list, 0), R.id.txt_temp4));
        assertEquals("领取", text(row(list, 0), R.id.btn_temp0));
        assertEquals("充值返现券", text(row(list, 1), R.id.txt_temp4));

        row(list, 0).findViewById(R.id.btn_temp0).performClick();
        // The claim reloads the list, so the wait is for row 0's button text to change.
        until(() -> text(row(list, 0), R.id.btn_temp0).equals("已领取"));
        assertEquals("领取", text(row(list, 1), R.id.btn_temp0));
    }

    /** My package shows the package's name and deadline; its button leads to buying one. */
    @Test
    public void myPackageShowsNameAndDeadline() throws Exception {
        user("13800000001");
        // This package is paid on channel 2 and confirmed the same way as a recharge.
        post("/my/packages", "api_token", token, "pay_channel", "2", "package_id", "P102");
        confirmLatest(token);
        MyPackageActivity screen = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
        until(() -> text(screen, R.id.txt_temp0).equals("季卡"));
        // The multiplier uses a long because 90 times 86400000 ms is 7,776,000,000, which is more
        // than the int maximum of 2,147,483,647.
        String in90Days = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 90 * 86400000L));
        // startsWith allows for anything the screen shows after the date.
        assertTrue(text(screen, R.id.txt_temp1).startsWith(in90Days));
        screen.findViewById(R.id.btn_temp0).performClick();
        opens(screen, MemberRegActivity.class);
    }

    /** A token replaced by a later sign-in is refused (401): the wallet forgets it and asks to sign in again. */
    @Test
    public void staleTokenSendsTheWalletToSignIn() throws Exception {
        user("13800000001");
        // A second SMS sign-in sent straight to the server replaces the token the app holds, so
        // the wallet's next request is refused.
        post("/sms", "mobile", "13800000001");
        post("/sms/verify", "mobile", "13800000001", "verifyCode", server.lastSmsCode("13800000001"));
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        opens(wallet, TelCheckActivity.class);
        // After the 401 response, the app stores 0 as its token.
        assertEquals("0", SharedClass.getParam("api_token", app()));
        wallet.findViewById(R.id.tip).performClick(); // no wallet data: the tip has nothing to act on
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    /** Restarts the server on the seed with these recharge rules (JSON). */
    private void rechargeRules(String rules) throws Exception {
        JSONObject seed = new JSONObject(seed());
        // Only recharge.rules is replaced; the rest of the seed stays as it was.
        seed.getJSONObject("recharge").put("rules", new JSONArray(rules));
        reseed(seed.toString());
    }
}
