/*
 * Robolectric tests for three helpers that report to the game through UnitySendMessage; each
 * message is recorded in UnityPlayer.sent as target, method and JSON message. They check that
 * IMEIManager sends the device id, that NetworkChangeManager sends the game's own none, mobile or
 * wifi text on each connectivity broadcast, and that PowerManager sends level over scale on each
 * battery broadcast. The last two tests also check that nothing arrives after unregistering.
 */
package com.dalrira.android.tools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Unity plug-in helpers report to the game through UnityPlayer.UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {
    private Activity activity;

    @Before
    public void setUp() {
        // sent is static and shared between tests, so it is cleared before each test to keep the
        // message under test at index 0.
        UnityPlayer.sent.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void getImeiSendsTheDeviceId() throws Exception {
        // The permission is granted and the device id set first, so GetIMEI has a value to read.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        IMEIManager.GetIMEI(activity, "SdkBridge", "OnImei");
        assertEquals("SdkBridge", UnityPlayer.sent.get(0)[0]);
        assertEquals("OnImei", UnityPlayer.sent.get(0)[1]);
        JSONObject message = new JSONObject(UnityPlayer.sent.get(0)[2]);
        assertEquals(1103, message.getInt("resultCode"));
        assertEquals("860000000000001", message.getJSONObject("data").getString("imei"));
    }

    @Test
    public void connectivityChangesSendTheGamesTextUntilUnregistered() throws Exception {
        NetworkChangeManager manager = new NetworkChangeManager();
        // The last three arguments are the texts reported for no network, mobile and wifi, in that
        // order, as the three asserts below show.
        manager.registerNetworkReceiver(activity, "SdkBridge", "OnNetwork", "none", "mobile", "wifi");
        assertEquals("mobile", networkAfterChange(true, false));
        assertEquals("wifi", networkAfterChange(false, true));
        assertEquals("none", networkAfterChange(false, false));

        manager.unregisterNetworkReceiver();
        // After unregistering no message is recorded, so the helper returns null.
        assertNull(networkAfterChange(true, false));
    }

    @Test
    public void batteryChangesSendLevelOverScaleUntilUnregistered() throws Exception {
        PowerManager manager = new PowerManager();
        manager.registerPowerReceiver(activity, "SdkBridge", "OnPower");
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        // Broadcasts are delivered on the main looper, so it must be idled before checking what
        // the receiver sent.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sent.size());
        JSONObject message = new JSONObject(UnityPlayer.sent.get(0)[2]);
        assertEquals(401, message.getInt("resultCode"));
        // Level 42 over scale 100 is sent as the string "0.42" under the key prower.
        assertEquals("0.42", message.getJSONObject("data").getString("prower"));

        manager.unregisterPowerReceiver();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 41).putExtra("scale", 100));
        shadowOf(getMainLooper()).idle();
        // Still one message: the broadcast with level 41 reached no receiver.
        assertEquals(1, UnityPlayer.sent.size());
    }

    /** Sets the mobile/wifi state, broadcasts the change as Android does; the network text sent, or null. */
    private String networkAfterChange(boolean mobile, boolean wifi) throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        // The list is cleared after setting the state but before broadcasting, so only the message
        // caused by this change is inspected.
        UnityPlayer.sent.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        if (UnityPlayer.sent.isEmpty()) {
            return null;
        }
        assertEquals("OnNetwork", UnityPlayer.sent.get(0)[1]);
        JSONObject message = new JSONObject(UnityPlayer.sent.get(0)[2]);
        assertEquals(301, message.getInt("resultCode"));
        return message.getJSONObject("data").getString("network");
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Both the detailed and the coarse state follow connected, so the helper sees the same
        // answer whichever one it reads; the network is marked available with subtype 0.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
