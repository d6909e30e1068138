/*
 * Registration tests: account register from the login page, phone register with an SMS code, and
 * forgotten password. Each test opens the login page and moves to the register or reset page with
 * a button. It types invalid input first and then valid input, and reads each notice with
 * noticeAfter. After a successful registration, pickMainAccount is called and the new account's
 * login is checked in the host events. tryRegister fills the three account-register fields and
 * returns the notice the register button shows.
 */
package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.example.universalsdk.Common.CommonStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SdkTestBase {

    @Test
    public void accountRegisterFromTheLoginPage() throws Exception {
        initThroughContainer();
        registerOnServer("player01", "secret01");
        openLogin();
        // 转屏后页面重建，再从登录页去注册
        UniversalActivity page = pageController.recreate().get();
        click(page.findViewById(id("registerButton")));
        assertFalse(page.findViewById(id("userLogin_loginButton")).isShown());
        click(page.findViewById(id("baseRegister_accountRegister")));
        assertTrue(page.findViewById(id("accountRegister_registerButton")).isShown());
        assertFalse(page.findViewById(id("smsRegister_registerButton")).isShown());
        View register = page.findViewById(id("accountRegister_registerButton"));
        View agreementCheck = page.findViewById(id("accountRegister_agreement")).findViewById(id("agreement_check"));

        // The agreement starts checked, so this click unchecks it and the register button is
        // refused.
        click(agreementCheck);
        assertEquals("请勾选协议", noticeAfter(register));
        click(agreementCheck);
        // Each try fails on a different rule: an account that is too short, a password that is too
        // short, a repeated password that does not match, and an account the server already has.
        assertEquals(string("notice_rightDigitAccount"), tryRegister(page, register, "ab1", "secret01", "secret01"));
        assertEquals(string("notice_rightDigitPass"), tryRegister(page, register, "newbie01", "123", "123"));
        assertEquals(string("notice_secondDifferentPass"), tryRegister(page, register, "newbie01", "secret01", "secret02"));
        assertEquals("账号已存在", tryRegister(page, register, "player01", "secret01", "secret01"));

        // 成功：截图保存账号密码，提示后自动登录新账号
        assertEquals(string("notice_saveMap"), tryRegister(page, register, "newbie01", "secret01", "secret01"));
        pickMainAccount();
        assertTrue(page.isFinishing());
        // newbie01 gets 10002 because player01 was registered first with 10001.
        assertEquals("[onInitSuccess, onLoginSuccess newbie01 10002]", hostEvents.toString());
    }

    @Test
    public void phoneRegisterAndBackToLogin() throws Exception {
        initThroughContainer();
        UniversalActivity page = openLogin();
        click(page.findViewById(id("registerButton")));
        // 验证码请求还在路上时回到登录页：请求回来时后台线程不崩
        type(page, "smsRegister_phoneEdit", "13800138000");
        // The latch blocks the single worker, so the code request queued behind it cannot run
        // until the page has gone back to login.
        CountDownLatch hold = new CountDownLatch(1);
        Future<Thread> held = CommonStatus.getInstance().singleThreadExecutor.submit(() -> {
            hold.await();
            return Thread.currentThread();
        });
        click(page.findViewById(id("smsRegister_codeEdie")).findViewById(id("commonSendSms_button")));
        click(page.findViewById(id("smsRegister_agreement")).findViewById(id("agreement_backLoginButton")));
        hold.countDown();
        // The same worker thread answers a new task, which shows the held code request finished
        // without the worker being replaced.
        Thread worker = held.get(5, TimeUnit.SECONDS);
        assertSame(worker, CommonStatus.getInstance().singleThreadExecutor.submit(Thread::currentThread).get(5, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
        assertTrue(page.findViewById(id("userLogin_loginButton")).isShown());
        // The phone register page has been removed from the layout.
        assertTrue(page.findViewById(id("smsRegister_registerButton")) == null);

        click(page.findViewById(id("registerButton")));
        assertTrue(page.findViewById(id("smsRegister_registerButton")).isShown());
        View register = page.findViewById(id("smsRegister_registerButton"));
        View getCode = page.findViewById(id("smsRegister_codeEdie")).findViewById(id("commonSendSms_button"));
        // Ten digits fail the phone check on both buttons, even with the other fields already
        // filled.
        type(page, "smsRegister_phoneEdit", "1380013800");
        assertEquals(string("notice_rightPhone"), noticeAfter(getCode));
        type(page, "smsRegister_passEdit", "secret01");
        type(page, "smsRegister_passAgainEdit", "secret01");
        type(page, "smsRegister_codeEdie", "123456");
        assertEquals(string("notice_rightPhone"), noticeAfter(register));

        type(page, "smsRegister_phoneEdit", "13800138000");
        click(getCode);
        // The test waits until the countdown has disabled the button and the server has stored a
        // code.
        idleUntil(() -> !getCode.isEnabled() && server.lastCode("13800138000") != null);
        type(page, "smsRegister_codeEdie", "12345");
        // A five-digit code is refused. With the right code, a repeated password that differs is
        // refused next.
        assertEquals(string("notice_rightCode"), noticeAfter(register));
        type(page, "smsRegister_codeEdie", server.lastCode("13800138000"));
        type(page, "smsRegister_passAgainEdit", "secret02");
        assertEquals(string("notice_secondDifferentPass"), noticeAfter(register));
        type(page, "smsRegister_passAgainEdit", "secret01");
        assertEquals(string("notice_saveMap"), noticeAfter(register));
        pickMainAccount();
        // The phone account is the first one registered, so it gets 10001.
        assertEquals("[onInitSuccess, onLoginSuccess 13800138000 10001]", hostEvents.toString());
    }

    @Test
    public void forgetPasswordThenOnlyTheNewOneWorks() throws Exception {
        initThroughContainer();
        registerPhoneOnServer("13800138000", "oldpass1");
        UniversalActivity page = openLogin();
        click(page.findViewById(id("forgetPassButton")));
        assertFalse(page.findViewById(id("userLogin_loginButton")).isShown());
        View getCode = page.findViewById(id("forgetPass_codeEdit")).findViewById(id("commonSendSms_button"));
        type(page, "forgetPass_phoneEdit", "13800138000");
        // The code from registerPhoneOnServer is remembered so the wait can spot the newly sent
        // one.
        String registerCode = server.lastCode("13800138000");
        click(getCode);
        idleUntil(() -> !getCode.isEnabled() && !server.lastCode("13800138000").equals(registerCode));
        type(page, "forgetPass_codeEdit", server.lastCode("13800138000"));
        type(page, "forgetPass_passEdit", "newpass1");
        // A successful reset shows the server's message and returns to the login page.
        assertEquals("密码修改成功", noticeAfter(page.findViewById(id("forgetPass_confirmButton"))));
        assertTrue(page.findViewById(id("userLogin_loginButton")).isShown());
        assertTrue(page.findViewById(id("forgetPass_confirmButton")) == null);

        View login = page.findViewById(id("userLogin_loginButton"));
        type(page, "userLogin_accountEdit", "13800138000");
        type(page, "userLogin_passEdit", "oldpass1");
        // After the reset, the old password is refused and only the new one logs in.
        assertEquals("账号或密码错误", noticeAfter(login));
        type(page, "userLogin_passEdit", "newpass1");
        click(login);
        pickMainAccount();
        assertEquals("[onInitSuccess, onLoginSuccess 13800138000 10001]", hostEvents.toString());
    }

    /**
     * Fills account, password and repeated password, then returns the notice from clicking
     * register.
     */
    private static String tryRegister(UniversalActivity page, View register, String account, String pass, String again)
            throws InterruptedException {
        type(page, "accountRegister_accountEdit", account);
        type(page, "accountRegister_passEdit", pass);
        type(page, "accountRegister_passAgainEdit", again);
        return noticeAfter(register);
    }
}
