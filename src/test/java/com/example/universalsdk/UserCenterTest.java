/*
 * Checks the user-centre dialog the float ball opens: the URL it loads, and what calls through the
 * page's JavaScript bridge do to the dialog and the login. Each test inits, logs in and opens the
 * centre with openUserCentre, then drives the page through page(). page() calls the named method
 * on the interface registered as android from a separate thread, then runs the main looper. The
 * WebView is taken as the first child of userCenter_layout in whichever dialog is latest. Further
 * checks cover the share call's notice, new web pages opened from the centre, and the file chooser
 * answered through the container's onActivityResult.
 */
package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestBase {

    @Test
    public void ballOpensUserCentreWithPlayerParamsAndBridgeClosesResizesAndSwitchesUser() throws Exception {
        initThroughContainer();
        logIn("center01", "pass01");
        JuHeGameData role = new JuHeGameData();
        role.setRoleId("r7");
        role.setRoleName("hero");
        role.setRoleLevel("3");
        role.setServerId("s2");
        role.setServerName("east");
        // A role-login submit sets the role and server that the centre URL carries; waiting on
        // server_id makes sure the submit was handled.
        container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        idleUntil(() -> "s2".equals(CommonStatus.getInstance().server_id));

        Dialog center = openUserCentre();
        Uri url = Uri.parse(shadowOf(webView(center)).getLastLoadedUrl());
        assertEquals("debug-usercenter.example", url.getHost());
        assertEquals("r7", url.getQueryParameter("role_id"));
        assertEquals("hero", url.getQueryParameter("role_name"));
        assertEquals("s2", url.getQueryParameter("server_id"));
        assertEquals("east", url.getQueryParameter("server_name"));
        // The user id is the third space-separated word of the last host event, "onLoginSuccess
        // name id"; after picking the main account it serves as both user_id and child_user_id.
        String userId = hostEvents.get(hostEvents.size() - 1).split(" ")[2];
        assertEquals(userId, url.getQueryParameter("user_id"));
        assertEquals(userId, url.getQueryParameter("child_user_id"));
        assertEquals(CommonStatus.getInstance().getUserToken(), url.getQueryParameter("token"));

        // closeDialog dismisses the centre, so each later step opens a new one.
        page(center, "closeDialog", "{}");
        assertFalse(center.isShowing());

        center = openUserCentre();
        // percent 50 sets the dialog width to half the display width, integer-divided, e.g. 480
        // for a 960-pixel display.
        page(center, "changeWindowSize", "{\"percent\":50}");
        assertTrue(center.isShowing());
        assertEquals(game.getResources().getDisplayMetrics().widthPixels / 2, center.getWindow().getAttributes().width);

        center = openUserCentre();
        // startSwitchUser closes the centre, ends the login, clears floatImage and tells the host
        // onLogoutSuccess.
        page(center, "startSwitchUser", "{}");
        assertFalse(center.isShowing());
        assertFalse(CommonStatus.getInstance().getHasLogin());
        assertNull(CommonStatus.getInstance().floatImage);
        assertEquals("onLogoutSuccess", hostEvents.get(hostEvents.size() - 1));
    }

    @Test
    public void pageSharesToWeChatAndItsNewPageReturnsToUserCentre() throws Exception {
        // The appid in the init answer is set before init so the SDK copies it into
        // WeiXinController.weiXinAppId.
        server.setInit("appid", "wx_center_appid");
        initThroughContainer();
        assertEquals("wx_center_appid", WeiXinController.weiXinAppId);
        logIn("center02", "pass02");
        Dialog center = openUserCentre();

        // With no app installed to share to, the call shows the not-installed notice, which is
        // then closed.
        page(center, "shareWeixi", "{\"type\":1,\"shareType\":1,\"content\":\"c\",\"title\":\"t\",\"url\":\"https://share.example\"}");
        Dialog notice = latestDialog();
        assertEquals("未安装微信！", ((TextView) notice.findViewById(id("notifyContentView"))).getText().toString());
        click(notice.findViewById(id("notifyExitButton")));

        // A page on the user-centre host hides the centre and opens a new dialog whose URL gains
        // the token; closeWindow closes it and shows the centre again.
        page(center, "openNewWebPage", "https://debug-usercenter.example/news");
        assertFalse(center.isShowing());
        Dialog news = latestDialog();
        assertTrue(news.isShowing());
        Uri newsUrl = Uri.parse(shadowOf(webView(news)).getLastLoadedUrl());
        assertEquals("/news", newsUrl.getPath());
        assertEquals(CommonStatus.getInstance().getUserToken(), newsUrl.getQueryParameter("token"));
        page(news, "changeWindowSize", "{\"percent\":50}");
        assertTrue(news.isShowing());
        page(news, "closeWindow", "");
        assertFalse(news.isShowing());
        assertTrue(center.isShowing());

        // 别的网站的页面打开时不带账号信息
        page(center, "openNewWebPage", "https://news.example/list");
        // The URL is loaded exactly as given, with no query added.
        assertEquals("https://news.example/list", shadowOf(webView(latestDialog())).getLastLoadedUrl());
    }

    @Test
    public void pageFileChooserGetsPickedImageOrNoneWhenCancelled() throws Exception {
        initThroughContainer();
        logIn("center03", "pass03");
        WebView web = webView(openUserCentre());
        final List<Uri[]> handed = new ArrayList<>();
        // Collects every value handed to the page, including null.
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                handed.add(value);
            }
        };

        Uri picked = Uri.parse("content://media/external/images/media/7");
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The result goes through the container, which hands the picked Uri back as a one-element
        // array.
        container.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, handed.size());
        assertEquals(picked, handed.get(0)[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(game).getNextStartedActivityForResult();
        // A cancelled pick hands null to the callback, so the page is still answered.
        container.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(2, handed.size());
        assertNull(handed.get(1));
    }

    private Dialog openUserCentre() throws InterruptedException {
        // floatImage is set once the ball shows after login; clicking it opens the centre as the
        // latest dialog.
        idleUntil(() -> CommonStatus.getInstance().floatImage != null);
        click(CommonStatus.getInstance().floatImage);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static WebView webView(Dialog dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(id("userCenter_layout"))).getChildAt(0);
    }

    /** The page's script calling window.android.name(text): on the WebView's own thread, then Android runs what it posted. */
    private static void page(Dialog dialog, String name, String text) throws Exception {
        // getDeclaredMethod finds the one-String method even if it is not public, and
        // setAccessible allows calling it; get waits up to five seconds before idle runs what the
        // call posted.
        Object bridge = shadowOf(webView(dialog)).getJavascriptInterface("android");
        Method method = bridge.getClass().getDeclaredMethod(name, String.class);
        method.setAccessible(true);
        FutureTask<Object> js = new FutureTask<>(() -> method.invoke(bridge, text));
        new Thread(js).start();
        js.get(5, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }
}
