/*
 * Robolectric tests drive the account screens against the CourseServer that AppTestBase starts for
 * each test. They type into fields and tap buttons, then let okhttp replies reach the main looper
 * through waitFor or replies. After that they check toasts, dialogs, started intents and what
 * SharedData holds. Job tests walk whole flows: login, registration, password reset, VIP sync, the
 * Me tab and password change. Rule tests cover local form checks, server rejections and replies
 * that arrive late. Within a test, each step builds on the SharedData and server state left by the
 * step before, so step order matters.
 */
package com.edu.pengclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.pengclass.ui.ChangePwdActivity;
import com.edu.pengclass.ui.LoginActivity;
import com.edu.pengclass.ui.MainActivity;
import com.edu.pengclass.ui.RegisterOrForgetPwdActivity;
import com.edu.pengclass.utils.SharedData;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-10: login, register / forgotten password, auto-login, the Me tab, change password; then their rules. */
public class AccountTest extends AppTestBase {

    /**
     * SharedData reads go through this context, so the tests see exactly what the activities
     * stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---------------- jobs ----------------

    /** Job 6: password login, then SMS login with the type-3 code the get-code button asks for. */
    @Test
    public void loginByPasswordAndBySmsCode() {
        // setup runs create, start and resume, so the views exist before anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPhoneId, MOBILE);
        type(login, R.id.loginPasswordId, PASSWORD);
        click(login, R.id.loginBtnId);
        // The login reply comes on okhttp's thread and is posted to the main looper; waitFor keeps
        // idling the looper until the activity finishes itself.
        waitFor(login::isFinishing);
        // The seed account is user 1 at CourseServer, as every test here expects.
        assertEquals(1, SharedData.readInt(app, "mobileuserId"));
        String firstToken = SharedData.readString(app, "loginToken");
        assertFalse(firstToken.isEmpty());

        LoginActivity bySms = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MOBILE, text(bySms, R.id.loginPhoneId));          // the saved mobile is filled in
        // The switch turns the second field into the code field; smsCode then asks for a code and
        // reads the issued one back from the server.
        click(bySms, R.id.switchButton);
        type(bySms, R.id.loginPasswordId, smsCode(bySms, MOBILE));
        click(bySms, R.id.loginBtnId);
        waitFor(bySms::isFinishing);
        // A token different from the first shows the SMS path made a new login rather than keeping
        // the old one.
        assertNotEquals(firstToken, SharedData.readString(app, "loginToken"));
    }

    /** Job 7: the login screen's register button opens registration; a new account logs in and both screens close. */
    @Test
    public void registerFromLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.registerBtnId);
        // Under Robolectric the click only records the intent; building the next activity from it
        // passes on whatever extras the login screen set.
        Intent sent = shadowOf(login).getNextStartedActivity();
        RegisterOrForgetPwdActivity register = Robolectric.buildActivity(RegisterOrForgetPwdActivity.class, sent)
                .setup().get();
        // A number missing from the seed, so registration creates the next user, id 2.
        String mobile = "13900139000";
        type(register, R.id.phone_num_id, mobile);
        type(register, R.id.code_id, smsCode(register, mobile));
        type(register, R.id.pwd_edit, "pass123");
        click(register, R.id.register_or_login);
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(mobile, SharedData.readString(app, "mobile"));
        assertEquals(2, SharedData.readInt(app, "mobileuserId"));
        // Robolectric does not hand results between activities by itself, so RESULT_OK is fed back
        // by hand to check that the login screen then closes.
        shadowOf(login).receiveResult(sent, Activity.RESULT_OK, new Intent());
        assertTrue(login.isFinishing());
    }

    /** Job 7: "forgot password" resets it with a type-4 code; the new password works at the server. */
    @Test
    public void resetForgottenPasswordFromLoginScreen() throws Exception {
        // Stored before the login screen opens, because the reset screen must arrive with this
        // number already filled in.
        SharedData.addString(app, "mobile", MOBILE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.loginForgetId);
        Intent sent = shadowOf(login).getNextStartedActivity();
        RegisterOrForgetPwdActivity forget = Robolectric.buildActivity(RegisterOrForgetPwdActivity.class, sent)
                .setup().get();
        assertEquals(MOBILE, text(forget, R.id.phone_num_id));
        type(forget, R.id.code_id, smsCode(forget, MOBILE));
        type(forget, R.id.pwd_edit, "new456");
        click(forget, R.id.register_or_login);
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // A successful reset also leaves the user logged in.
        assertFalse(SharedData.readString(app, "loginToken").isEmpty());
        // Code 1 is success in the server's JSON; logging in from a separate client shows the
        // server kept new456.
        assertEquals(1, code(post("/user/loginByPassword?mobile=" + MOBILE + "&password=new456")));
    }

    /** Job 8: with a saved token, loading MainActivity syncs the user's VIP days from the server. */
    @Test
    public void autoLoginSyncsUserWhenMainActivityLoads() throws Exception {
        // loggedIn stores vipDay from before the purchase, so vipDay can only become 30 if
        // MainActivity refetches the user.
        loggedIn();
        buyMonthAtServer();
        main();
        waitFor(() -> SharedData.readInt(app, "vipDay") == 30);
        assertEquals(1, SharedData.readInt(app, "mobileuserId"));
    }

    /** Job 9: Me tab logged out (login link opens LoginActivity), logged in with VIP days and hotline, then logout. */
    @Test
    public void meTabStatesAndLogout() throws Exception {
        // No loggedIn call has run yet, so the Me tab starts in its logged-out state.
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        // The hotline comes from a request MainActivity sends on load; waiting for it keeps the
        // text check below from racing that reply.
        waitFor(() -> !SharedData.readString(app, "contactHotLine").isEmpty());
        click(main, R.id.meBtn);
        idle();
        assertEquals("客服电话：400-800-8000", text(main, R.id.meCallTxt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.meLoginId).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.meExit).getVisibility());
        click(main, R.id.meLoginId);
        // The tap only records the intent, so its target class is what can be checked.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loggedIn();                                  // as the login screen would, then back to the Me tab
        buyMonthAtServer();
        // Stopping and restarting runs MainActivity's resume path again, where the Me tab must
        // pick up the newly stored user.
        controller.pause().stop().restart().resume();
        // 30 days is the month card bought just above.
        waitFor(() -> text(main, R.id.meVipInfoTxt).equals("您的VIP还有30天到期"));
        assertEquals(MOBILE, text(main, R.id.meMobile));
        assertEquals("续费", text(main, R.id.meVipInfoBtn));
        // INVISIBLE rather than GONE, so a change to GONE would fail this check.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.meLoginId).getVisibility());

        click(main, R.id.meExit);
        // Logout is a server request; the exit button hides only once its reply has run.
        waitFor(() -> main.findViewById(R.id.meExit).getVisibility() == View.GONE);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // Logout resets the stored id to 0, the same value the logged-out checks elsewhere use.
        assertEquals(0, SharedData.readInt(app, "mobileuserId"));
        assertEquals("开通VIP", text(main, R.id.meVipInfoBtn));
    }

    /** Job 10: the Me tab's change-password entry; success dialog's confirm closes; the new password works. */
    @Test
    public void changePasswordFromMeTab() throws Exception {
        loggedIn();
        // No purchase here; only a logged-in user is needed for the change-password entry.
        MainActivity main = main();
        click(main, R.id.meBtn);
        idle();
        click(main, R.id.meChangePwdRl);
        Intent sent = shadowOf(main).getNextStartedActivity();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, sent).setup().get();
        fillChangePwd(change, PASSWORD, "new456", "new456");
        // The outcome shows in a dialog rather than a toast, so the test polls for a dialog
        // carrying this content.
        Dialog dialog = waitForDialog("密码修改成功");
        // The dialog's centre button is its confirm; pressing it must finish the activity behind
        // it.
        dialog.findViewById(R.id.dialog_status_center).performClick();
        assertTrue(change.isFinishing());
        // A fresh login at the server shows the change was stored, not only shown.
        assertEquals(1, code(post("/user/loginByPassword?mobile=" + MOBILE + "&password=new456")));
    }

    // ---------------- rules ----------------

    /** Login form: empty phone, bad number, empty password / code, get-code without a phone. */
    @Test
    public void loginFormChecks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // These checks fail before any request is sent, so each toast is read at once, without
        // waiting.
        assertLoginToast(login, "", PASSWORD, "请输入手机号");
        // Eleven digits yet rejected, so the check looks at more than length.
        assertLoginToast(login, "12345678901", PASSWORD, "请输入正确的手机号");
        assertLoginToast(login, MOBILE, "", "请输入密码");
        // After the switch, the same empty field must report a missing code instead of a missing
        // password.
        click(login, R.id.switchButton);
        assertLoginToast(login, MOBILE, "", "请输入验证码");
        type(login, R.id.loginPhoneId, "");
        // Get-code runs its own phone check, separate from the login button's.
        click(login, R.id.get_code_Id);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** Register / reset form: empty phone, bad number, empty code, empty password, bad password format. */
    @Test
    public void registerFormChecks() {
        // Built by hand instead of from the login screen, so this extra is the only one the
        // activity receives.
        Intent intent = new Intent(app, RegisterOrForgetPwdActivity.class).putExtra("activityWhat", "0");
        RegisterOrForgetPwdActivity reg = Robolectric.buildActivity(RegisterOrForgetPwdActivity.class, intent)
                .setup().get();
        assertRegisterToast(reg, "", "123456", "pass123", "请输入手机号");
        // Ten digits, one short of a mobile number.
        assertRegisterToast(reg, "2390013900", "123456", "pass123", "请输入正确的手机号");
        assertRegisterToast(reg, "13900139000", "", "pass123", "请输入验证码");
        assertRegisterToast(reg, "13900139000", "123456", "", "请输入密码");
        // Four characters and a #, which breaks the 6-16 letters-or-digits rule both ways.
        assertRegisterToast(reg, "13900139000", "123456", "ab#1", "密码须为6-16位字母或数字");
        type(reg, R.id.phone_num_id, "");
        click(reg, R.id.get_code_Id);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }

    /** Change-password form: empty old / new / repeat, mismatched repeat, bad format. */
    @Test
    public void changePasswordFormChecks() {
        // Opened without an intent or a stored login, which is enough because each case fails
        // before any request.
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        String[][] cases = {
                {"", "new456", "new456", "请输入原密码"},
                {PASSWORD, "", "new456", "请输入新密码"},
                {PASSWORD, "new456", "", "请再次输入新密码"},
                {PASSWORD, "new456", "new457", "两次输入的新密码不一致"},
                {PASSWORD, "n#1", "n#1", "密码须为6-16位字母或数字"}};
        // One activity serves every case; fillChangePwd rewrites all three fields, so no earlier
        // input carries over.
        for (String[] c : cases) {
            fillChangePwd(change, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Server outcomes show as dialogs, so no dialog means no case got past the local checks.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** Wrong password and wrong SMS code: the server's message, the screen stays, no user is stored. */
    @Test
    public void wrongPasswordAndWrongSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPhoneId, MOBILE);
        type(login, R.id.loginPasswordId, "wrong1");
        click(login, R.id.loginBtnId);
        // This message comes back from the server, so the test waits for it instead of reading it
        // at once.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        click(login, R.id.switchButton);
        // Picks a code sure to differ from the real one: if the real code is 000000, 111111 is
        // sent instead.
        String wrong = smsCode(login, MOBILE).equals("000000") ? "111111" : "000000";
        type(login, R.id.loginPasswordId, wrong);
        click(login, R.id.loginBtnId);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login must leave the id at 0 and no token stored.
        assertEquals(0, SharedData.readInt(app, "mobileuserId"));
        assertEquals("", SharedData.readString(app, "loginToken"));
    }

    /** A password set elsewhere (e.g. on the website) with &, # and % in it logs in. */
    @Test
    public void passwordWithUrlCharactersLogsIn() throws Exception {
        // Sent raw in a query or form, & would split the value, # and % would be misread, and +
        // would become a space.
        String pwd = "a&b#1%2c+d";
        // Set through the test's own form post, which okhttp encodes, so the stored password is
        // exactly pwd.
        assertEquals(1, code(post("/user/changePassword", "mobile", MOBILE, "oldPassword", PASSWORD,
                "password1", pwd, "password2", pwd)));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPhoneId, MOBILE);
        type(login, R.id.loginPasswordId, pwd);
        click(login, R.id.loginBtnId);
        waitFor(login::isFinishing);
        assertEquals(1, SharedData.readInt(app, "mobileuserId"));
    }

    /** Replies to 版本更新 and 退出 that come after MainActivity is gone: the logout still counts, and nothing breaks. */
    @Test
    public void meTabRepliesAfterLeaving() throws Exception {
        loggedIn();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1"; // up to date
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        click(main, R.id.meBtn);
        // Waits until the Me tab shows the logged-in state, so the exit button is ready to tap.
        waitFor(() -> main.findViewById(R.id.meExit) != null && main.findViewById(R.id.meExit).getVisibility() == View.VISIBLE);
        synchronized (server) { // the server answers only once the screen is gone
            click(main, R.id.meUpdateRl);
            click(main, R.id.meExit);
            // Destroyed while the server is held, so both replies arrive with MainActivity already
            // gone.
            controller.pause().stop().destroy();
        }
        // Waits until neither HTTP client has a call running, then runs what the replies posted
        // against the destroyed activity.
        replies();
        assertEquals(0, SharedData.readInt(app, "mobileuserId"));
    }

    /** A saved token the server no longer knows: loading MainActivity clears the user. */
    @Test
    public void badSavedTokenClearsUser() throws Exception {
        loggedIn();
        // A token the server never issued, so the sync on load must fail.
        SharedData.addString(app, "loginToken", "stale");
        main();
        // The user sync that MainActivity starts on load clears the stored id when the server
        // rejects the token.
        waitFor(() -> SharedData.readInt(app, "mobileuserId") == 0);
        assertEquals("", SharedData.readString(app, "loginToken"));
        // The mobile survives the clearing, so the login screen can still fill it in.
        assertEquals(MOBILE, SharedData.readString(app, "mobile"));
    }

    /** Change password with a wrong old password: the server's message; confirming it leaves the form open. */
    @Test
    public void changePasswordWithWrongOldPassword() throws Exception {
        loggedIn();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        fillChangePwd(change, "wrong1", "new456", "new456");
        // Confirming the error dialog keeps the form open so the user can try again.
        waitForDialog("原密码错误").findViewById(R.id.dialog_status_center).performClick();
        assertFalse(change.isFinishing());
        // The old password still logs in, so a rejected change altered nothing at the server.
        assertEquals(1, code(post("/user/loginByPassword?mobile=" + MOBILE + "&password=" + PASSWORD)));
    }

    // ---------------- helpers ----------------

    private ActivityController<MainActivity> mainController() {
        // Sent before setup, so a connectivity receiver registered during setup gets the broadcast
        // straight away.
        stickyConnectivity();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity main() {
        return mainController().get();
    }

    /** The payment provider reports a paid month card for the seed user (30 VIP days at the server). */
    private void buyMonthAtServer() throws Exception {
        // createOrder returns the order id in msg; payNotify then plays the provider's paid
        // callback for that order.
        String order = JsonParser.parseString(post("/vip/createOrder", "userId", "1", "vipType", "1"))
                .getAsJsonObject().get("msg").getAsString();
        // Anything other than success means the server did not accept the payment notice.
        assertEquals("success", server.payNotify(order));
    }

    private static int code(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("code").getAsInt();
    }

    private Dialog waitForDialog(String content) {
        // Polls until the newest dialog is showing with the wanted text; a dialog without the
        // content view counts as no match instead of throwing.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_status_content) != null
                    && content.equals(((TextView) d.findViewById(R.id.dialog_status_content)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps get-code and waits, as a user waits for the SMS, until the app has its reply (the button counts down). */
    private String smsCode(Activity a, String mobile) {
        click(a, R.id.get_code_Id);
        // A countdown such as 60s shows the app has its reply, so the server has issued the code
        // before it is read.
        waitFor(() -> text(a, R.id.get_code_Id).endsWith("s"));
        // Reads the latest code the server issued for this mobile, as the user would read the SMS.
        return server.smsCode(mobile);
    }

    /**
     * Fields are old password, new password, then the repeat, matching the order of the checks in
     * changePasswordFormChecks.
     */
    private void fillChangePwd(ChangePwdActivity change, String old, String pwd, String again) {
        type(change, R.id.change_pwd_first, old);
        type(change, R.id.change_pwd_two, pwd);
        type(change, R.id.change_pwd_three, again);
        click(change, R.id.change_pwd_ok);
    }

    /**
     * Reads the toast without waiting, so it only suits checks that fail before any request.
     */
    private void assertLoginToast(LoginActivity login, String phone, String pwd, String toast) {
        type(login, R.id.loginPhoneId, phone);
        type(login, R.id.loginPasswordId, pwd);
        click(login, R.id.loginBtnId);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void assertRegisterToast(Activity reg, String phone, String code, String pwd, String toast) {
        type(reg, R.id.phone_num_id, phone);
        type(reg, R.id.code_id, code);
        type(reg, R.id.pwd_edit, pwd);
        click(reg, R.id.register_or_login);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the click listener at once on this thread; only the network replies need
     * waiting for.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
