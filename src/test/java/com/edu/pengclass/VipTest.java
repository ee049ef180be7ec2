/*
 * Follows VIP purchase, paying through Alipay and binding VIP from a scanned TV box code, checking
 * screens, toasts, dialogs and the stored "vipDay". PayTaskSwitch.setPaid sets whether Alipay
 * reports payment, and it is static, so every test resets it afterwards. The tests chain screens
 * through the started helper, which waits for a screen to start another and returns that Intent;
 * the Intent is then used to build the next activity. The show helper renders text as a QR code
 * and feeds it to the scan screen's camera manager, so the scan screen decodes it as it would a
 * camera frame. Server data is changed through server.addBox and the list seed returns.
 */
package com.edu.pengclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskSwitch;
import com.edu.pengclass.ui.BuyActivity;
import com.edu.pengclass.ui.MainActivity;
import com.edu.pengclass.ui.PayActivity;
import com.edu.pengclass.ui.SuccessActivity;
import com.edu.pengclass.ui.ZxingActivity;
import com.edu.pengclass.utils.DESedeCoder;
import com.edu.pengclass.utils.SharedData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.client.android.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Jobs 17 (buy VIP) and 18 (scan a TV box code to bind VIP), then the payment and QR rules. */
public class VipTest extends AppTestBase {

    @After
    public void unpaid() {
        // setPaid is static, so resetting it after each test keeps the paid state from leaking
        // into the tests that follow.
        PayTaskSwitch.setPaid(false);
    }

    @Test
    public void buyVipPaysAndOpensSuccess() throws Exception {
        loggedIn();
        // The purchase screen is reached through the Me tab's VIP button, as a user would, instead
        // of being built directly.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, fromMeTab(R.id.meVipInfoBtn, BuyActivity.class))
                .setup().get();
        // Prices come from the server, so this waits until the month price has been filled in.
        waitFor(() -> "¥30".equals(text(buy, R.id.openVipCardMonthTypePrice)));
        assertEquals("年卡（12个月）", text(buy, R.id.openVipCardYearType));
        PayActivity pay = openPay(buy, R.id.openVipCardMonthRl);
        // The order number is whatever follows the "订单号：" prefix.
        String orderNo = text(pay, R.id.pay_purcharseId).substring("订单号：".length());

        // From here on Alipay reports the payment as made.
        PayTaskSwitch.setPaid(true);
        pay.findViewById(R.id.payAliRl).performClick();
        // The server is told this order was paid, and the success screen is still expected
        // afterwards, so the app's confirmation must come after this notification.
        assertEquals("success", server.payNotify(orderNo)); // the provider's notification
        SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, started(pay, SuccessActivity.class))
                .setup().get();
        assertEquals("恭喜您，VIP开通成功！", text(done, R.id.paySuccessTxt));
        // The month card adds 30 VIP days.
        assertEquals(30, SharedData.readInt(RuntimeEnvironment.getApplication(), "vipDay"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidOrUnconfirmedPaymentNeverSucceeds() throws Exception {
        loggedIn();
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        PayActivity pay = openPay(buy, R.id.openVipCardSeasonRl);
        assertEquals("季卡（3个月）", text(pay, R.id.pay_name));

        // Alipay answers unpaid: the fail toast, no success screen, no VIP days
        pay.findViewById(R.id.payAliRl).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison is safe before any
        // toast appears.
        waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Alipay says paid but the server never got the notification: after the retries, the hint
        PayTaskSwitch.setPaid(true);
        pay.findViewById(R.id.payAliRl).performClick();
        // Up to 40 rounds. Each round settles, then advances the main looper one second of clock
        // so the app's delayed retries run. The loop stops as soon as a status hint shows.
        for (int i = 0; i < 40 && statusHint() == null; i++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The hint itself is the failure message, so a wrong hint is shown when the check fails.
        assertTrue(statusHint(), statusHint().startsWith("暂未查到支付结果"));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // Without the server's confirmation, no VIP days are stored.
        assertEquals(0, SharedData.readInt(RuntimeEnvironment.getApplication(), "vipDay"));
    }

    /** Each row pays for the card that filled it, in whatever order the server lists them; a row no card filled pays nothing. */
    @Test
    public void eachRowPaysForTheCardThatFilledIt() throws Exception {
        loggedIn();
        // Changes to this list show in what BuyActivity loads next, which is what the visibility
        // checks below rely on.
        List<Object> cards = seed("vipCards");
        cards.remove(1);              // no season card
        Collections.reverse(cards);   // the year card first, then the month card
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // The year price appearing means the reordered list has been loaded.
        waitFor(() -> "¥298".equals(text(buy, R.id.openVipCardYearTypePrice)));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.openVipCardYearRl).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.openVipCardSeasonRl).getVisibility());
        buy.findViewById(R.id.openVipCardYearRl).performClick();
        buy.findViewById(R.id.openVipPayBtn).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started(buy, PayActivity.class)).setup().get();
        // The year row was picked, so the pay screen names the year card even though the server
        // listed it first.
        assertEquals("年卡（12个月）", text(pay, R.id.pay_name));

