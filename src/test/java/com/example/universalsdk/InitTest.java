/*
 * Robolectric tests start the SDK through the container helpers of SdkTestBase. They check three
 * things: the callbacks the host receives, how many posts of each kind reach the fake server, and
 * the shared CommonStatus singleton. Each test sets its server answers with setInit before
 * starting init, because the init response decides what follows: success, refusal, an update page
 * or the age badge. The @After hook resets the static Hume channel, so a channel set by one test
 * cannot affect later tests in the same run.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.hume.readapk.HumeSDK;
import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.View.JuHeAgeView;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.init.View.UpdateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** SDK initialisation through the JuHe container: init, refused init, update page, age-rating badge. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    /**
     * Only the first test sets a Hume channel. HumeSDK keeps it in static state, so it is cleared
     * after every test.
     */
    @After
    public void noHumeChannel() {
        HumeSDK.setChannel(null);
    }

    @Test
    public void initKeepsAnswerCreatesFloatWindowAndActivatesOnce() throws Exception {
        // A Hume channel is set on purpose. The promote_id check further down then proves that
        // this value is not used while that config switch is off.
        HumeSDK.setChannel("hume_77");
        initThroughContainer();
        assertEquals(Arrays.asList("onInitSuccess"), hostEvents);
        assertTrue(CommonStatus.getInstance().isInitSuccess);
        assertEquals("wx_demo_appid", CommonStatus.getInstance().getInitMapper().getAppid());
        assertNotNull(CommonStatus.getInstance().getFloatView());
        // After the first init, exactly one init post and one active post have reached the fake
        // server.
        assertEquals(1, server.posts("init"));
        assertEquals(1, server.posts("active"));
        // channel_config.xml 的 Channel_WanNengHume 是 "false"：不用 Hume 渠道，promote_id 仍是渠道号
        assertEquals("1001", BuildParameters.getInstance().getLocalMap().get("promote_id"));

        // Clearing the recorded host events lets the second init's callback be checked on its own.
        hostEvents.clear();
        initThroughContainer();
        assertEquals(Arrays.asList("onInitSuccess"), hostEvents);
        // A second init posts init again, making 2, but the active count stays at 1: activation is
        // not repeated within the same run.
        assertEquals(2, server.posts("init"));
        assertEquals(1, server.posts("active"));
    }

    @Test
    public void refusedInitTellsHostAndToasts() throws Exception {
        // Status 0 makes the fake server refuse init. The host still receives the SDK's own fixed
        // message, not the server's return_msg, as the next assertion shows.
        server.setInit("status", 0);
        server.setInit("return_msg", "游戏不存在");
        initThroughContainer();
        assertEquals(Arrays.asList("onInitFailed 初始化配置错误，请检查"), hostEvents);
        // The toast appears later on the looper, so the test idles until it is the latest toast
        // instead of asserting at once.
        idleUntil(() -> "初始化失败，参数配置错误，请检查".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused init the shared flag stays false.
        assertFalse(CommonStatus.getInstance().isInitSuccess);
    }

    @Test
    public void updatePageOpensUrlAndCancelsOnlyWhenNotForced() throws Exception {
        // In this setup, version_code 2 gives an update page with a cancel button, while
        // version_code 1 further down gives one without.
        server.setInit("version_code", 2);
        // startInit is used here instead of initThroughContainer because the update page holds
        // init back. That is why no host event has arrived yet.
        startInit();
        UniversalActivity page = startedUniversalActivity();
        assertTrue(page.getSupportFragmentManager().findFragmentById(id("universalSDKLayout")) instanceof UpdateView);
        assertEquals("发现新版本", ((TextView) page.findViewById(id("updateView_title"))).getText().toString());
        assertEquals("修复了一些问题，请更新到最新版本。", ((TextView) page.findViewById(id("updateView_content"))).getText().toString());
        assertTrue(hostEvents.isEmpty());

        click(page.findViewById(id("updateView_updateButton")));
        // The update button starts an ACTION_VIEW intent for the download URL, which the test
        // takes from the shadow application.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://sdk-debug.example/sdk.php/download", open.getDataString());

        // Cancelling finishes the page, and only then does the host receive onInitSuccess.
        click(page.findViewById(id("updateView_cancelButton")));
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("onInitSuccess"), hostEvents);

        // 强制更新：没有取消
        hostEvents.clear();
        // Setting version_code to 1 turns the next init into a forced update.
        server.setInit("version_code", 1);
        startInit();
        UniversalActivity forced = startedUniversalActivity();
        assertEquals(View.GONE, forced.findViewById(id("updateView_cancelButton")).getVisibility());
        // While the forced update page is shown, the host never hears that init succeeded.
        assertTrue(hostEvents.isEmpty());
    }

    @Test
    public void loginPageShowsAgeBadgeThatOpensItsPage() throws Exception {
        initThroughContainer();
        UniversalActivity login = openLogin();
        // The age badge is shown asynchronously after the juhe_age post, so the test waits until
        // CommonStatus.tips exists and is showing.
        idleUntil(() -> CommonStatus.getInstance().tips != null && CommonStatus.getInstance().tips.isShowing());
        assertEquals(1, server.posts("juhe_age"));
        View badge = login.findViewById(id("juhe_age_tips"));
        // The badge's parent is positioned with FrameLayout margins. The expected offsets are 10
        // from the left and 20 from the top.
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) ((View) badge.getParent()).getLayoutParams();
        assertEquals(10, at.leftMargin);
        assertEquals(20, at.topMargin);

        click(badge);
        // Tapping the badge puts a JuHeAgeView into the base layout, and its WebView loads the age
        // page URL.
        Fragment agePage = login.getSupportFragmentManager().findFragmentById(id("universalSDBaseRelativeLayout"));
        assertTrue(agePage instanceof JuHeAgeView);
        WebView web = agePage.getView().findViewById(id("juheAgeView_webView"));
        assertEquals("http://sdk-debug.example/sdk.php/age.html", shadowOf(web).getLastLoadedUrl());
    }
}
