/*
 * Robolectric tests for the favourites, credit log, invite and activities lists, each run as a
 * freshly signed-in user against the test server. Data is put on the server first, through a book
 * screen, direct requests, or cabinet takes and returns. setPerPage is lowered so that a few rows
 * span several pages. Rows are touched with built motion events to tell a tap from a long press,
 * and refreshes run while the server is held so the list can be checked empty before the answer
 * arrives. Sharing goes through ShareAction's test hooks, whose error setting is static and so is
 * cleared after each test.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.pelrotix.sharebook.activities.ActivitiesActivity;
import com.pelrotix.sharebook.activities.ActivitiesDetailActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.home.book.BookItemDetailActivity;
import com.pelrotix.sharebook.my.collection.CollectionBookActivity;
import com.pelrotix.sharebook.my.credits.MyCreditsActivity;
import com.pelrotix.sharebook.my.invite.InviteActivity;
import com.pelrotix.sharebook.servicemodel.CreditsModel;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs each test under Robolectric, so list views, dialogs, toasts and the WebView work on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends AppTest {

    @After
    public void shareSucceedsAgain() {
        // The share error is held statically and would outlive the test that set it; clearing it
        // lets the other tests share successfully.
        ShareAction.setErrorForTests(null);
    }

    /** A finger on a row for holdMs (a tap, or a long press when held past the long-press timeout). */
    private static void touch(RecyclerView list, int position, long holdMs) {
        View row = row(list, position);
        // A row's left and top are relative to the list, so its centre is already in the list's
        // coordinates for the dispatched events.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by holdMs lets the list's long-press callback fire only when
        // holdMs passes the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the up event runs the click that the up event posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The favourites added on the book screen, in pages; a row opens the book; long press and 确定 removes it and the list reloads. */
    @Test
    public void favouritesListedOpenedAndRemoved() throws Exception {
        signIn("13800000023");
        for (String id : new String[]{"B1001", "B1002", "B1003"}) {
            Intent book = new Intent(app(), BookItemDetailActivity.class).putExtra("bookId", id).putExtra("bookName", id);
            // Each book screen's btn_temp0 adds a favourite; the toast is reset so the next check
            // sees only the next toast.
            Robolectric.buildActivity(BookItemDetailActivity.class, book).setup().get().findViewById(R.id.btn_temp0).performClick();
            assertEquals("操作成功", toast());
            ShadowToast.reset();
        }
        // Two rows per page, so the three favourites need a second page.
        server.setPerPage(2);
        CollectionBookActivity favourites = Robolectric.buildActivity(CollectionBookActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.list_temp0);
        until(() -> data(list).size() == 3); // page 2 follows page 1
        assertEquals(Arrays.asList("三国演义", "西游记", "红楼梦"), names(list));
        assertEquals("作者：罗贯中", text(row(list, 0), R.id.txt_temp1));

        // 50 ms is well under the long-press timeout, so this counts as a tap; row 0 is B1003, the
        // last one added.
        touch(list, 0, 50);
        Intent opened = started(favourites);
        assertEquals(BookItemDetailActivity.class.getName(), className(opened));
        assertEquals("B1003", opened.getStringExtra("bookId"));
        assertEquals("三国演义", opened.getStringExtra("bookName"));

        // Held 100 ms past the timeout, this counts as a long press, which asks for confirmation
        // before removing the row.
        touch(list, 0, ViewConfiguration.getLongPressTimeout() + 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> names(list).equals(Arrays.asList("西游记", "红楼梦")));
    }

    /** No favourites: the server's 404 for page 1 shows the empty image. */
    @Test
    public void noFavouritesShowTheEmptyImage() throws Exception {
        // A number that has no favourites on the server.
        signIn("13800000123");
        CollectionBookActivity favourites = Robolectric.buildActivity(CollectionBookActivity.class).setup().get();
        until(() -> favourites.findViewById(R.id.no_image).getVisibility() == View.VISIBLE);
        assertEquals(0, data(favourites.findViewById(R.id.list_temp0)).size());
    }

    /** Pulled to refresh at the end of a long list, before the server answers: the list empties at once, so scrolling back up finds no stale row. */
    @Test
    public void favouritesRefreshEmptiesTheListBeforeTheAnswer() throws Exception {
        String token = signIn("13800000223");
        for (int i = 1; i <= 8; i++) {
            // Eight favourites, B1001 to B1008, are added directly with PUT requests.
            Request put = new Request.Builder().url(url("/my/favorites/B100" + i)).put(new FormBody.Builder().add("api_token", token).build()).build();
            new OkHttpClient().newCall(put).execute().close();
        }
        CollectionBookActivity favourites = Robolectric.buildActivity(CollectionBookActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.list_temp0);
        until(() -> data(list).size() == 8);
        // Reaching row 7 leaves the list at its end before the refresh.
        row(list, 7);
        synchronized (server) { // holds the reload's answer back
            favourites.onRefresh();
            // Two seconds of looper time run the refresh while its answer is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            list.scrollBy(0, -2000);
            assertEquals(0, list.getChildCount());
        }
        // Once released, the reload refills all eight rows.
        until(() -> data(list).size() == 8);
    }

    /** The credit log, newest first, in pages; the rules link opens the credit rules page. */
    @Test
    public void creditLogPagedAndRulesLinked() throws Exception {
        String token = signIn("13800000024");
        payDeposit(token);
        post("/qrcodes/Q1001", "api_token", token, "latitude", "39.9", "longitude", "116.4");
        server.takeBook("C1001", "K0001");
        server.returnBook("C1001", "K0001"); // one more credit point
        // One row per page, so the two entries come from two pages.
        server.setPerPage(1);
        MyCreditsActivity credits = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        RecyclerView list = credits.findViewById(R.id.list_temp0);
        until(() -> data(list).size() == 2);
        CreditsModel latest = (CreditsModel) data(list).get(0), first = (CreditsModel) data(list).get(1);
        // The newest entry comes first: +1 for the return, then the +100 registration reward.
        assertEquals("归还图书 +1", latest.getName() + " " + latest.getPoint());
        assertEquals("注册奖励 +100", first.getName() + " " + first.getPoint());
        assertEquals("+1", text(row(list, 0), R.id.txt_temp2));

        credits.findViewById(R.id.head_btn_showRight_public).performClick();
        Intent rules = started(credits);
        assertEquals(ServiceActivity.class.getName(), className(rules));
        assertEquals("信用分规则说明", rules.getStringExtra("title"));
    }

    /** A refresh empties the shown log at once, so scrolling before page 1 is back again doesn't crash the list. */
    @Test
    public void creditLogRefreshedWhileScrolled() throws Exception {
        String token = signIn("13800000124");
        payDeposit(token);
        post("/qrcodes/Q1001", "api_token", token, "latitude", "39.9", "longitude", "116.4");
        // Twelve take-and-return rounds plus the registration reward make 13 entries, all on one
        // 20-row page.
        for (int i = 0; i < 12; i++) {
            server.takeBook("C1001", "K0001");
            server.returnBook("C1001", "K0001");
        }
        server.setPerPage(20);
        MyCreditsActivity credits = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        RecyclerView list = credits.findViewById(R.id.list_temp0);
        until(() -> data(list).size() == 13);
        synchronized (server) {
            credits.onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Scrolling down while the list is empty and its answer is held must not crash; the
            // test then waits for all 13 rows again.
            list.scrollBy(0, 2000);
        }
        until(() -> data(list).size() == 13);
    }

    /** The reward and counts shown; each of the four buttons shares the invite link to its platform, and the listener reports a failed share. */
    @Test
    public void inviteSharesToFourPlatforms() throws Exception {
        signIn("13800000025");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        until(() -> text(invite, R.id.txt_temp2).equals("每邀请一位好友得5元"));
        assertEquals("0.00元", text(invite, R.id.txt_temp0));
        assertEquals("0位", text(invite, R.id.txt_temp1));

        // Buttons and platform names line up by index.
        int[] buttons = {R.id.rimg_temp0, R.id.rimg_temp1, R.id.rimg_temp2, R.id.rimg_temp3};
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE"};
        for (int i = 0; i < buttons.length; i++) {
            invite.findViewById(buttons[i]).performClick();
            // The shared text must hold the platform, the invite link on the test server's port
            // with a numeric code, and the caption.
            assertTrue(ShareAction.lastShareForTests(), ShareAction.lastShareForTests().matches(platforms[i]
                    + " http://127\\.0\\.0\\.1:" + server.port() + "/page/invite\\?code=\\d+ 一起来共享书柜借书"));
            assertNull(ShadowToast.getTextOfLatestToast()); // shared: nothing to report
        }
        // With a share error set, the first two buttons report that WeChat is not installed and
        // the last two report QQ.
        ShareAction.setErrorForTests(new IllegalStateException("not installed"));
        for (int i = 0; i < buttons.length; i++) {
            invite.findViewById(buttons[i]).performClick();
            assertEquals(i < 2 ? "您还未安装微信客户端，无法分享" : "您还未安装QQ客户端，无法分享", toast());
            ShadowToast.reset();
        }
    }

    /** The activities in pages; a row opens ActivitiesDetailActivity, which loads that row's link. */
    @Test
    public void activitiesPagedAndRowOpensItsLink() throws Exception {
        signIn("13800000027");
        // One row per page, so the two activities come from two pages.
        server.setPerPage(1);
        ActivitiesActivity activities = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        RecyclerView list = activities.findViewById(R.id.list_temp0);
        until(() -> data(list).size() == 2);

        // The second row opens the detail with its link, which the WebView then loads.
        row(list, 1).performClick();
        Intent detail = started(activities);
        String link = "http://127.0.0.1:" + server.port() + "/page/invite";
        assertEquals(link, detail.getStringExtra("link"));
        ActivitiesDetailActivity page = Robolectric.buildActivity(ActivitiesDetailActivity.class, detail).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
