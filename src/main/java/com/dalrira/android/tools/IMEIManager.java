/*
 * Reads the device ID from the telephony service and passes it to the named Unity object's method
 * as a JSON string shaped like {"data":{"imei":...},"resultCode":1103}.
 */
package com.dalrira.android.tools;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEIManager {
    public static void GetIMEI( Activity mActivity,String gameObjName, String methodName) {
        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // If JSON building throws, only a stack trace is printed and Unity gets no message.
            UnityPlayer.UnitySendMessage(gameObjName, methodName,  GetJson(tm.getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String GetJson(String imei) throws JSONException {
        JSONObject resultJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        // org.json drops a key whose value is null, so a null device ID sends
        // {"data":{},"resultCode":1103}.
        dataJson.put("imei",imei);
        resultJson.put("data", dataJson);
        resultJson.put("resultCode", 1103);
        return resultJson.toString();
    }
}
