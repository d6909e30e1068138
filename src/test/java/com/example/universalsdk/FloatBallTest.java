/*
 * Robolectric tests of the floating ball shown after login. Each test sets init reply fields on
 * the test server, starts the SDK through the container, logs in, and waits with shownBall until
 * the ball is visible. It then checks one area: the ball's position, the corner badge (read by
 * reflection), dragging with its snap to the nearer side, hiding, logout, or how activity pause
 * and resume show or hide the ball.
 */
package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.View.FloatImage;
import com.gartavia.callback.OnLogoutCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends SdkTestBase {

    @Test
    public void ballShowsAfterLoginWithDailyBadgeAndGoesOnHideAndLogout() throws Exception {
        // This is set before initialising so that the init reply carries it.
        server.setInit("icon_place", 80);
        initThroughContainer();
        logIn("ball01", "pass01");

        FloatImage image = shownBall();
        FloatWindowLayout ball = CommonStatus.getInstance().getFloatView();
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertSame(image, ball.getChildAt(0));
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // icon_place 80：屏幕中线往下 (80-50)% 的可用高度
        int usable = game.getWindowManager().getDefaultDisplay().getHeight() - image.getLayoutParams().height;
        assertEquals(0.3 * usable, ((WindowManager.LayoutParams) ball.getLayoutParams()).y, 1.0);
        // The badge is shown the first time the ball appears that day; clicking the ball clears it
        // and opens a dialog, which is dismissed here.
        assertTrue(corner(image));

        click(image);
        assertFalse(corner(image));
        latestDialog().dismiss();

        UniversalSDK.getInstance().hideFloatView();
        // Idling the main looper lets any posted work finish before the asserts.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ball.getChildCount());
        assertEquals(View.GONE, ball.getVisibility());

        // 同一天再显示：不再有角标
        UniversalSDK.getInstance().showFloatView();
        assertFalse(corner(shownBall()));

        // Logging out through the container clears floatImage as well as hiding the ball.
        container.doChannelLogout(new OnLogoutCallBack() {
            public void onLogoutSuccess(String message) {
                hostEvents.add("logout");
            }
        });
        shadowOf(getMainLooper()).idle();
        assertNull(CommonStatus.getInstance().floatImage);
        assertEquals(0, ball.getChildCount());
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void dragMovesBallAndItSticksToNearerSideWithoutBadgeWhenActivityOff() throws Exception {
        server.setInit("activity_swith", 0);
        initThroughContainer();
        logIn("ball02", "pass02");
        FloatImage image = shownBall();
        assertFalse(corner(image));
        FloatWindowLayout ball = CommonStatus.getInstance().getFloatView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int screenWidth = game.getResources().getDisplayMetrics().widthPixels;

        int y = params.y;
        // 按在球上往右拖过屏幕中线：移动后贴右边
        drag(ball, 10, 10, 10 + screenWidth / 2, 50);
        assertEquals(y + 40, params.y);
        assertEquals(screenWidth - ball.getWidth(), params.x);

        // 往左拖到左半边：贴左边
        drag(ball, 10, 10, 10 - screenWidth / 2 - 40, 10);
        // This drag has no vertical change, so y keeps the earlier +40, and because the finger
        // ends on the left half, x snaps to 0.
        assertEquals(y + 40, params.y);
        assertEquals(0, params.x);
    }

    @Test
    public void lifecycleKeepsBallWithGameActivities() throws Exception {
        // Registers lifecycle callbacks on the application; the ball's hiding on pause and showing
        // on resume depend on them.
        UniversalSDK.getInstance().ListenActivity(RuntimeEnvironment.getApplication());
        initThroughContainer();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(View.GONE, CommonStatus.getInstance().getFloatView().getVisibility());

        logIn("ball03", "pass03");
        shownBall();
        FloatWindowLayout ball = CommonStatus.getInstance().getFloatView();
        other.pause();
        assertEquals(View.GONE, ball.getVisibility());
        other.resume();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // Resuming also makes that activity the SDK's current context.
        assertSame(other.get(), CommonStatus.getInstance().universalContext);
        // SDK自己的页面不影响悬浮球
        Robolectric.buildActivity(UniversalActivity.class).setup().pause();
        assertEquals(View.VISIBLE, ball.getVisibility());

        container.doChannelLogout(new OnLogoutCallBack() {
            public void onLogoutSuccess(String message) {
            }
        });
        shadowOf(getMainLooper()).idle();
        // After logout, pause and resume no longer bring the ball back.
        other.pause().resume();
        assertEquals(View.GONE, ball.getVisibility());
    }

    private FloatImage shownBall() throws InterruptedException {
        // Polls until the ball has an image and is visible, because it appears only after pending
        // work has run.
        idleUntil(() -> CommonStatus.getInstance().floatImage != null
                && CommonStatus.getInstance().getFloatView().getVisibility() == View.VISIBLE);
        return CommonStatus.getInstance().floatImage;
    }

    private static boolean corner(FloatImage image) throws Exception {
        // isShowCorner is private, so reflection is used to read the badge state.
        Field field = FloatImage.class.getDeclaredField("isShowCorner");
        field.setAccessible(true);
        return field.getBoolean(image);
    }

    /** A finger from (fromX, fromY) on the screen moved to (toX, toY) and lifted; the slide to the side runs out. */
    private static void drag(FloatWindowLayout ball, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(ball, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Every event shares the same down time, which marks them as one gesture.
        touch(ball, down, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(ball, down, MotionEvent.ACTION_MOVE, toX, toY);
        touch(ball, down, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
