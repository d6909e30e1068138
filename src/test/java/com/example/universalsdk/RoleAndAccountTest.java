/*
 * Drives the SDK end to end under Robolectric against the platform server set up in SdkTestBase.
 * It checks role submission, the red-packet logo, real-name verification, logout and account
 * switching, and the exit prompt. Each test first inits through the JuHe container and usually
 * logs in, then acts as the host or the player. It waits with idleUntil for background HTTP work
 * to reach the main looper. Callback results are gathered as strings in said and hostEvents, so
 * order and content are checked in one assertion, and SDK state is read back from the CommonStatus
 * singleton that the base class resets before each test.
 */
package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonVerifyId;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoleAndAccountTest extends SdkTestBase {
    /**
     * Outcomes reported through note callbacks, in arrival order; JUnit builds a new test instance
     * per test, so each test starts with an empty list.
     */
    private final List<String> said = new ArrayList<>();

    /**
     * Records name, a space, then both arguments joined with nothing between, so whichever
     * argument carries the message the entry reads like "fail 用户未登录".
     */
    private CommonCallback note(final String name) {
        return new CommonCallback() {
            public void callback(String first, String second) {
                said.add(name + " " + first + second);
            }
        };
    }

    @Test
    public void submitInfoCallsBackAndFailsWhenLoggedOutOrRefused() throws Exception {
        // Before init and login the submit must fail at once: the assertion below runs without
        // idling, so the fail callback has to be called synchronously.
        UniversalSDK.getInstance().universalSDKSubmitInfo("1", "r1", "勇者", "1", "s1", "一区", note("success"), note("fail"));
        assertEquals("[fail 用户未登录]", said.toString());

        initThroughContainer();
        logIn("role01", "pass1234");
        // After login the success answer arrives from background work, hence the wait for a second
        // entry.
        UniversalSDK.getInstance().universalSDKSubmitInfo("2", "r1", "勇者", "12", "s1", "一区", note("success"), note("fail"));
        idleUntil(() -> said.size() == 2);
        assertEquals("success 成功", said.get(1));
        // The server keeps each submitted role as a map of request fields; joining seven of them
        // checks each argument landed in its own field, with user_id taken from the logged-in user
        // rather than passed in.
        Map<String, String> role = server.getRoles().get(0);
        assertEquals("2 " + CommonStatus.getInstance().getUserInfo().getId() + " r1 勇者 12 s1 一区",
                role.get("type") + " " + role.get("user_id") + " " + role.get("role_id") + " " + role.get("role_name")
                        + " " + role.get("role_level") + " " + role.get("server_id") + " " + role.get("server_name"));

        // Makes the server refuse role_info with status 0 and a message; the fail callback must
        // receive that message unchanged.
        server.setAnswer("role_info", "status", 0);
        server.setAnswer("role_info", "return_msg", "角色信息有误");
        UniversalSDK.getInstance().universalSDKSubmitInfo("2", "r1", "勇者", "13", "s1", "一区", note("success"), note("fail"));
        idleUntil(() -> said.size() == 3);
        assertEquals("fail 角色信息有误", said.get(2));
    }

    @Test
    public void hostSubmitsRolesAndRoleLoginShowsTheRedPacketLogo() throws Exception {
        initThroughContainer();
        logIn("role02", "pass1234");
        JuHeGameData data = new JuHeGameData();
        data.setRoleId("r2");
        data.setRoleName("法师");
        data.setRoleLevel("1");
        data.setServerId("s2");
        data.setServerName("二区");
        // Create, level-up and role-login submits are recorded by the server as types 1, 2 and 3;
        // the role-login submit is the one the test ties to the logo.
        container.doChannelSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);
        // The same data object is reused, so level-up and login both carry level 2, as "[1:1, 2:2,
        // 3:2]" expects.
        data.setRoleLevel("2");
        container.doChannelSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        container.doChannelSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LOGIN);

        ViewGroup content = game.findViewById(android.R.id.content);
        // The server records and the added logo arrive by different paths, so both are waited for
        // together.
        idleUntil(() -> server.getRoles().size() == 3 && content.getChildCount() > 0);
        List<String> types = new ArrayList<>();
        for (Map<String, String> role : server.getRoles()) {
            types.add(role.get("type") + ":" + role.get("role_level"));
        }
        assertEquals("[1:1, 2:2, 3:2]", types.toString());

        // The logo is taken as the last child of the game's content view, the view added most
        // recently.
        View logo = content.getChildAt(content.getChildCount() - 1);
        assertTrue(logo instanceof ImageView);
        click(logo);
        Dialog page = latestDialog();
        assertTrue(page.isShowing());
        // The WebView is the first child of userCenter_layout in the dialog the click opened; its
        // last loaded URL shows which page was requested.
        WebView web = (WebView) ((ViewGroup) page.findViewById(id("userCenter_layout"))).getChildAt(0);
        assertEquals("http://sdk-debug.example/sdk.php/hongbao.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void hostRealNameChecksTheIdCardThenReloadsTheUserAndTellsTheHost() throws Exception {
        initThroughContainer();
        logIn("real01", "pass1234");
        UserInfoMapper before = CommonStatus.getInstance().getUserInfo();
        // The host asks for real-name checking; the SDK is expected to start UniversalActivity
        // showing the CommonVerifyId fragment.
        container.doChannelShiMing(2, result -> said.add("onShiMingResult " + result));
        UniversalActivity page = startedUniversalActivity();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof CommonVerifyId);

        type(page, "commonVerifyId_realNameEdit", "张三");
        // A ten-digit ID number is rejected on the page with the placeIdCard notice.
        type(page, "commonVerifyId_idCardEdit", "1101011990");
        click(page.findViewById(id("commonVerifyId_button")));
        assertEquals(string("placeIdCard"), ((TextView) latestDialog().findViewById(id("notifyContentView"))).getText().toString());

        // Counts host events first so the wait below only matches an event caused by this verify.
        int events = hostEvents.size();
        // An 18-character number passes; the SDK then reloads the user and reports login to the
        // host again.
        type(page, "commonVerifyId_idCardEdit", "11010119900307123X");
        click(page.findViewById(id("commonVerifyId_button")));
        idleUntil(() -> hostEvents.size() > events);
        assertEquals("onLoginSuccess real01 " + before.getId(), hostEvents.get(events));
        assertTrue(page.isFinishing());
        // Not the same object but the same id: the user info was replaced by a freshly loaded
        // copy, not edited in place.
        assertNotSame(before, CommonStatus.getInstance().getUserInfo());
        assertEquals(before.getId(), CommonStatus.getInstance().getUserInfo().getId());
        assertEquals("[onShiMingResult success]", said.toString());
    }

    @Test
    public void hostLogoutAndSwitchAccountLogOutHideTheBallAndTheNextLoginAsksAgain() throws Exception {
        initThroughContainer();
        logIn("quit01", "pass1234");
        // Waits until the float ball is visible so that hiding it on logout is an observable
        // change.
        idleUntil(() -> CommonStatus.getInstance().getFloatView().getVisibility() == View.VISIBLE);
        OnLogoutCallBack logout = message -> said.add("onLogoutSuccess");
        container.doChannelLogout(logout);
        // Logout work posted to the main looper runs here before the state checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(CommonStatus.getInstance().getHasLogin());
        assertNull(CommonStatus.getInstance().getUserInfo());
        assertEquals(View.GONE, CommonStatus.getInstance().getFloatView().getVisibility());
        assertEquals(0, CommonStatus.getInstance().getFloatView().getChildCount());

        // Switch account reports through the same logout callback, so two onLogoutSuccess entries
        // are expected, checked without idling.
        container.doChannelSwitchAccount(logout);
        assertEquals("[onLogoutSuccess, onLogoutSuccess]", said.toString());

        // 下一次登录不回到上个账号的小号页：自动登录页可换账号，另一个账号在登录页登录
        registerOnServer("quit02", "pass5678");
        // The next login opens the auto-login page for the saved account; changeAccount moves to
        // the password page so quit02 logs in instead of quit01.
        UniversalActivity login = changeAccount();
        type(login, "userLogin_accountEdit", "quit02");
        type(login, "userLogin_passEdit", "pass5678");
        click(login.findViewById(id("userLogin_loginButton")));
        pickMainAccount();
        assertEquals("onLoginSuccess quit02 10002", hostEvents.get(hostEvents.size() - 1));
    }

    @Test
    public void hostExitAndBackKeyAskFirstAndCancelStays() throws Exception {
        initThroughContainer();
        // Exit with a null callback asks for confirmation in a dialog instead of exiting.
        container.doChannelAppExit(null);
        shadowOf(getMainLooper()).idle();
        Dialog asked = latestDialog();
        assertEquals("确定退出应用吗？", ((TextView) asked.findViewById(id("notifyContentView"))).getText().toString());
        click(asked.findViewById(id("cancel_button")));
        assertFalse(asked.isShowing());

        UniversalActivity login = openLogin();
        // The back key on the login page shows a new confirm dialog, a different object from the
        // first; cancelling it must leave the login page running.
        login.onBackPressed();
        shadowOf(getMainLooper()).idle();
        Dialog back = latestDialog();
        assertNotSame(asked, back);
        assertTrue(back.isShowing());
        assertEquals("确定退出应用吗？", ((TextView) back.findViewById(id("notifyContentView"))).getText().toString());
        click(back.findViewById(id("cancel_button")));
        assertFalse(back.isShowing());
        assertFalse(login.isFinishing());
    }
}
