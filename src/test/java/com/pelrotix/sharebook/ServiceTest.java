/*
 * Checks that the service page screen loads the web page matching its title extra, and that the
 * test server serves that page, and that each item in home's service popup routes correctly.
 * Titles map to paths under one base URL, and some titles share a page. The popup test runs the
 * same taps signed out and then signed in on the same home, so the routing is decided at click
 * time.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.CommitActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.ReportsActivity;
import com.pelrotix.sharebook.home.ServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The service pages, and home's service popup. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTest {

    /** Each title the code names loads its page, which the server serves. */
    @Test
    public void eachTitleLoadsItsPage() throws Exception {
        // Each row holds the title, the expected path and the heading the served HTML must
        // contain; the eight titles share six paths, because user-agreement and recharge-agreement
        // each serve two titles.
        String[][] pages = {{"使用指南", "user-guide", "用户指南"}, {"关于我们", "about-us", "关于我们"},
                {"用户协议", "user-agreement", "用户协议"}, {"借书服务条款", "user-agreement", "用户协议"},
                {"充值协议", "recharge-agreement", "充值协议"}, {"付款协议", "recharge-agreement", "充值协议"},
                {"押金说明", "deposit-description", "押金说明"}, {"信用分规则说明", "credit-rules", "信用规则"}};
        for (String[] page : pages) {
            ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class,
                    new Intent(app(), ServiceActivity.class).putExtra("title", page[0])).setup().get();
            assertEquals(page[0], text(service, R.id.head_textview_public));
            // The URL is read from the WebView shadow, so no request leaves the test.
            String url = shadowOf((WebView) service.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("http://www.library-app.example/page/" + page[1], url);
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + Uri.parse(url).getPath()).build();
            // Try-with-resources closes the response and its body after each page.
            try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
                assertEquals(200, response.code());
                assertTrue(response.body().string().contains("<h1>" + page[2] + "</h1>"));
            }
        }
    }

    /** The popup's book and cabinet reports and feedback lead to phone sign-in when signed out, else to their screens; the hotline dials. */
    @Test
    public void servicePopupRoutes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // When signed out, the book report, cabinet report and feedback items all lead to phone
        // sign-in.
        for (int item : new int[]{R.id.lin_temp0, R.id.lin_temp1, R.id.lin_temp2}) {
            tap(home, item);
            opens(home, TelCheckActivity.class);
        }
        tap(home, R.id.lin_temp3);
        Intent dial = started(home);
        // Joining the action and the data lets one assertion check both.
        assertEquals(Intent.ACTION_DIAL + " tel:400000000", dial.getAction() + " " + dial.getData());

        // The same home instance is reused after sign-in, which shows the popup checks sign-in
        // when an item is clicked.
        signIn("13800000010");
        tap(home, R.id.lin_temp0);
        Intent book = started(home);
        // Subjects 1 and 2 are the book and cabinet subjects that ReportsActivity takes.
        assertEquals(ReportsActivity.class.getName() + " 1", className(book) + " " + book.getStringExtra("subject"));
        tap(home, R.id.lin_temp1);
        Intent cabinet = started(home);
        assertEquals(ReportsActivity.class.getName() + " 2", className(cabinet) + " " + cabinet.getStringExtra("subject"));
        tap(home, R.id.lin_temp2);
        opens(home, CommitActivity.class);
    }

    /** Opens the popup with home's service button and taps one of its items; the popup closes. */
    private static void tap(HomeActivity home, int item) {
        home.findViewById(R.id.imgBtn_temp2).performClick();
        // The latest popup recorded by the application shadow is the one the service button just
        // opened.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }
}
