/*
 * Robolectric tests for the wallet checkout, the three-tab book list, the screen for buying a
 * borrowed book and an order's detail, all run against the test server through helpers inherited
 * from UserTest. Each test first brings a user to an open cabinet door with atOpenDoor. The server
 * is then told to take, return or sell copies so the screens have data to show. Several tests hold
 * the server's monitor in a synchronized block so its answers wait, which lets a screen be left,
 * refreshed or tapped before its data returns. idleAWhile then gives those held answers time to
 * land. Tests that need a second user put the first user's token back before opening the owner's
 * lists.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrotix.sharebook.my.mybooklist.BuyBookSuccessActivity;
import com.pelrotix.sharebook.my.mybooklist.MyBookDetailActivity;
import com.pelrotix.sharebook.my.mybooklist.MyBookListActivity;
import com.pelrotix.sharebook.my.mybooklist.MyOrderBuyActivity;
import com.pelrotix.sharebook.my.mybooklist.MyOrderListFragment;
import com.pelrotix.sharebook.my.mybooklist.MyOrderingListFragment;
import com.pelrotix.sharebook.my.mybooklist.MyPurchListFragment;
import com.pelrotix.sharebook.my.mywallet.CheckOutActivity;
import com.pelrotix.sharebook.util.SharedClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Checking out fees, my books, buying a borrowed book and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyBooksTest extends UserTest {

    /** A signed-in user with a paid deposit at C1001's open door. */
    private void atOpenDoor() throws Exception {
        // Order matters here: user() sets the token field that payDeposit is then given, so it
        // must run first.
        user("13800000001");
        payDeposit(token);
        openDoor();
    }

    /** The unpaid orders and their total; Alipay and WeChat answer unpaid; a covering balance pays and clears them. */
    @Test
    public void checkoutIsUnpaidUntilTheBalanceCoversItThenClearsTheFees() throws Exception {
        atOpenDoor();
        // Each copy is taken and returned at once, giving two fee orders of 1.00 each, which the
        // footer totals as 2.0.
        for (String copy : new String[]{"K0001", "K0002"}) {
            server.takeBook("C1001", copy);
            server.returnBook("C1001", copy);
        }
        server.closeDoor("C1001");
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        RecyclerView list = checkout.findViewById(R.id.list_temp0);
        View first = row(list, 0);
        assertEquals("红楼梦", text(first, R.id.txt_temp0));
        assertEquals("1.00", text(first, R.id.txt_temp3));
        // The two order rows sit at positions 0 and 1, so position 2 is the footer holding the
        // total, the balance and the pay button.
        View footer = row(list, 2);
        assertEquals("2.0", text(footer, R.id.text_temp0));
        assertEquals("0.0", text(footer, R.id.balance_temp));
        // With a 0.0 balance the balance option stays hidden, and both pay attempts that follow
        // leave the orders unpaid; the count of 2 unpaid books from /my/checkout/new confirms
        // this.
        assertEquals(View.GONE, shown(footer, R.id.lin_temp2));
        assertEquals("支付失败", tapForToast(footer.findViewById(R.id.btn_temp0)));
        weChatUnpaid(checkout, footer.findViewById(R.id.lin_temp1), footer.findViewById(R.id.btn_temp0));
        assertEquals(2, mine("/my/checkout/new").getJSONArray("books").length());

        recharge("R101");
        // A fresh checkout screen is built after the recharge so that it reads the new 50.0
        // balance.
        CheckOutActivity again = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        View balanceFooter = row(again.findViewById(R.id.list_temp0), 2);
        assertEquals("50.0", text(balanceFooter, R.id.balance_temp));
        assertEquals(View.VISIBLE, shown(balanceFooter, R.id.v_temp2));
        balanceFooter.findViewById(R.id.btn_temp0).performClick();
        // Paying by balance finishes the screen, and the test waits for that before asking the
        // server.
        until(again::isFinishing);
        JSONObject left = mine("/my/checkout/new");
        assertEquals(0, left.getJSONArray("books").length());
        // 48.0 is the 50.0 recharge minus the 2.0 just paid, and no unpaid books remain.
        assertEquals(48.0, left.getDouble("total_balance"), 0);
    }

    /** The three tabs list borrowed (type 1), returned-by-others (type 2) and bought books; fees due show checkout. */
    @Test
    public void myBooksTabsListOrdersAndPurchases() throws Exception {
        atOpenDoor();
        // The first user's token is kept so the lists can be opened as that user after the second
        // user signs in.
        String owner = token;
        String out = server.takeBook("C1001", "K0001");
        server.takeBook("C1001", "K0002");
        server.takeBook("C1001", "K0003");
        // Only the fourth copy's order id is kept; that order is bought and later shows in the
        // purchases tab as 呐喊.
        String bought = server.takeBook("C1001", "K0004");
        server.returnBook("C1001", "K0002");
        server.closeDoor("C1001");
        buyByAlipay(bought);
        // A second user returns K0003, a copy the first user still holds, which puts it in the
        // owner's returned-by-others tab marked 代还欠费.
        user("13800000002");
        payDeposit(token);
        openDoor();
        server.returnBook("C1001", "K0003");
        // Restores the owner's token, so the activity built next lists the first user's books.
        SharedClass.putParam("api_token", owner, app());

        MyBookListActivity books = Robolectric.buildActivity(MyBookListActivity.class).setup().get();
        View borrowed = tab(books, MyOrderListFragment.class);
        RecyclerView list = borrowed.findViewById(R.id.list_temp0);
        assertEquals("呐喊", text(row(list, 0), R.id.txt_temp0));
        assertEquals("已还", text(row(list, 1), R.id.txt_temp6));
        View outRow = row(list, 2);
        assertEquals("红楼梦", text(outRow, R.id.txt_temp0));
        assertEquals("未还", text(outRow, R.id.txt_temp6));
        // The out row's button starts a screen carrying the order id of K0001, the copy still out.
        outRow.findViewById(R.id.btn_temp0).performClick();
        assertEquals(out, started(books).getStringExtra("order_id"));
        // The checkout button is visible because fees are due, and it opens CheckOutActivity.
        assertEquals(View.VISIBLE, shown(borrowed, R.id.btn_temp1));
        borrowed.findViewById(R.id.btn_temp1).performClick();
        opens(books, CheckOutActivity.class);

        View others = tab(books, MyOrderingListFragment.class);
        View returned = row(others.findViewById(R.id.list_temp0), 0);
        assertEquals("西游记", text(returned, R.id.txt_temp0));
        assertEquals("代还欠费", text(returned, R.id.txt_temp10));

        ((ViewPager) books.findViewById(R.id.pager)).setCurrentItem(2);
        // The purchases fragment is waited for only after the pager has moved to the third page.
        View purchase = row(tab(books, MyPurchListFragment.class).findViewById(R.id.list_temp0), 0);
        assertEquals("呐喊", text(purchase, R.id.ttxt_temp0));
        assertEquals("19.00", text(purchase, R.id.ttxt_temp4));
        // The purchase row shows the bought order's own id and a price of 19.00.
        assertEquals(bought, text(purchase, R.id.ttxt_temp1));
    }

    /** A borrowed book's price, loan days and total; Alipay and WeChat answer unpaid; the balance buys it. */
    @Test
    public void buyingABorrowedBookIsUnpaidUntilTheBalanceCoversIt() throws Exception {
        atOpenDoor();
        // This one intent, with the taken order's id under order_id, starts all three buy screens
        // below.
        Intent start = new Intent(app(), MyOrderBuyActivity.class).putExtra("order_id", server.takeBook("C1001", "K0001"));
        synchronized (server) { // leaving before the detail is back drops it
            Robolectric.buildActivity(MyOrderBuyActivity.class, start).setup().pause().stop().destroy();
        }
        // Gives the held detail answer time to reach the destroyed screen; an exception there
        // would fail the test.
        idleAWhile();
        MyOrderBuyActivity buy;
        synchronized (server) { // the pay button tapped before the detail is back does nothing
            buy = Robolectric.buildActivity(MyOrderBuyActivity.class, start).setup().get();
            buy.findViewById(R.id.btn_temp0).performClick();
        }
        // The detail arrives only after the lock is released, so the earlier tap had nothing to
        // pay for.
        until(() -> text(buy, R.id.txt_temp0).equals("红楼梦"));
        assertEquals("45.0元", text(buy, R.id.txt_temp1));
        assertEquals("1天", text(buy, R.id.txt_temp2));
        // The 46.0 total is the 45.0 price plus 1.0, shown with one loan day.
        assertEquals("46.0元", text(buy, R.id.txt_temp4));
        // With no balance the balance option lin_temp3 stays hidden; it shows once the 50.0
        // recharge arrives.
        assertEquals(View.GONE, shown(buy, R.id.lin_temp3));
        assertEquals("支付失败", tapForToast(buy.findViewById(R.id.btn_temp0)));
        weChatUnpaid(buy, buy.findViewById(R.id.lin_temp1), buy.findViewById(R.id.btn_temp0));

        recharge("R101");
        MyOrderBuyActivity again = Robolectric.buildActivity(MyOrderBuyActivity.class, start).setup().get();
        until(() -> text(again, R.id.balance_temp).equals("50.0"));
        assertEquals(View.VISIBLE, shown(again, R.id.lin_temp3));
        again.findViewById(R.id.btn_temp0).performClick();
        opens(again, BuyBookSuccessActivity.class);
        // The purchase is read back from the server, and its amount of 46.00 matches the screen's
        // total.
        JSONObject purchase = mine("/my/purchased_books").getJSONArray("books").getJSONObject(0);
        assertEquals("红楼梦", purchase.getString("name"));
        assertEquals("46.00", purchase.getString("amount"));

        // The success screen is built on its own; its button leads back to the book list.
        BuyBookSuccessActivity success = Robolectric.buildActivity(BuyBookSuccessActivity.class).setup().get();
        success.findViewById(R.id.btn_temp0).performClick();
        opens(success, MyBookListActivity.class);
    }

    /** An order's detail lists its book; the row's buy button opens the buy screen for that order. */
    @Test
    public void orderDetailListsItsBookAndLeadsToBuyingIt() throws Exception {
        atOpenDoor();
        String order = server.takeBook("C1001", "K0001");
        // This screen reads its order from the extra key orderId, not order_id as the buy screen
        // does.
        MyBookDetailActivity detail = Robolectric.buildActivity(MyBookDetailActivity.class,
                new Intent(app(), MyBookDetailActivity.class).putExtra("orderId", order)).setup().get();
        // 本次借书1本 ("one book borrowed this time") marks the detail as loaded.
        until(() -> text(detail, R.id.t_temp0).equals("本次借书1本"));
        View book = row(detail.findViewById(R.id.list_temp0), 0);
        assertEquals("红楼梦", text(book, R.id.txt_temp0));
        assertEquals("曹雪芹", text(book, R.id.txt_temp1));
        assertEquals("45.00", text(book, R.id.txt_temp3));
        assertEquals("未还", text(book, R.id.txt_temp6));

        // The row's buy button starts the buy screen for this order, whose total then shows the
        // same 46.0元.
        book.findViewById(R.id.btn_temp0).performClick();
        Intent buy = started(detail);
        assertEquals(MyOrderBuyActivity.class.getName(), className(buy));
        MyOrderBuyActivity screen = Robolectric.buildActivity(MyOrderBuyActivity.class, buy).setup().get();
        until(() -> text(screen, R.id.txt_temp4).equals("46.0元"));
    }

    /** Pulling a tab to refresh empties it: a scroll or a tap before the first page is back meets no stale row. */
    @Test
    public void refreshedTabsHoldNoStaleRowsUntilTheFirstPageIsBack() throws Exception {
        atOpenDoor();
        String owner = token;
        // The first copy's order is later bought, so the purchases tab has a row.
        String first = server.takeBook("C1001", "K0001");
        for (String copy : new String[]{"K0002", "K0003", "K0004", "K0005"}) {
            server.takeBook("C1001", copy);
        }
        buyByAlipay(first);
        // After a post to a QR code route, five copies are taken from C1003. The second user
        // returns all five later, filling the owner's returned-by-others tab.
        assertEquals(200, post("/qrcodes/Q3001", "api_token", token).getInt("status_code"));
        String[] others = {"K0011", "K0012", "K0013", "K0014", "K0015"};
        for (String copy : others) {
            server.takeBook("C1003", copy);
        }
        server.closeDoor("C1003");
        user("13800000002");
        payDeposit(token);
        assertEquals(200, post("/qrcodes/Q3001", "api_token", token).getInt("status_code"));
        for (String copy : others) {
            server.returnBook("C1003", copy);
        }
        SharedClass.putParam("api_token", owner, app());

        MyBookListActivity books = Robolectric.buildActivity(MyBookListActivity.class).setup().get();
        // Each tab is refreshed in turn; the purchases tab needs the pager moved to it first.
        refreshBeforeScrollAndTap(books, MyOrderListFragment.class);
        refreshBeforeScrollAndTap(books, MyOrderingListFragment.class);
        ((ViewPager) books.findViewById(R.id.pager)).setCurrentItem(2);
        refreshBeforeScrollAndTap(books, MyPurchListFragment.class);
    }

    /** Leaving my books with answers and a pull to refresh pending: they are dropped, not run on the closed screen. */
    @Test
    public void leavingMyBooksDropsItsPendingAnswersAndRefresh() throws Exception {
        SharedClass.putParam("api_token", "Expired1", app());
        synchronized (server) {
            ActivityController<MyBookListActivity> books = Robolectric.buildActivity(MyBookListActivity.class).setup();
            ((SwipeRefreshLayout.OnRefreshListener) fragment(books.get(), MyOrderingListFragment.class)).onRefresh();
            // Destroying the screen inside the lock means the pending answers and the refresh
            // requested just before all arrive after it has closed. idleAWhile then runs them, and
            // any crash fails the test.
            books.pause().stop().destroy();
        }
        idleAWhile();
    }

    /** Runs the main looper for two seconds of its clock, long enough for any answer or delayed task to land. */
    private static void idleAWhile() throws InterruptedException {
        // Twenty steps of 100 ms advance the main looper clock by 2 seconds. The 20 ms real sleep
        // between steps lets work on other threads post its results before the next step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Pulls the tab to refresh and, as its first page is asked again, scrolls to the end and taps the first row shown. */
    private void refreshBeforeScrollAndTap(MyBookListActivity books, Class<? extends Fragment> kind) {
        // The first row and the row count are read before the refresh. The tap therefore hits a
        // view from the old page, and the final wait knows how many rows should come back.
        Fragment tab = fragment(books, kind);
        RecyclerView list = tab.getView().findViewById(R.id.list_temp0);
        View first = row(list, 0);
        int rows = data(list).size();
        synchronized (server) {
            ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
            new Handler(Looper.getMainLooper()).postDelayed(() -> { // right after the tab's delayed reload
                list.scrollBy(0, 5000);
                first.performClick();
            }, 1000);
            // Idling 1000 ms runs the tab's delayed reload and then the posted scroll and tap,
            // while the lock still holds the first page back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // No children means the refresh emptied the list, so the scroll and tap met no stale
            // row.
            assertEquals(0, list.getChildCount());
        }
        // Once the lock is released, this waits for the reloaded list to reach its size from
        // before the refresh.
        until(() -> data(list).size() == rows);
    }

    /** Buys a borrowed book by Alipay, as MyOrderBuyActivity asks (a PUT), and confirms it. */
    private void buyByAlipay(String order) throws Exception {
        FormBody form = new FormBody.Builder().add("api_token", token).add("pay_channel", "2").build();
        // The response is closed unread; confirmLatest then confirms the payment for this token.
        new OkHttpClient().newCall(new Request.Builder().url(url("/my/order_detail/" + order + "/buy")).put(form).build())
                .execute().close();
        confirmLatest(token);
    }

    /** The view of the book list's tab of that fragment class, once created. */
    private static View tab(MyBookListActivity books, Class<? extends Fragment> kind) {
        return fragment(books, kind).getView();
    }

    /** The book list's tab fragment of that class, once its view is created. */
    private static Fragment fragment(MyBookListActivity books, Class<? extends Fragment> kind) {
        // A one-element array lets the lambda store the match, since a captured local must be
        // effectively final.
        Fragment[] tab = new Fragment[1];
        until(() -> {
            for (Fragment f : books.getSupportFragmentManager().getFragments()) {
                // A fragment only counts once its view exists; if several match, the last one in
                // the manager's list is kept.
                if (kind.isInstance(f) && f.getView() != null) {
                    tab[0] = f;
                }
            }
            return tab[0] != null;
        });
        return tab[0];
    }
}
