package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.platform.PlatformServer;
import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Register.Model.Impl.RegisterModelImpl;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.container.JuHeSdkContainer_WanNeng;
import com.gartavia.utils.ChannelUserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Fresh SDK singletons and a fresh platform server stand-in for every test, reached as the HTTP proxy. */
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity game;
    protected JuHeSdkContainer_WanNeng container;
    /** The SDK page Android built last. */
    protected ActivityController<UniversalActivity> pageController;
    /** What the JuHe host was told, in order. */
    protected final List<String> hostEvents = new ArrayList<>();

    @Before
    public void freshState() throws Exception {
        // Each listed SDK class keeps a static "instance". Clearing them makes every test build
        // init, login and saved state from scratch. A class or field that is missing here throws,
        // and setup fails.
        for (String name : new String[]{"Common.CommonStatus", "Utils.UserInfoManager.SaveInfoUtils", "Utils.SendHttp",
                "Utils.BuildParameters", "Utils.UserInfoManager.UserInfoManager", "UniversalSDK"}) {
            Field field = Class.forName("com.example.universalsdk." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // A new server for each test, so roles, accounts and answers set by one test never reach
        // another.
        server = PlatformServer.start("demo_app_key");
        // Plain-HTTP requests from the SDK follow these system proxy properties to the local
        // server, so the SDK's URLs need no change.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // A bare Activity acts as the host game; SDK views and dialogs attach to it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before each test, so SDK code that checks storage permissions finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each server's port and threads are released.
        server.stop();
    }

    /** The host's start: the container inits the SDK; returns once the host has heard back. */
    protected void initThroughContainer() throws InterruptedException {
        startInit();
        // Init counts as done at the first host event. This only works if nothing has added an
        // event yet.
        idleUntil(() -> !hostEvents.isEmpty());
    }

    /** The host's doChannelInit, without waiting for an answer. */
    protected void startInit() {
        // A new container on every call. Callers that start init twice replace the earlier one.
        container = new JuHeSdkContainer_WanNeng();
        container.onCreate(game);
        container.doChannelInit(game, new OnInitCallBack() {
            public void onInitSuccess(Object data) {
                hostEvents.add("onInitSuccess");
            }

            public void onInitFailed(String code, String message, String extra) {
                hostEvents.add("onInitFailed " + message);
            }
        });
    }

    /** The host asks for login; returns the SDK page Android starts. */
    protected UniversalActivity openLogin() throws InterruptedException {
        container.doChannelLogin(new OnChannelLoginCallback() {
            public void onLoginSuccess(ChannelUserInfo info) {
                hostEvents.add("onLoginSuccess " + info.getChannel_username() + " " + info.getChannel_userid());
            }

            public void onLoginFailed(String code, String message, String extra) {
                hostEvents.add("onLoginFailed " + message);
            }

            public void onLogoutSuccess(String message) {
                hostEvents.add("onLogoutSuccess");
            }
        });
        return startedUniversalActivity();
    }

    protected void registerOnServer(String account, String pass) {
        // Status 1 means registered. The call runs on the test thread, so the account exists when
        // it returns.
        assertTrue(new RegisterModelImpl().getUserRegisterMapper(account, pass, "", "").getStatus() == 1);
    }

    /** A phone-registered account (phone bound, password known), as the SDK's phone register makes it. */
    protected void registerPhoneOnServer(String phone, String pass) {
        // The SMS send makes the server hold a code for this phone. lastCode reads that code back,
        // so the register must come after the send.
        SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("send_sms"), BuildParameters.getInstance()
                .startBuild(new HashMap<>(Map.of("phone", phone, "type", "register", "user_id", ""))));
        assertTrue(new RegisterModelImpl().getSmsRegisterMapper(phone, pass, server.lastCode(phone), "", "").getStatus() == 1);
    }

    /**
     * Each input is a compound view; the text goes into its inner commonEdit_edit.
     */
    protected static void type(Activity page, String field, String text) {
        ((EditText) page.findViewById(id(field)).findViewById(id("commonEdit_edit"))).setText(text);
    }

    /** Init, then a player logs in with the password page and picks the main account on the sub-account page. */
    protected void logIn(String account, String pass) throws InterruptedException {
        registerOnServer(account, pass);
        UniversalActivity login = openLogin();
        type(login, "userLogin_accountEdit", account);
        type(login, "userLogin_passEdit", pass);
        click(login.findViewById(id("userLogin_loginButton")));
        pickMainAccount();
    }

    /** After a main-account login: on the sub-account page the player picks the main account (listed first). */
    protected void pickMainAccount() throws InterruptedException {
        UniversalActivity select = startedUniversalActivity();
        ListView list = select.findViewById(id("baseSubAccount_listView"));
        // Row 0 is the add-sub-account header, so the main account is row 1. Waiting for that
        // row's view ensures the list has loaded.
        idleUntil(() -> list.getAdapter().getCount() > 1 && list.getAdapter().getView(1, null, list) != null);
        // The count is taken before the click, so an earlier login event cannot satisfy the wait.
        int told = hostEvents.size();
        click(list.getAdapter().getView(1, null, list));
        idleUntil(() -> CommonStatus.getInstance().getHasLogin() && hostEvents.size() > told
                && hostEvents.get(hostEvents.size() - 1).startsWith("onLoginSuccess"));
    }

    /** The next login after a login: the auto-login page offers the saved account; "change account" opens the login page. */
    protected UniversalActivity changeAccount() throws InterruptedException {
        // 自动登录页的转圈动画会让 Robolectric 自己推着时钟走：暂停画帧，点“切换账号”后再放开
        ShadowChoreographer.setPaused(true);
        UniversalActivity page = openLogin();
        click(page.findViewById(id("autoLogin_changeAccountButton")));
        // Frames resume only after the click, so the spinner cannot drive the clock while the page
        // switches.
        ShadowChoreographer.setPaused(false);
        // 100 ms gives the login page time to lay out, so isShown reflects the switch.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(page.findViewById(id("userLogin_loginButton")).isShown());
        return page;
    }

    /** Runs the main looper until the condition holds, as Android would while the SDK works in the background. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 15-second cap. The 10 ms sleep lets the SDK's background threads progress between
        // main-looper idles.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs work posted just as the condition turned true. The assert then fails
        // with "timed out" if the condition never held.
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Builds the UniversalActivity the SDK asked Android to start. */
    protected UniversalActivity startedUniversalActivity() throws InterruptedException {
        // getNextStartedActivity consumes the start request, so the next call sees only a newer
        // one.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the page through create, start and resume. The controller is kept for
        // later lifecycle steps.
        pageController = Robolectric.buildActivity(UniversalActivity.class, intent).setup();
        return pageController.get();
    }

    protected static int id(String name) {
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    protected static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                MResource.getIdByName(RuntimeEnvironment.getApplication(), "string", name));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The player taps the view and a notice comes up: returns its text once the player has closed it. */
    protected static String noticeAfter(View view) throws InterruptedException {
        Dialog before = latestDialog();
        click(view);
        // Comparing against the dialog before the click keeps an old notice from counting. The
        // exit button tells a notice apart from other dialogs.
        idleUntil(() -> latestDialog() != before && latestDialog().isShowing()
                && latestDialog().findViewById(id("notifyExitButton")) != null);
        Dialog notice = latestDialog();
        String text = ((TextView) notice.findViewById(id("notifyContentView"))).getText().toString();
        click(notice.findViewById(id("notifyExitButton")));
        return text;
    }

    protected static View click(View view) {
        // Idling after the click runs whatever the click posted before the caller checks state.
        view.performClick();
        shadowOf(getMainLooper()).idle();
        return view;
    }
}
