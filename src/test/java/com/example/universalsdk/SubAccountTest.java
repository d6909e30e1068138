/*
 * Tests the sub-account page the SDK starts after a password login: listing, picking, adding,
 * marking a default, its explain and default-login views, and changing account. Each test
 * registers a main account on the server, often adds sub-accounts there, then logs in through
 * selectionPage and works on the page's ListView through adapter-built row views. Row 0 holds the
 * add button, row 1 the main account and later rows the sub-accounts. This is why listOf waits for
 * a count one more than the number of accounts: main plus one sub gives listOf(page, 2) and a
 * count of 3. Results are checked through hostEvents, CommonStatus and the default sub-account
 * kept in SaveInfoUtils.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.UserCenterDialog;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubAccountTest extends SdkTestBase {

    /** The player logs in on the password page; returns the sub-account page the SDK starts. */
    private UniversalActivity selectionPage(String account, String pass) throws InterruptedException {
        UniversalActivity login = openLogin();
        type(login, "userLogin_accountEdit", account);
        type(login, "userLogin_passEdit", pass);
        click(login.findViewById(id("userLogin_loginButton")));
        // Unlike logIn this stops before any pick, so the test can act on the sub-account page
        // itself.
        return startedUniversalActivity();
    }

    /**
     * Waits for entries + 1 rows and a buildable row 1, since the list fills only after the login
     * answer comes back.
     */
    private static ListView listOf(UniversalActivity page, int entries) throws InterruptedException {
        ListView list = page.findViewById(id("baseSubAccount_listView"));
        idleUntil(() -> list.getAdapter().getCount() == entries + 1 && list.getAdapter().getView(1, null, list) != null);
        return list;
    }

    /**
     * Builds a fresh row view from the adapter on every call, so it reflects data changed by an
     * earlier click, such as the tick icon.
     */
    private static View entry(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String mainText(View entry) {
        return ((TextView) entry.findViewById(id("singleSubAccount_mainText"))).getText().toString();
    }

    /**
     * Reads the resource id the default button's drawable was created from, to compare with ids
     * from drawable().
     */
    private static int tickIcon(View entry) {
        return shadowOf(((ImageButton) entry.findViewById(id("singleSubAccount_defaultButton"))).getDrawable()).getCreatedFromResId();
    }

    private static int drawable(String name) {
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "drawable", name);
    }

    /**
     * Throws if no host event has been recorded yet, which is why some waits check isEmpty first.
     */
    private String lastHostEvent() {
        return hostEvents.get(hostEvents.size() - 1);
    }

    @Test
    public void pickingASubAccountLogsItIn() throws InterruptedException {
        initThroughContainer();
        registerOnServer("player01", "pass123456");
        // The server returns the new sub-account's id, later expected as both the host user id and
        // the current user id.
        String subId = server.addSubAccount("player01", "小号甲");
        UniversalActivity page = selectionPage("player01", "pass123456");

        ListView list = listOf(page, 2);
        // Row 1 is the main account, labelled with the mainAccountCantPayment text rather than a
        // nickname.
        assertEquals(string("mainAccountCantPayment"), mainText(entry(list, 1)));
        assertEquals("小号甲", mainText(entry(list, 2)));

        click(entry(list, 2));
        idleUntil(() -> lastHostEvent().startsWith("onLoginSuccess"));
        // The host user name is the main account name with "_1" appended, and the user id is the
        // sub-account's.
        assertEquals("onLoginSuccess player01_1 " + subId, lastHostEvent());
        assertEquals(subId, CommonStatus.getInstance().getUserInfo().getId());
        assertTrue(page.isFinishing());
    }

    @Test
    public void addSubAccountRefusesEmptyNicknameThenRefreshesList() throws InterruptedException {
        initThroughContainer();
        registerOnServer("player02", "pass123456");
        ListView list = listOf(selectionPage("player02", "pass123456"), 1);

        // Row 0 carries the add button, which opens the nickname dialog.
        click(entry(list, 0).findViewById(id("addSubButton_button")));
        Dialog add = latestDialog();
        // Confirming with an empty nickname shows a notice and keeps the add dialog open.
        click(add.findViewById(id("addSubAccount_confirmButton")));
        assertEquals("请输入小号昵称", ((TextView) latestDialog().findViewById(id("notifyContentView"))).getText().toString());
        assertTrue(add.isShowing());

        ((EditText) add.findViewById(id("addSubAccount_nicknameEdit"))).setText("打金号");
        click(add.findViewById(id("addSubAccount_confirmButton")));
        // The list grows from 2 to 3 rows once the server has created the sub-account, and the add
        // dialog closes.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("打金号", mainText(entry(list, 2)));
        assertFalse(add.isShowing());
    }

    @Test
    public void defaultSubAccountIsLoggedInDirectlyNextTime() throws InterruptedException {
        initThroughContainer();
        registerOnServer("player03", "pass123456");
        String subId = server.addSubAccount("player03", "默认号");
        UniversalActivity page = selectionPage("player03", "pass123456");
        // mainUserId is read while the main account is current; the default sub-account is stored
        // under it.
        String mainId = CommonStatus.getInstance().mainUserId;
        ListView list = listOf(page, 2);

        // The tick toggles: the first click stores the sub id with the coloured icon, the second
        // clears it to null with the grey icon, the third sets it again for the login below.
        click(entry(list, 2).findViewById(id("singleSubAccount_defaultButton")));
        assertEquals(subId, SaveInfoUtils.getInstance().getDefaultSubAccount(mainId));
        assertEquals(drawable("universal_color_yes_icon"), tickIcon(entry(list, 2)));
        click(entry(list, 2).findViewById(id("singleSubAccount_defaultButton")));
        assertNull(SaveInfoUtils.getInstance().getDefaultSubAccount(mainId));
        assertEquals(drawable("grey_yes_icon"), tickIcon(entry(list, 2)));
        click(entry(list, 2).findViewById(id("singleSubAccount_defaultButton")));

        // 切换账号回登录页，再登录：不再显示小号页，直接登录默认小号
        click(page.findViewById(id("baseSubAccount_changeAccountButton")));
        // Change account starts the password login page.
        UniversalActivity login = startedUniversalActivity();
        type(login, "userLogin_accountEdit", "player03");
        type(login, "userLogin_passEdit", "pass123456");
        click(login.findViewById(id("userLogin_loginButton")));
        // With a default stored, login reports that sub-account to the host directly and starts no
        // further activity, so the sub-account page is skipped.
        idleUntil(() -> !hostEvents.isEmpty() && lastHostEvent().startsWith("onLoginSuccess"));
        assertEquals("onLoginSuccess player03_1 " + subId, lastHostEvent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void explainAndDefaultViewsCloseAndChangeAccountGoesToLogin() throws InterruptedException {
        initThroughContainer();
        registerOnServer("player04", "pass123456");
        UniversalActivity page = selectionPage("player04", "pass123456");

        // The explain text comes from child_account_description in the init answer; its confirm
        // button removes the view from the page.
        click(page.findViewById(id("baseSubAccount_subAccountExplainButton")));
        TextView explain = page.findViewById(id("subAccountExplainView_text"));
        assertEquals(CommonStatus.getInstance().getInitMapper().getChild_account_description(), explain.getText().toString());
        click(page.findViewById(id("subAccountExplainView_confirmButton")));
        assertNull(page.findViewById(id("subAccountExplainView_text")));

        // The default-login view opens and closes the same way, looked up on the page by id each
        // time.
        click(page.findViewById(id("baseSubAccount_defaultLoginButton")));
        assertNotNull(page.findViewById(id("defaultLoginView_text")));
        click(page.findViewById(id("defaultLoginView_confirmButton")));
        assertNull(page.findViewById(id("defaultLoginView_text")));

        // Change account finishes the sub-account page and starts the login page.
        click(page.findViewById(id("baseSubAccount_changeAccountButton")));
        assertTrue(page.isFinishing());
        UniversalActivity login = startedUniversalActivity();
        assertNotNull(login.findViewById(id("userLogin_loginButton")));
    }

    @Test
    public void userCentreSwitchShowsSubAccountPageOnNextLogin() throws Exception {
        initThroughContainer();
        logIn("player05", "pass123456");
        String mainId = CommonStatus.getInstance().mainUserId;
        String subId = server.addSubAccount("player05", "切换号");
        // Stores a default sub-account directly so the switch can be seen to clear it.
        SaveInfoUtils.getInstance().setDefaultSubAccount(mainId, subId);

        // Opens the user-centre dialog without the float ball; its WebView has a JavaScript
        // interface registered as android.
        new UserCenterDialog(game).showBaseUserCenterUrl();
        Dialog centre = latestDialog();
        WebView web = (WebView) ((ViewGroup) centre.findViewById(id("userCenter_layout"))).getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // getMethod finds only public methods; setAccessible still allows the call if the bridge
        // class itself is not public.
        Method switchChild = bridge.getClass().getMethod("switchChildAccount", String.class);
        switchChild.setAccessible(true);
        // 网页经JS桥在WebView的线程上调用
        FutureTask<Object> js = new FutureTask<>(() -> switchChild.invoke(bridge, "{}"));
        new Thread(js).start();
        js.get(5, TimeUnit.SECONDS);
        // The switch logs out to the host, closes the centre and clears the stored default, so the
        // next login shows the sub-account page again.
        idleUntil(() -> lastHostEvent().equals("onLogoutSuccess"));
        assertFalse(centre.isShowing());
        assertNull(SaveInfoUtils.getInstance().getDefaultSubAccount(mainId));

        // The next login lists the main account and the sub-account again, and picking row 2 logs
        // in the sub-account.
        ListView list = listOf(openLogin(), 2);
        click(entry(list, 2));
        idleUntil(() -> lastHostEvent().startsWith("onLoginSuccess"));
        assertEquals("onLoginSuccess player05_1 " + subId, lastHostEvent());
    }
}
