/*
 * Login-page scenarios: password, quick guest account, SMS code, auto login on the next start, the
 * saved-account list, the new-device check and the agreement pages. Each test inits through the
 * container, seeds accounts on the fake server, opens the login page, types into and clicks the
 * page's views, and reads the resulting notice with noticeAfter. pickMainAccount is called before
 * each login is expected to finish. The host hears "onLoginSuccess <account> <id>", where the fake
 * server hands out ids in registration order from 10001. nextStart mimics a process restart: it
 * clears each SDK singleton's static instance field by reflection while device storage and the
 * server stay as they are.
 */
package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {

    @Test
    public void passwordLogin() throws Exception {
        initThroughContainer();
        registerOnServer("player01", "secret01");
        UniversalActivity login = openLogin();
        EditText pass = edit(login, "userLogin_passEdit");

        // 显示/隐藏密码：右边的按钮切换明文和圆点
        View showPass = ((ViewGroup) login.findViewById(id("userLogin_passEdit")).findViewById(id("commonEdit_rightLayout"))).getChildAt(0);
        // The password field starts masked, and each click on the button flips it between plain
        // text and dots.
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(showPass);
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(showPass);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        View agreementCheck = login.findViewById(id("userLogin_agreementView")).findViewById(id("agreement_check"));
        View loginButton = login.findViewById(id("userLogin_loginButton"));
        // The agreement box starts checked, so this click unchecks it. With the box unchecked, a
        // login with valid fields is refused with the agreement notice; the second click restores
        // it.
        click(agreementCheck);
        type(login, "userLogin_accountEdit", "player01");
        type(login, "userLogin_passEdit", "secret01");
        assertEquals(string("noticeCheckAgreement"), noticeAfter(loginButton));
        click(agreementCheck);

        // Validation runs before any request. An empty account gives the account notice, and an
        // empty password with a valid account gives the password notice.
        type(login, "userLogin_accountEdit", "");
        assertEquals(string("notice_rightDigitAccount"), noticeAfter(loginButton));
        type(login, "userLogin_accountEdit", "player01");
        type(login, "userLogin_passEdit", "");
        assertEquals(string("notice_rightDigitPass"), noticeAfter(loginButton));
        type(login, "userLogin_passEdit", "wrong01");
        // The wrong-password message comes back from the server, and the page stays open.
        assertEquals("账号或密码错误", noticeAfter(loginButton));
        assertFalse(login.isFinishing());

        type(login, "userLogin_passEdit", "secret01");
        click(loginButton);
        pickMainAccount();
        assertTrue(login.isFinishing());
        // Index 0 is the init callback. player01 gets id 10001 because it is the first account
        // registered on the fake server.
        assertEquals("[onInitSuccess, onLoginSuccess player01 10001]", hostEvents.toString());
    }

    @Test
    public void quickLoginSavesThePictureOfTheCredentials() throws Exception {
        initThroughContainer();
        UniversalActivity login = openLogin();
        // The quick-login button creates a guest account and shows the notice about saving the
        // credentials picture.
        assertEquals(string("notice_saveMap"), noticeAfter(login.findViewById(id("userLogin_rapidButton"))));

        Dialog picture = null;
        // Searches every dialog shown so far and keeps the last one that contains the account text
        // view: the credentials picture.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id("rapidView_account")) != null) {
                picture = dialog;
            }
        }
        assertNotNull(picture);
        // The picture dialog was built to be saved, not left on screen, so it is no longer
        // showing.
        assertFalse(picture.isShowing());
        // The view text is a label followed by the value. Cutting off the label's length leaves
        // only the account, for example a label plus "yk12345678" leaves "yk12345678".
        String account = text(picture.getWindow().getDecorView(), "rapidView_account").substring(string("accountII").length());
        // A guest account is "yk" followed by exactly eight digits.
        assertTrue(account, account.matches("yk[0-9]{8}"));
        String pass = text(picture.getWindow().getDecorView(), "rapidView_pass").substring(string("passII").length());

        pickMainAccount();
        // Index 1 because index 0 is onInitSuccess. The guest is the first account, so it gets
        // 10001.
        assertEquals("onLoginSuccess " + account + " 10001", hostEvents.get(1));
        StoreUserInfoMapper saved = SaveInfoUtils.getInstance().getUserInfo().get(0);
        // The first saved local entry holds exactly the account and password shown in the picture.
        assertEquals(account + " " + pass, saved.getUsername() + " " + saved.getPassword());
    }

    @Test
    public void smsLogin() throws Exception {
        initThroughContainer();
        UniversalActivity login = openLogin();
        click(login.findViewById(id("baseLogin_switchSmsLogin")));
        // Switching to SMS login shows the SMS login button and hides the password login button.
        assertTrue(login.findViewById(id("smsLogin_LoginButton")).isShown());
        assertFalse(login.findViewById(id("userLogin_loginButton")).isShown());
        Button getCode = login.findViewById(id("smsLogin_passEdit")).findViewById(id("commonSendSms_button"));
        View loginButton = login.findViewById(id("smsLogin_LoginButton"));

        // A ten-digit number is refused by both the code button and the login button. The
        // eleven-digit number typed below is accepted.
        type(login, "smsLogin_accountEdit", "1380013800");
        assertEquals(string("notice_rightPhone"), noticeAfter(getCode));
        assertEquals(string("notice_rightPhone"), noticeAfter(loginButton));

        type(login, "smsLogin_accountEdit", "13800138000");
        click(getCode);
        // Once the code is sent, the button text becomes a countdown ending in "s".
        idleUntil(() -> getCode.getText().toString().endsWith("s"));
        assertNotNull(server.lastCode("13800138000"));
        // After 30 seconds the button is still disabled, and after 61 in total it is enabled
        // again, so the countdown ends between those two points.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(getCode.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(getCode.isEnabled());

        // A five-digit code is refused locally before any request.
        type(login, "smsLogin_passEdit", "12345");
        assertEquals(string("notice_rightCode"), noticeAfter(loginButton));
        type(login, "smsLogin_passEdit", server.lastCode("13800138000"));
        click(loginButton);
        pickMainAccount();
        // The phone number itself becomes the account name, with id 10001 as the first account.
        assertEquals("onLoginSuccess 13800138000 10001", hostEvents.get(1));
    }

    @Test
    public void autoLoginOnTheNextStartAndChangeAccount() throws Exception {
        initThroughContainer();
        logIn("player01", "secret01");

        // 自动登录页的转圈动画会让 Robolectric 自己推着时钟走：暂停画帧，倒计时只随 idleFor 走
        ShadowChoreographer.setPaused(true);
        // This restart finds player01 saved on the device, so the login page opens as the
        // auto-login page.
        nextStart();
        UniversalActivity auto = openLogin();
        assertEquals("player01", text(auto, "autoLogin_accountText"));
        // After one second the countdown reads "2" plus the suffix. After two more seconds it has
        // run out and the login goes ahead by itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2" + string("secondLogin"), text(auto, "autoLogin_timeText"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The paused frames are resumed and the clock is moved 100 ms so the spinner's frame
        // callbacks can finish before the account is picked.
        ShadowChoreographer.setPaused(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        pickMainAccount();
        assertTrue(auto.isFinishing());
        assertEquals("[onInitSuccess, onLoginSuccess player01 10001]", hostEvents.toString());

        // On a second restart, changeAccount leaves auto login. The login page is filled with the
        // saved account, and the host hears only the init.
        nextStart();
        UniversalActivity again = changeAccount();
        assertEquals("player01", edit(again, "userLogin_accountEdit").getText().toString());
        assertEquals("secret01", edit(again, "userLogin_passEdit").getText().toString());
        assertEquals("[onInitSuccess]", hostEvents.toString());
    }

    @Test
    public void savedAccountsFillTheFieldsAndCanBeDeleted() throws Exception {
        initThroughContainer();
        logIn("player01", "secret01");
        registerOnServer("player02", "secret02");
        // Logs in as player02 after player01, so both accounts are saved locally, with player02 as
        // the most recent.
        UniversalActivity login = changeAccount();
        type(login, "userLogin_accountEdit", "player02");
        type(login, "userLogin_passEdit", "secret02");
        click(login.findViewById(id("userLogin_loginButton")));
        pickMainAccount();

        UniversalActivity page = openLogin();
        ListView list = page.findViewById(id("userLogin_accountSelectionListView"));
        // The login page fills in the most recently used account.
        assertEquals("player02", edit(page, "userLogin_accountEdit").getText().toString());
        // The first child of the account field's right-hand layout opens the saved-account list.
        click(((ViewGroup) page.findViewById(id("userLogin_accountEdit")).findViewById(id("commonEdit_rightLayout"))).getChildAt(0));
        assertTrue(list.isShown());
        // The list shows two rows with the newest first, so row 1 is player01.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player01", text(list.getAdapter().getView(1, null, list), "accountSelection_accountText"));
        // Choosing a row fills both fields from the saved entry and closes the list.
        click(list.getAdapter().getView(1, null, list));
        assertFalse(list.isShown());
        assertEquals("player01", edit(page, "userLogin_accountEdit").getText().toString());
        assertEquals("secret01", edit(page, "userLogin_passEdit").getText().toString());

        // 列表重画前同一行的删除点了两次：只删这一行的账号
        View delete = list.getAdapter().getView(0, null, list).findViewById(id("accountSelection_deleteButton"));
        // The first click goes straight to performClick and the second through the helper, so both
        // reach the same row view before the list redraws.
        delete.performClick();
        click(delete);
        // The executor runs tasks in order, so waiting for an empty task means the delete work
        // queued by the clicks has finished.
        CommonStatus.getInstance().singleThreadExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // Only row 0, player02, is removed; player01 remains.
        assertEquals(1, SaveInfoUtils.getInstance().getUserInfo().size());
        assertEquals("player01", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());
        // Deleting the last saved account also empties the account field.
        click(list.getAdapter().getView(0, null, list).findViewById(id("accountSelection_deleteButton")));
        idleUntil(() -> edit(page, "userLogin_accountEdit").getText().length() == 0);
        assertTrue(SaveInfoUtils.getInstance().getUserInfo().isEmpty());
    }

    @Test
    public void newDeviceCheck() throws Exception {
        // Status 1 turns on the check for logins from a new device.
        server.setInit("verification_status", 1);
        initThroughContainer();
        registerOnServer("player01", "secret01");
        registerPhoneOnServer("13800138000", "secret02");

        // 没绑手机：提示后继续登录
        UniversalActivity login = openLogin();
        type(login, "userLogin_accountEdit", "player01");
        type(login, "userLogin_passEdit", "secret01");
        // An account with no bound phone only gets a notice, and the login then goes on.
        assertEquals(string("remoteLoginNoPhone"), noticeAfter(login.findViewById(id("userLogin_loginButton"))));
        pickMainAccount();
        assertEquals("onLoginSuccess player01 10001", hostEvents.get(1));

        // 绑了手机：向手机发验证码，验证后完成登录
        UniversalActivity page = changeAccount();
        type(page, "userLogin_accountEdit", "13800138000");
        type(page, "userLogin_passEdit", "secret02");
        click(page.findViewById(id("userLogin_loginButton")));
        idleUntil(() -> page.findViewById(id("remoteLogin_text")) != null);
        // The bound phone is masked to its first three and last four digits, so 13800138000
        // appears as 138****8000.
        assertEquals(string("remoteLoginText") + "138****8000" + string("verify"), text(page, "remoteLogin_text"));
        // The code from registration is remembered so that the wait below can spot the new code.
        String registerCode = server.lastCode("13800138000");
        click(page.findViewById(id("remoteLogin_edit")).findViewById(id("commonSendSms_button")));
        idleUntil(() -> !server.lastCode("13800138000").equals(registerCode));
        EditText code = edit(page, "remoteLogin_edit");
        // Picks a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        code.setText("000000".equals(server.lastCode("13800138000")) ? "111111" : "000000");
        assertEquals("验证码错误", noticeAfter(page.findViewById(id("remoteLogin_confirmButton"))));
        code.setText(server.lastCode("13800138000"));
        click(page.findViewById(id("remoteLogin_confirmButton")));
        pickMainAccount();
        assertTrue(page.isFinishing());
        // Index 2 follows init and the first login. The phone account has id 10002 because
        // player01 was registered first.
        assertEquals("onLoginSuccess 13800138000 10002", hostEvents.get(2));

        // 在本机登录过的账号不再检查
        UniversalActivity again = openLogin();
        // The latest dialog is remembered. Since it is still the latest after logging in, no
        // verification dialog opened for this account.
        Dialog before = latestDialog();
        type(again, "userLogin_accountEdit", "player01");
        type(again, "userLogin_passEdit", "secret01");
        click(again.findViewById(id("userLogin_loginButton")));
        pickMainAccount();
        assertTrue(latestDialog() == before);
        assertEquals("onLoginSuccess player01 10001", hostEvents.get(3));
    }

    @Test
    public void agreementLinksOpenTheAgreementsAndBackReturns() throws Exception {
        initThroughContainer();
        UniversalActivity login = openLogin();
        TextView agree = login.findViewById(id("userLogin_agreementView")).findViewById(id("agreement_agree"));
        // The agreement sentence holds two clickable spans: the first opens the user agreement and
        // the second the privacy agreement.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(agree);
        // The first idle runs the page change posted by the span. The agreement text then loads
        // asynchronously, so the test waits for a known phrase.
        shadowOf(getMainLooper()).idle();
        idleUntil(() -> text(login, "agreementFull_content").contains("欢迎使用本游戏平台"));
        assertEquals("用户协议", text(login, "agreement_detail_title"));
        click(login.findViewById(id("agreementFull_backButton")));
        // Back removes the agreement page from the layout and shows the login button again.
        assertTrue(login.findViewById(id("agreementFull_content")) == null);
        assertTrue(login.findViewById(id("userLogin_loginButton")).isShown());

        links[1].onClick(agree);
        shadowOf(getMainLooper()).idle();
        idleUntil(() -> text(login, "agreementFull_content").contains("不会向第三方出售"));
        assertEquals("隐私协议", text(login, "agreement_detail_title"));
        click(login.findViewById(id("agreementFull_backButton")));
        assertTrue(login.findViewById(id("agreementFull_content")) == null);
    }

    /** The game starts again: a new process (no SDK state in memory), the same device storage and server. */
    private void nextStart() throws Exception {
        // 上次运行的后台任务先做完（登录后加悬浮球）
        CommonStatus.getInstance().singleThreadExecutor.submit(() -> { }).get(15, TimeUnit.SECONDS);
        // Runs UI work already posted to the main looper so it does not touch the fresh
        // singletons.
        shadowOf(getMainLooper()).idle();
        // Every singleton whose in-memory state should not survive a restart must be listed here.
        // A class left out would carry state into the new start.
        for (String name : new String[]{"Common.CommonStatus", "Utils.UserInfoManager.SaveInfoUtils", "Utils.SendHttp",
                "Utils.BuildParameters", "Utils.UserInfoManager.UserInfoManager", "UniversalSDK"}) {
            Field field = Class.forName("com.example.universalsdk." + name).getDeclaredField("instance");
            field.setAccessible(true);
            // Static field, so the target object is null. Clearing the instance drops the previous
            // run's in-memory state.
            field.set(null, null);
        }
        // Events from the previous run are cleared, so after this restart the list begins with the
        // new init.
        hostEvents.clear();
        initThroughContainer();
    }

    /**
     * Looks the view up from the window's decor view, so it also finds views inside fragments.
     */
    private static String text(Activity page, String name) {
        return text(page.getWindow().getDecorView(), name);
    }

    private static String text(View root, String name) {
        // Finds a TextView by resource name and returns its text as a String.
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private static EditText edit(Activity page, String field) {
        // Each input is a compound view, and the actual EditText is its commonEdit_edit child.
        return page.findViewById(id(field)).findViewById(id("commonEdit_edit"));
    }
}
