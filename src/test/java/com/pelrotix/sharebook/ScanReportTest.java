/*
 * Drives the app's scan, report and feedback flows through Robolectric against the test server the
 * base class keeps in `server`, checking for each action the latest toast and the next activity
 * started. Each test signs in a user and, where it needs one, pays the deposit through base-class
 * calls before it builds screens and clicks their views. The helpers chain together: scan checks
 * that a screen started the scanner, builds it from that intent and feeds it a decoded text, and
 * assertScanResult reads the outcome from the finished scanner. report builds on scan to fill in
 * and send one report, and each report the server accepts adds one entry to server.reports().
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelrotix.sharebook.deposit.CashPledgeActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.CommitActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.HomeScanActivity;
import com.pelrotix.sharebook.home.ReportsActivity;
import com.pelrotix.sharebook.home.ScanTipActivity;
import com.pelrotix.sharebook.member.MemberRegActivity;
import com.pelrotix.sharebook.my.mywallet.CheckOutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each test signs in with its own mobile number, so no two tests in this class share a user.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanReportTest extends AppTest {

    /** Home, once its /cabinets answer (which stores the deposit state) has landed. */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list_temp0);
        // Waiting on the list keeps the scan button from being tried before the deposit state is
        // stored, which would make the gate it applies depend on timing.
        until(() -> !data(list).isEmpty());
        return home;
    }

    /** Opens the scanner a screen started and hands it a scanned text, as the camera's decoder would. */
    private HomeScanActivity scan(Intent scanner, String text) {
        // A wrong route fails here, before a scanner is built from an intent that targets some
        // other screen.
        assertEquals(HomeScanActivity.class.getName(), className(scanner));
        HomeScanActivity screen = Robolectric.buildActivity(HomeScanActivity.class, scanner).setup().get();
        // Clears toasts left by the screen that started the scanner, so the toast read afterwards
        // is the scan's own.
        ShadowToast.reset();
        // Calls the decoder callback directly, so no camera frame is needed.
        screen.onScanQRCodeSuccess(text);
        // The scanner finishes only once the server has answered, so after this wait both the
        // toast and the next started activity are in place.
        until(screen::isFinishing);
        return screen;
    }

    /** The toast a finished scan gave, and the screen it went to. */
    private void assertScanResult(HomeScanActivity scanner, String toast, Class<?> next) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(next.getName(), className(shadowOf(scanner).getNextStartedActivity()));
    }

    /** Home's scan button passes the sign-in, deposit and camera gates; the scanned cabinet's door opens. */
    @Test
    public void homeScanOpensCabinetBehindSignInDepositAndCamera() throws Exception {
        // No one is signed in yet, so the first gate the button hits is phone sign-in.
        HomeActivity home = home();
        home.findViewById(R.id.btn_temp0).performClick();
        opens(home, TelCheckActivity.class);

        // User 13800000004 has no deposit yet, so the next click stops at the deposit screen.
        String token = signIn("13800000004");
        // A new home fetches /cabinets again under the new sign-in; the old instance would keep
        // the old deposit state.
        home = home();
        home.findViewById(R.id.btn_temp0).performClick();
        opens(home, CashPledgeActivity.class);

        payDeposit(token);
        home = home();
        home.findViewById(R.id.btn_temp0).performClick();
        // The camera permission has not been granted yet, so the button asks for it instead of
        // starting the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(home).getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made on the application shadow, so the second click passes the permission
        // check.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.btn_temp0).performClick();
        // The scanned text can be a full URL, as here, or the bare code Q1001, as in the next
        // test.
        assertScanResult(scan(started(home), "https://cabinet.example/qr/Q1001"), "扫码成功,请到柜子界面继续操作。", HomeActivity.class);
        server.takeBook("C1001", "K0001"); // the cabinet reports a book taken: only at a door open for this user

        // Q9002 gets an error toast, yet the scan still returns to home rather than stopping on
        // the scanner.
        home.findViewById(R.id.btn_temp0).performClick();
        assertScanResult(scan(started(home), "https://cabinet.example/qr/Q9002"), "柜子不存在", HomeActivity.class);
    }

    /** A scan with borrowing fees owed goes to the checkout. */
    @Test
    public void scanWithFeesOwedGoesToCheckout() throws Exception {
        String token = signIn("13800000005");
        payDeposit(token);
        // The intent is built by hand, so this test skips home's gates, which the previous test
        // already covered.
        Intent scanner = new Intent(app(), HomeScanActivity.class).putExtra("scanFlag", "home");
        scan(scanner, "Q1001");
        // Taking a book and then returning it at the same cabinet leaves a borrowing fee owed once
        // the door closes.
        server.takeBook("C1001", "K0004");
        server.returnBook("C1001", "K0004");
        server.closeDoor("C1001");
        // The same intent starts a second scanner; with the fee still owed, the route goes to
        // checkout instead of the cabinet.
        assertScanResult(scan(scanner, "Q1001"), "您还有借书款未付,请及时前往支付", CheckOutActivity.class);
    }

    /** The scan tip leads to registration, or through the camera permission to the scanner (2007: deposit). */
    @Test
    public void scanTipRegistersOrScansAfterCameraPermission() throws Exception {
        signIn("13800000006");
        ScanTipActivity tip = Robolectric.buildActivity(ScanTipActivity.class).setup().get();
        // Signed in without a deposit, btn_temp0 goes to member registration.
        tip.findViewById(R.id.btn_temp0).performClick();
        opens(tip, MemberRegActivity.class);

        tip.findViewById(R.id.btn_temp1).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(tip).getAction());
        // Grants exactly the permissions that were requested, then delivers the result by hand
        // with the same request code, because Robolectric never calls onRequestPermissionsResult
        // on its own.
        String[] asked = shadowOf(tip).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        tip.onRequestPermissionsResult(shadowOf(tip).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The user still has no deposit, so a valid cabinet code sends them to the deposit screen.
        assertScanResult(scan(started(tip), "Q1001"), "用户未交押金", CashPledgeActivity.class);
    }

    /** Fills a report of a scanned item (subject 1 book, 2 cabinet) with two types and one photo; the screen, sent and answered. */
    private ReportsActivity report(String subject, String qr, boolean camera, String answer) throws Exception {
        ActivityController<ReportsActivity> controller = Robolectric.buildActivity(ReportsActivity.class,
                new Intent(app(), ReportsActivity.class).putExtra("subject", subject)).setup();
        ReportsActivity screen = controller.get();
        RecyclerView types = screen.findViewById(R.id.list_temp0);
        // The four report types come from the server; until they arrive, the rows clicked below do
        // not exist.
        until(() -> types.getChildCount() == 4);

        screen.findViewById(R.id.btn_temp0).performClick();
        Intent scanner = started(screen);
        assertEquals("baoxiu", scanner.getStringExtra("scanFlag"));
        // Stopping the screen and later restarting it mimics leaving for the real scanner and
        // coming back, so the screen handles its return as it would after a real scan.
        controller.pause().stop();
        scan(scanner, qr);
        controller.restart().resume();
        // Checks rows 0 and 2; the server stores them as types 1 and 3 for a book and 5 and 7 for
        // a cabinet.
        types.getChildAt(0).findViewById(R.id.checkbox).performClick();
        types.getChildAt(2).findViewById(R.id.checkbox).performClick();

        screen.findViewById(R.id.img_temp0).performClick();
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The photo popup's take or pick button decides which of the two result paths below is
        // used.
        menu.findViewById(camera ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Taking a photo writes to the EXTRA_OUTPUT path the app supplies; picking a photo uses a
        // file the test makes in the cache and returns as the result's data URI.
        File photo = camera ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(app().getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 64 by 48 JPEG at quality 80 gives the screen a real image it can decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // A camera result carries no data, because the image is already at EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.list_temp1)).getAdapter().getItemCount());

        ((EditText) screen.findViewById(R.id.edit_temp0)).setText("请尽快处理");
        // Takes the count before sending, so the wait below catches the answer's toast and not an
        // earlier one.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btn_temp1).performClick();
        until(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
        // Only a successful report closes the screen; a refused one leaves it open.
        assertEquals(answer.equals("报修成功。"), screen.isFinishing());
        return screen;
    }

    /** Book and cabinet reports: types from the server, the scanned item shown, a photo, stored by the server; an unknown code's report is refused. */
    @Test
    public void reportsShowScannedItemAndAreStoredWithPhotos() throws Exception {
        signIn("13800000007");
        // Granted in advance so that the take-photo path is not interrupted by a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The book report picks its photo and the cabinet report takes one, so together they cover
        // both photo paths.
        ReportsActivity book = report("1", "https://book.example/copy/K0002", false, "报修成功。");
        assertEquals(Arrays.asList("书本报修", "红楼梦", "曹雪芹"),
                Arrays.asList(text(book, R.id.head_textview_public), text(book, R.id.txt_temp0), text(book, R.id.txt_temp1)));
        ReportsActivity cabinet = report("2", "https://cabinet.example/qr/Q2001", true, "报修成功。");
        assertEquals(Arrays.asList("书柜报修", "青年大学2号柜", "学院路6号图书馆大厅"),
                Arrays.asList(text(cabinet, R.id.head_textview_public), text(cabinet, R.id.txt_temp0), text(cabinet, R.id.txt_temp1)));

        List<Map<String, Object>> reports = server.reports();
        assertEquals(2, reports.size());
        // The subject is stored exactly as scanned, full URL included.
        assertEquals("https://book.example/copy/K0002", reports.get(0).get("subject_id"));
        assertEquals(Arrays.asList("1", "3"), reports.get(0).get("report_type"));
        assertEquals(Arrays.asList("5", "7"), reports.get(1).get("report_type"));
        assertEquals("请尽快处理", reports.get(1).get("description"));
        assertEquals(1, ((List<?>) reports.get(1).get("images")).size());
        // A code the server does not recognise is refused, and the unchanged count of 2 shows that
        // nothing was stored for it.
        report("2", "https://cabinet.example/qr/NOPE42", false, "无法识别的书柜二维码");
        assertEquals(2, server.reports().size());
    }

    /** Feedback is sent and stored; an empty text can't be sent. */
    @Test
    public void feedbackIsStoredAndEmptyTextCannotBeSent() throws Exception {
        signIn("13800000008");
        CommitActivity screen = Robolectric.buildActivity(CommitActivity.class).setup().get();
        View send = screen.findViewById(R.id.btn_temp1);
        EditText text = screen.findViewById(R.id.edit_temp0);
        // Send stays disabled while the text is empty, and clearing the text disables it again.
        assertFalse(send.isEnabled());
        text.setText("柜门有点紧");
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
        text.setText("柜门有点紧");
        send.performClick();
        assertEquals("吐槽成功。", toast());
        assertTrue(screen.isFinishing());
        assertEquals("柜门有点紧", server.feedbacks().get(0).get("content"));
    }
}
