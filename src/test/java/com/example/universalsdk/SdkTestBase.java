package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.example.platform.PlatformServer;
import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Fresh SDK singletons and a fresh platform server stand-in for every test, reached as the HTTP proxy. */
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity game;

    @Before
    public void freshState() throws Exception {
        for (String name : new String[]{"Common.CommonStatus", "Utils.UserInfoManager.SaveInfoUtils", "Utils.SendHttp",
                "Utils.BuildParameters", "Utils.UserInfoManager.UserInfoManager", "UniversalSDK"}) {
            Field field = Class.forName("com.example.universalsdk." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        server = PlatformServer.start("demo_app_key");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as Android would while the SDK works in the background. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Builds the UniversalActivity the SDK asked Android to start. */
    protected UniversalActivity startedUniversalActivity() throws InterruptedException {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UniversalActivity.class, intent).setup().get();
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

    protected static View click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
        return view;
    }
}
