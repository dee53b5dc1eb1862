package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.HomeSearchActivity;
import com.pelrotix.sharebook.home.HomeSearchLocActivity;
import com.pelrotix.sharebook.home.WishActivity;
import com.pelrotix.sharebook.home.book.BookItemDetailActivity;
import com.pelrotix.sharebook.home.book.BookListActivity;
import com.pelrotix.sharebook.util.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

/** A cabinet's books, a book's detail, search, the wish form's cabinet picker, hot wishes. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest extends AppTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A tapped cabinet lists its floors, the first floor's books with the copy badge, the next floor on load-more, another floor on tap; a one-floor cabinet ends on its floor. */
    @Test
    public void cabinetListsFloorsAndBooks() {
        MyApplication.setLatitude(39.9087);
        MyApplication.setLongitude(116.3975);
        HomeActivity home = open(HomeActivity.class, null);
        RecyclerView cabinets = home.findViewById(R.id.list_temp0);
        until(() -> data(cabinets).size() == 3);
        row(cabinets, 0).performClick();
        Intent intent = started(home);
        assertEquals("C1001", intent.getStringExtra("locale_id"));

        BookListActivity books = open(BookListActivity.class, intent);
        RecyclerView floors = books.findViewById(R.id.list_temp1), grid = books.findViewById(R.id.list_temp0);
        until(() -> grid.getAdapter() != null && data(grid).size() == 4);
        assertEquals("1号柜书籍列表", text(books, R.id.head_textview_public));
        assertEquals("第一层", text(row(floors, 0), R.id.text_temp0));
        assertEquals("第二层", text(row(floors, 1), R.id.text_temp0));
        // Floor 1 first (红楼梦 has two copies there), then floor 2 appended by load-more.
        assertEquals("[红楼梦, 西游记, 呐喊, 朝花夕拾]", names(grid).toString());
        assertEquals("2", text(row(grid, 1), R.id.text_temp0));
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.rel_temp0).getVisibility());
        assertEquals(View.GONE, row(grid, 2).findViewById(R.id.rel_temp0).getVisibility());
        assertEquals("没有更多数据", ((TextView) row(grid, 5)).getText().toString());

        row(floors, 1).performClick();
        until(() -> data(grid).size() == 2);
        assertEquals("[呐喊, 朝花夕拾]", names(grid).toString());
        assertEquals("第二层", text(row(grid, 0), R.id.text_temp0));

        BookListActivity one = open(BookListActivity.class, new Intent(app(), BookListActivity.class).putExtra("locale_id", "C1002"));
        RecyclerView oneGrid = one.findViewById(R.id.list_temp0);
        until(() -> oneGrid.getAdapter() != null && data(oneGrid).size() == 3);
        assertEquals("[三国演义, 水浒传, 呐喊]", names(oneGrid).toString());
        assertEquals("没有更多数据", ((TextView) row(oneGrid, 4)).getText().toString());
        TextView floor = row(one.findViewById(R.id.list_temp1), 0).findViewById(R.id.text_temp0);
        assertEquals(one.getResources().getColor(R.color.txt_green_color), floor.getCurrentTextColor());
    }

    /** Home: load-more keeps the rows shown (here page 2 has none), and coming back reloads page 1 alone. */
    @Test
    public void homeLoadMoreKeepsRowsAndReturnReloadsPageOne() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(controller);
        RecyclerView cabinets = controller.get().findViewById(R.id.list_temp0);
        until(() -> data(cabinets).size() == 3);
        answered(() -> controller.get().onLoadMoreRequested()); // as the adapter asks at the list's end
        assertEquals(3, data(cabinets).size());
        answered(() -> controller.pause().stop().restart());
        assertEquals(3, data(cabinets).size());
    }

    /** A book's detail shows its name; the favourite toggle (signed out: to phone sign-in) adds it to the user's favourites and a second tap removes it. */
    @Test
    public void favouriteToggleAddsThenRemoves() throws Exception {
        BookListActivity books = open(BookListActivity.class, new Intent(app(), BookListActivity.class)
                .putExtra("locale_id", "C1001").putExtra("locale_name", "1号柜"));
        RecyclerView grid = books.findViewById(R.id.list_temp0);
        until(() -> grid.getAdapter() != null && !data(grid).isEmpty());
        row(grid, 1).performClick();

        BookItemDetailActivity detail = open(BookItemDetailActivity.class, started(books));
        assertEquals("红楼梦", text(detail, R.id.txt_temp0));
        Button toggle = detail.findViewById(R.id.btn_temp0);
        toggle.performClick();
        opens(detail, TelCheckActivity.class);
        String token = signIn("13800000005");
        toggle.performClick();
        assertEquals("操作成功", toast());
        JSONObject favourites = get("/my/favorites/", "api_token", token, "page", "1").getJSONObject("data");
        assertEquals("B1001", favourites.getJSONArray("favorites").getJSONObject(0).getString("hash_id"));

        toggle.performClick();
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(404, get("/my/favorites/", "api_token", token, "page", "1").getInt("status_code"));
    }

    /** A keyword finds books across cabinets, highlighted and paged; a new search empties the rows at once; a result's place fills the wish form; no match gives 1007's message; the wish form sends that book's wish and closes. */
    @Test
    public void searchFindsPagesAndSendsWish() throws Exception {
        String token = signIn("13800000006");
        HomeSearchActivity search = open(HomeSearchActivity.class, null);
        assertEquals("未搜索到相关书籍", toast()); // it searches the empty field on open
        EditText keyword = search.findViewById(R.id.et_temp0);
        RecyclerView list = search.findViewById(R.id.list_temp0);
        keyword.setText("鲁迅");
        enter(keyword);
        until(() -> data(list).size() == 10);
        assertEquals("地点：阳光社区1号柜、青年大学2号柜", text(row(list, 0), R.id.btn_temp0));
        Spanned author = (Spanned) ((TextView) row(list, 0).findViewById(R.id.txt_temp1)).getText();
        ForegroundColorSpan span = author.getSpans(0, author.length(), ForegroundColorSpan.class)[0];
        assertEquals("鲁迅", author.subSequence(author.getSpanStart(span), author.getSpanEnd(span)).toString());
        list.scrollToPosition(10); // the load-more row asks for page 2
        until(() -> data(list).size() == 11);
        row(list, 0).findViewById(R.id.btn_temp0).performClick();
        assertEquals(text(row(list, 0), R.id.txt_temp0), text(search, R.id.edit_temp0));
        assertEquals("鲁迅", text(search, R.id.edit_temp1));

        View shown = row(list, 0);
        keyword.setText("百年孤独");
        synchronized (server) { // a slow answer: a row still shown is tapped before it lands
            enter(keyword);
            shadowOf(Looper.getMainLooper()).idle();
            shown.performClick();
        }
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("未搜索到相关书籍", ShadowToast.getTextOfLatestToast());
        assertTrue(data(list).isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_image).getVisibility());

        pickCabinet(search, "公园");
        Button submit = search.findViewById(R.id.btn_temp1);
        assertTrue(submit.isShown() && submit.isEnabled());
        submit.performClick();
        until(search::isFinishing);
        assertEquals("加入书愿单成功", ShadowToast.getTextOfLatestToast());
        JSONObject wish = get("/wishes", "api_token", token).getJSONObject("data").getJSONArray("wishes").getJSONObject(0);
        assertEquals("呐喊 鲁迅 100005 3号柜", wish.getString("book_name") + " " + wish.getString("book_author") + " " + wish.getInt("isbn_id") + " " + wish.getString("cabinet_no"));
    }

    /** The wish form's address (signed out: to phone sign-in) opens the picker; a keyword lists the cabinets matching it, once each when typed fast, and a tap fills the address. */
    @Test
    public void pickerListsCabinetsAndFillsAddress() throws Exception {
        HomeSearchActivity search = open(HomeSearchActivity.class, null);
        Button address = search.findViewById(R.id.edit_temp2);
        address.performClick();
        opens(search, TelCheckActivity.class);
        signIn("13800000007");
        address.performClick();
        HomeSearchLocActivity picker = open(HomeSearchLocActivity.class, started(search));
        RecyclerView list = picker.findViewById(R.id.list_temp0);
        ((EditText) picker.findViewById(R.id.et_temp0)).setText("号柜");
        until(() -> data(list).size() == 3);
        ((EditText) picker.findViewById(R.id.et_temp0)).setText("公");
        ((EditText) picker.findViewById(R.id.et_temp0)).setText("公园");
        shadowOf(Looper.getMainLooper()).idle(); // both requests are sent before either answer lands
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals(1, data(list).size());
        List<Integer> shown = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(data(list).size());
            }
        });
        synchronized (server) { // a slow server: a keyword still unanswered when the next is typed
            ((EditText) picker.findViewById(R.id.et_temp0)).setText("号柜");
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) picker.findViewById(R.id.et_temp0)).setText("公园");
            shadowOf(Looper.getMainLooper()).idle();
        }
        until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals("[1]", shown.toString()); // the older keyword's three rows never show
        assertEquals("滨江公园3号柜 滨江大道100号公园东门", text(row(list, 0), R.id.txt_temp0));
        row(list, 0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("滨江公园3号柜 滨江大道100号公园东门", address.getText().toString());
    }

    /** The hot wishes with their counts and the mark of their state; wishing signed out leads to phone sign-in, signed in it raises the count. */
    @Test
    public void wishRaisesHotCount() throws Exception {
        WishActivity wishes = open(WishActivity.class, null);
        RecyclerView list = wishes.findViewById(R.id.list_temp0);
        until(() -> data(list).size() == 2);
        assertEquals("茶馆 2人许愿", text(row(list, 0), R.id.txt_temp0) + " " + text(row(list, 0), R.id.txt_temp2));
        assertEquals("子夜 1人许愿", text(row(list, 1), R.id.txt_temp0) + " " + text(row(list, 1), R.id.txt_temp2));
        assertEquals(R.mipmap.icon_book_unwished, wishIcon(row(list, 1)));
        row(list, 1).findViewById(R.id.wish_image).performClick();
        opens(wishes, TelCheckActivity.class);

        String token = signIn("13800000008");
        row(list, 1).findViewById(R.id.wish_image).performClick();
        until(() -> "2人许愿".equals(text(row(list, 1), R.id.txt_temp2)));
        assertEquals("已加入", text(row(list, 1), R.id.wish_txt));
        assertEquals(R.mipmap.icon_book_wished, wishIcon(row(list, 1)));
        JSONObject hot = get("/wishes/hot", "api_token", token, "page", "1").getJSONObject("data").getJSONArray("books").getJSONObject(1);
        assertEquals("子夜 2 true", hot.getString("name") + " " + hot.getInt("wish_count") + " " + hot.getBoolean("is_wish"));
    }

    /** The icon a hot wish row shows beside its label. */
    private static int wishIcon(View row) {
        return shadowOf(row.findViewById(R.id.wish_image).getBackground()).getCreatedFromResId();
    }

    /** As a user picks a cabinet for the wish form: the address button, a keyword, the first row. */
    private void pickCabinet(HomeSearchActivity search, String keyword) {
        search.findViewById(R.id.edit_temp2).performClick();
        HomeSearchLocActivity picker = open(HomeSearchLocActivity.class, started(search));
        RecyclerView list = picker.findViewById(R.id.list_temp0);
        ((EditText) picker.findViewById(R.id.et_temp0)).setText(keyword);
        until(() -> !data(list).isEmpty());
        row(list, 0).performClick();
    }

    /** Runs an action that sends a request, and waits until its answer has been handled (its dialog shown and closed). */
    private static void answered(Runnable action) {
        int shown = ShadowDialog.getShownDialogs().size();
        action.run();
        until(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Starts a screen to resumed; @After takes it down again, so its EventBus subscription ends with the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private static void enter(EditText field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
