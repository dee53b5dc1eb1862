package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.pelrotix.sharebook.home.HomeSearchActivity;
import com.pelrotix.sharebook.my.messagecenter.MessageCenterActivity;
import com.pelrotix.sharebook.my.messagecenter.MessageCenterDetailActivity;
import com.pelrotix.sharebook.my.messagecenter.MyMessageFragment;
import com.pelrotix.sharebook.my.messagecenter.SystemMessageFragment;
import com.pelrotix.sharebook.my.wishes.MyWishesActivity;
import com.pelrotix.sharebook.my.wishes.MyWishesActivity_coyp;
import com.pelrotix.sharebook.my.wishes.MyWishesedFragment;
import com.pelrotix.sharebook.my.wishes.MyWishesingFragment;
import com.pelrotix.sharebook.servicemodel.MyWishesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MessagesWishesTest extends AppTest {

    /** The list of the host's tab fragment of that class. */
    private static RecyclerView tabList(FragmentActivity host, Class<? extends Fragment> tab) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.list_temp0);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The "my" and "system" tabs list their messages; a tap marks the message read on the server and on its row, and opens its text. */
    @Test
    public void messagesListedAndTapMarksReadAndOpensDetail() throws Exception {
        String token = signIn("13800000026");
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView mine = tabList(centre, MyMessageFragment.class), system = tabList(centre, SystemMessageFragment.class);
        until(() -> data(mine).size() == 1 && data(system).size() == 2);
        assertEquals("欢迎加入共享书柜", text(row(mine, 0), R.id.txt_temp0));
        assertEquals("新书柜上线", text(row(system, 0), R.id.txt_temp0));
        assertEquals("系统维护通知", text(row(system, 1), R.id.txt_temp0));

        Intent opened = null;
        for (RecyclerView list : new RecyclerView[]{mine, system}) {
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_temp0).getVisibility());
            row(list, 0).performClick();
            opened = started(centre);
            assertEquals(MessageCenterDetailActivity.class.getName(), className(opened));
            until(() -> row(list, 0).findViewById(R.id.img_temp0).getVisibility() == View.GONE);
        }
        assertEquals("S102", opened.getStringExtra("hashId"));
        until(() -> get("/my/center", "api_token", token).getJSONObject("data").getInt("new_message_count") == 1);

        MessageCenterDetailActivity detail = Robolectric.buildActivity(MessageCenterDetailActivity.class, opened).setup().get();
        until(() -> text(detail, R.id.txt_temp2).equals("滨江公园东门新增3号柜，欢迎借阅。"));
        assertEquals("新书柜上线", text(detail, R.id.txt_temp0));
    }

    /** A pull to refresh lets go of the rows it clears, so the list moved before the answer shows none, and the answer lists them again; leaving the screen during its delay ends it. */
    @Test
    public void refreshReleasesClearedRowsAndEndsWithTheScreen() throws Exception {
        signIn("13800000027");
        ActivityController<MessageCenterActivity> screen = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        MessageCenterActivity centre = screen.get();
        until(() -> data(tabList(centre, MyMessageFragment.class)).size() == 1 && data(tabList(centre, SystemMessageFragment.class)).size() == 2);
        for (Fragment tab : centre.getSupportFragmentManager().getFragments()) {
            RecyclerView list = tab.getView().findViewById(R.id.list_temp0);
            int rows = data(list).size();
            row(list, 0);
            int[] shown = {-1};
            ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
            new Handler(Looper.getMainLooper()).postDelayed(() -> { // right after the refresh has cleared and asked again
                list.scrollBy(0, 1);
                shown[0] = list.getChildCount();
            }, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            until(() -> shown[0] >= 0 && data(list).size() == rows);
            assertEquals(0, shown[0]);
        }
        ((SwipeRefreshLayout.OnRefreshListener) centre.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Pending and fulfilled wishes (made as the search and the hot wishes screens send them); long press and 确定 cancels one on the server; the right header button opens search. */
    @Test
    public void wishesListedCancelledAndSearchOpened() throws Exception {
        String token = signIn("13800000028");
        post("/wishes", "api_token", token, "name", "红楼梦", "author", "曹雪芹", "isbn_id", "100001"); // as the hot wishes screen sends it: stocked, so fulfilled
        post("/wishes", "api_token", token, "name", "围城", "author", "钱钟书", "isbn_id", "0",
                "cabinet_id", "C1001", "address", "阳光路18号社区服务中心门口"); // as the search screen sends it: free text, pending
        MyWishesActivity wishes = Robolectric.buildActivity(MyWishesActivity.class).setup().get();
        RecyclerView pending = tabList(wishes, MyWishesingFragment.class), fulfilled = tabList(wishes, MyWishesedFragment.class);
        until(() -> data(pending).size() == 1 && data(fulfilled).size() == 1);
        assertEquals("围城", text(row(pending, 0), R.id.txt_temp0));
        assertEquals("阳光路18号社区服务中心门口", text(row(pending, 0), R.id.txt_temp3));
        assertEquals("红楼梦", ((MyWishesModel) data(fulfilled).get(0)).getBook_name());

        row(pending, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("成功取消书愿", toast());
        assertEquals(0, data(pending).size());
        assertEquals(404, get("/wishes", "api_token", token, "type", "1").getInt("status_code"));

        wishes.findViewById(R.id.head_btn_showRight_public).performClick();
        opens(wishes, HomeSearchActivity.class);
    }

    /** A cancel the server refuses (the token ended by a sign-in on another phone) shows no success and keeps the wish in both tabs. */
    @Test
    public void refusedCancelKeepsTheWish() throws Exception {
        String token = signIn("13800000030");
        post("/wishes", "api_token", token, "isbn_id", "100001"); // stocked, so fulfilled
        post("/wishes", "api_token", token, "name", "围城", "author", "钱钟书", "isbn_id", "0");
        MyWishesActivity wishes = Robolectric.buildActivity(MyWishesActivity.class).setup().get();
        RecyclerView pending = tabList(wishes, MyWishesingFragment.class), fulfilled = tabList(wishes, MyWishesedFragment.class);
        until(() -> data(pending).size() == 1 && data(fulfilled).size() == 1);
        post("/sms", "mobile", "13800000030");
        post("/sms/verify", "mobile", "13800000030", "verifyCode", server.lastSmsCode("13800000030"));

        for (RecyclerView list : new RecyclerView[]{pending, fulfilled}) {
            row(list, 0).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            until(() -> ShadowDialog.getLatestDialog() != confirm && !ShadowDialog.getLatestDialog().isShowing());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(1, data(list).size());
        }
    }

    /** Pulled to refresh at the end of a long list, before the server answers: the lists empty at once, so scrolling back up finds no stale row. */
    @Test
    public void refreshEmptiesTheListBeforeTheAnswer() throws Exception {
        String token = signIn("13800000031");
        for (int i = 1; i <= 8; i++) {
            post("/wishes", "api_token", token, "name", "书" + i, "author", "作者", "isbn_id", "0");
            post("/wishes", "api_token", token, "isbn_id", "10000" + i); // stocked, so fulfilled
        }
        MyWishesActivity wishes = Robolectric.buildActivity(MyWishesActivity.class).setup().get();
        for (Fragment tab : wishes.getSupportFragmentManager().getFragments()) {
            if (tab instanceof SwipeRefreshLayout.OnRefreshListener) {
                RecyclerView list = tab.getView().findViewById(R.id.list_temp0);
                until(() -> data(list).size() == 8);
                row(list, 7);
                synchronized (server) { // holds the reload's answer back
                    ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    list.scrollBy(0, -2000);
                    assertEquals(0, list.getChildCount());
                }
                until(() -> data(list).size() == 8);
            }
        }
    }

    /** Twelve pending wishes come in two pages as the list is scrolled, each once; so on the older wishes screen, also when it starts again. */
    @Test
    public void pendingWishesPageInOnceEach() throws Exception {
        String token = signIn("13800000029");
        for (int i = 1; i <= 12; i++) {
            post("/wishes", "api_token", token, "name", "书" + i, "author", "作者", "isbn_id", "0");
        }
        MyWishesActivity wishes = Robolectric.buildActivity(MyWishesActivity.class).setup().get();
        RecyclerView pending = tabList(wishes, MyWishesingFragment.class);
        until(() -> {
            pending.scrollToPosition(data(pending).size());
            return data(pending).size() >= 12;
        });
        assertEachOnce(pending);

        ActivityController<MyWishesActivity_coyp> older = Robolectric.buildActivity(MyWishesActivity_coyp.class).setup();
        RecyclerView list = older.get().findViewById(R.id.list_temp0);
        until(() -> data(list).size() > 0);
        older.pause().stop().restart().resume(); // the older wishes screen starts again
        assertEachOnce(list);
    }

    /** Scrolls the list to its end until all twelve wishes are in, and finds each of them once. */
    private static void assertEachOnce(RecyclerView list) {
        until(() -> {
            list.scrollToPosition(data(list).size());
            return data(list).size() >= 12 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
        });
        Set<String> names = new HashSet<>();
        for (Object wish : data(list)) {
            names.add(((MyWishesModel) wish).getBook_name());
        }
        assertEquals(12, names.size());
        assertEquals(12, data(list).size());
    }
}
