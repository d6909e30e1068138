/*
 * Payment tests for two entry points: the SDK's universalSDKPay with a UniversalPaymentCallback,
 * and the container's doChannelPay with an OnPayCallBack. Both callbacks append a string to the
 * shared paid list, so assertions read the outcomes in order. payPage waits for the started pay
 * activity and builds it with a controller. close taps back, destroys the page and waits for the
 * callback that follows. umengEvents filters the recorded UMGameAgent events by prefix to count
 * what was reported.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.Utils.BuildParameters;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.utils.JuHePayInfo;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {
    /**
     * Shared by both callback objects. Each outcome adds one entry, so an index is the order of
     * the calls.
     */
    private final List<String> paid = new ArrayList<>();

    private final UniversalPaymentCallback callback = new UniversalPaymentCallback() {
        public void spendSuccess() {
            paid.add("spendSuccess");
        }

        public void spendFailed(String message) {
            paid.add("spendFailed " + message);
        }
    };

    private final OnPayCallBack hostPay = new OnPayCallBack() {
        public void onPaySuccess(String message) {
            paid.add("onPaySuccess");
        }

        public void onPayFailed(String code, String message, String extra) {
            paid.add("onPayFailed " + message);
        }
    };

    private void pay(String orderId) {
        // Every argument except the order id is fixed: product gem60, price "6", role, and server.
        UniversalSDK.getInstance().universalSDKPay(orderId, "gem60", "6", "60钻石", "60钻石", "r1", "勇者", "s1", "一区", callback);
    }

    private void hostPays(String orderId) {
        JuHePayInfo info = new JuHePayInfo();
        info.setJuHeOrderId(orderId);
        info.setProductId("gem60");
        info.setProductPrice("6");
        info.setProductName("60钻石");
        container.doChannelPay(info, hostPay);
    }

    /** The pay page Android starts (kept with its controller, so that it can be destroyed as Android would). */
    private ActivityController<UniversalActivity> payPage() throws InterruptedException {
        // The pay activity is started asynchronously, so the test waits until an intent is queued
        // before taking it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup drives the page through create, start and resume, the way Android would.
        return Robolectric.buildActivity(UniversalActivity.class, intent).setup();
    }

    /** The player taps the page's back button; Android then destroys the finished page. */
    private void close(ActivityController<UniversalActivity> page) throws InterruptedException {
        // The size before closing lets the wait below detect the new callback entry.
        int before = paid.size();
        click(page.get().findViewById(id("payment_bar")).findViewById(id("baseFull_backButton")));
        assertTrue(page.get().isFinishing());
        // The result is reported only after the page is destroyed, so the lifecycle runs to its
        // end before waiting.
        page.pause().stop().destroy();
        idleUntil(() -> paid.size() > before);
    }

    private List<String> umengEvents(String prefix) {
        List<String> found = new ArrayList<>();
        // Iterates over a copy so that events added while reading do not disturb the loop.
        for (String event : new ArrayList<>(UMGameAgent.events)) {
            if (event.startsWith(prefix)) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void paidOrdersSucceedAndTheFirstIsReportedToUmengOnce() throws Exception {
        UMGameAgent.events.clear();
        UniversalSDK.getInstance().universalSDKYouMengPreInit(game);
        idleUntil(() -> UMGameAgent.events.contains("init"));
        // Pre-init is reported before the init event.
        assertTrue(UMGameAgent.events.get(0).startsWith("preInit"));

        pay("G1000");
        // Paying before anyone logs in fails at once with the not-logged-in message.
        assertEquals("[spendFailed 用户未登录]", paid.toString());

        initThroughContainer();
        logIn("payer01", "pass1234");
        // Events are cleared after login, so only this payment's events are counted.
        UMGameAgent.events.clear();
        pay("G1001");
        ActivityController<UniversalActivity> page = payPage();
        String payOrderId = page.getIntent().getStringExtra("pay_order_id");
        // transdata is built the same way the SDK builds it from the page's pay_order_id, so the
        // loaded URL can be compared exactly.
        String transdata = BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("pay_order_id", payOrderId);
        }});
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(id("payment_content"))).getChildAt(0);
        assertEquals("http://sdkdebug.sdkhost.example/sdk.php/PayEntry?fromwap=1&transdata=" + transdata,
                shadowOf(web).getLastLoadedUrl());
        // The order is marked paid before closing so that the check after close reports success.
        server.markPaid(payOrderId);
        close(page);
        assertEquals("[spendFailed 用户未登录, spendSuccess]", paid.toString());
        assertEquals(1, umengEvents("onEvent start_pay").size());
        assertTrue(umengEvents("onEvent start_pay").get(0).contains("pay_order_id=" + payOrderId));
        // The pay page adds exactly one onResume and one onPause.
        assertTrue(umengEvents("onResume").size() == 1 && umengEvents("onPause").size() == 1);
        assertEquals(1, umengEvents("onEvent first_pay").size());
        // Price "6" is reported as money 6.0, with one item of gem60.
        assertEquals("[pay money=6.0 item=gem60 number=1 price=6.0 source=21]", umengEvents("pay ").toString());

        pay("G1002");
        page = payPage();
        server.markPaid(page.getIntent().getStringExtra("pay_order_id"));
        close(page);
        assertEquals("spendSuccess", paid.get(2));
        assertEquals(2, umengEvents("onEvent start_pay").size());
        // The second paid order adds another start_pay event but no new first_pay, so first_pay is
        // reported only once.
        assertEquals(1, umengEvents("onEvent first_pay").size());
    }

    @Test
    public void hostPayFailsWhenLoggedOutUnpaidOrRefused() throws Exception {
        initThroughContainer();
        hostPays("J2000");
        // Without a login, host payment also fails at once.
        assertEquals("[onPayFailed 用户未登录]", paid.toString());

        logIn("payer02", "pass1234");
        hostPays("J2001");
        ActivityController<UniversalActivity> page = payPage();
        // The host's price "6" reaches the page as "6.0".
        assertEquals("6.0", page.getIntent().getStringExtra("price"));
        close(page);
        // Closing a page for an order that was never marked paid reports it as unpaid.
        assertEquals("onPayFailed 订单未支付", paid.get(1));

        // When spend_add is refused, the server's return_msg reaches the host and no pay page is
        // started.
        server.setAnswer("spend_add", "status", 0);
        server.setAnswer("spend_add", "return_msg", "商品已下架");
        hostPays("J2002");
        idleUntil(() -> paid.size() == 3);
        assertEquals("onPayFailed 商品已下架", paid.get(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