        // After the reverse the list is [year, month], so removing index 1 leaves the year card
        // alone.
        cards.remove(1);              // the year card alone: the month row, picked at first, has none
        BuyActivity yearOnly = Robolectric.buildActivity(BuyActivity.class).setup().get();
        waitFor(() -> "¥298".equals(text(yearOnly, R.id.openVipCardYearTypePrice)));
        assertEquals(View.GONE, yearOnly.findViewById(R.id.openVipCardMonthRl).getVisibility());
        // The month row, picked when the screen opens, is hidden and has no card, so tapping pay
        // starts nothing.
        yearOnly.findViewById(R.id.openVipPayBtn).performClick();
        assertNull(shadowOf(yearOnly).getNextStartedActivity());
    }

    @Test
    public void scanBoxCodeBindsVip() throws Exception {
        loggedIn();
        // The camera permission is granted up front so the scan screen can start scanning without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class, fromMeTab(R.id.meScanRl, ZxingActivity.class))
                .setup().get();
        // Registers a box with its id, MAC and serial number, worth 90 VIP days.
        server.addBox("880001", "00:11:22:33:44:55", "TVBOX0001", 90);
        // The box fields are encrypted with DESedeCoder and placed after a fixed 20-character
        // prefix to form the scanned text.
        String box = DESedeCoder.getInstance().getJiaMiData("boxUserId=880001&mac=00:11:22:33:44:55&sn=TVBOX0001");
        show(scan, "aSdFgHjKL0123456789A" + box);
        // The scan screen closes after a successful bind.
        waitFor(scan::isFinishing);
        assertEquals("关联成功", ShadowToast.getTextOfLatestToast());
        // The stored days match the 90 given to the box.
        assertEquals(90, SharedData.readInt(RuntimeEnvironment.getApplication(), "vipDay"));
    }

    /** Without the camera, 扫一扫 asks for it and the Me tab gets the answer: denied says why, granted scans. */
    @Test
    public void scanAsksForTheCameraAndGoesOnWithTheAnswer() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meBtn).performClick();
        waitFor(() -> main.findViewById(R.id.meScanRl) != null);
        // MainActivity already asked for permissions at start, and that request is answered with
        // two grants first.
        ShadowActivity.PermissionsRequest storage = shadowOf(main).getLastRequestedPermission(); // at start, also code 2
        main.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Robolectric records a permission request as a started Intent with this action, so seeing
        // one means no scanner was opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).peekNextStartedActivity().getAction()); // no scanner
        main.findViewById(R.id.meScanRl).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Answering the camera request with a denial must show the toast explaining where to turn
        // the camera on.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请在应用管理中打开“相机”访问权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction()); // no scanner
        // Answering the same request again with a grant goes on to open the scanner.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ZxingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codesNotOursAreRejectedAndScanningGoesOn() throws Exception {
        loggedIn();
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        // A code that does not come from a box is refused with a toast.
        show(scan, "https://example.com/some/other/code");
        assertEquals("无效信息", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the next check see only the toast from the second scan.
        ShadowToast.reset();
        // The right prefix with encrypted text that holds no box fields is refused too.
        show(scan, "aSdFgHjKL0123456789A" + DESedeCoder.getInstance().getJiaMiData("not a box"));
        assertEquals("无效信息", ShadowToast.getTextOfLatestToast());
        // After refused codes the screen keeps scanning rather than closing.
        assertFalse(scan.isFinishing());

        // still scanning: the TV box's mini-program link binds
        server.addBox("880002", "00:11:22:33:44:66", "TVBOX0002", 30);
        // The box's plain link with id, MAC and serial number binds without any encryption.
        show(scan, "http://api.tvbox.example/media/xiaochengxu/?id=880002&mac=00:11:22:33:44:66&sn=TVBOX0002");
        waitFor(scan::isFinishing);
        assertEquals(30, SharedData.readInt(RuntimeEnvironment.getApplication(), "vipDay"));
    }

    /** Opens MainActivity's Me tab, taps the given row and returns the screen it starts. */
    private Intent fromMeTab(int row, Class<?> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meBtn).performClick();
        // The Me tab fills in after the tap, so this waits until the row exists before tapping it.
        waitFor(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return started(main, screen);
    }

    /** Waits until the screen has started the given one and returns the Intent it sent. */
    private Intent started(Activity from, Class<?> screen) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity(); // the latest started
            // A null component check is needed because Intents such as ACTION_VIEW or permission
            // requests name no component.
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
        // Now that the match is known, the Intent is consumed so the next check starts fresh.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Picks a card on BuyActivity, taps pay and opens PayActivity with what it sends; waits for the order. */
    private PayActivity openPay(BuyActivity buy, int card) {
        // A filled season price means the cards have loaded, so a tap on any row has a card behind
        // it.
        waitFor(() -> !text(buy, R.id.openVipCardSeasonTypePrice).isEmpty());
        buy.findViewById(card).performClick();
        buy.findViewById(R.id.openVipPayBtn).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started(buy, PayActivity.class)).setup().get();
        // PayActivity shows its order number once the server has created the order; it is expected
        // to start with "订单号：PC".
        waitFor(() -> text(pay, R.id.pay_purcharseId).startsWith("订单号：PC"));
        return pay;
    }

    /** Holds a QR code with this text in front of the camera stand-in. */
    private void show(ZxingActivity scan, String text) throws Exception {
        // The text is encoded as a 400 by 400 QR matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        int[] px = new int[400 * 400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Pixels are stored row by row at y * 400 + x, black where the matrix is set and
                // white elsewhere.
                px[y * 400 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap frame = Bitmap.createBitmap(px, 400, 400, Bitmap.Config.ARGB_8888);
        // The camera manager is a private field of BaseCaptureActivity, so reflection reads it
        // from the scan screen.
        Field camera = BaseCaptureActivity.class.getDeclaredField("cameraManager"); // the screen's camera
        camera.setAccessible(true);
        ((CameraManager) camera.get(scan)).deliverFrame(frame);
        // Idling runs the decode result the frame posts to the main looper, so callers can check
        // toasts and finishing right away.
        idle();
    }

    private static String statusHint() {
        // Unlike the text helpers, this reads the latest dialog even when it is no longer showing.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.dialog_status_content);
        return t == null ? null : t.getText().toString();
    }

    private static String text(Activity a, int id) {
        // Expects the view to exist and to be a TextView on the given activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
