/*
 * Registers a PowerConnectionReceiver for battery-changed broadcasts on the given activity and
 * later unregisters it from that same activity.
 */
package com.dalrira.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

public class PowerManager {
    private Activity context;
    private PowerConnectionReceiver powerReciver;
    /**
     * 注册电量监测
     */
    public void registerPowerReceiver(Activity mActivity,String gameObjName,String methodName) {
        context = mActivity;
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // A new receiver is built on every call, and the field keeps only the latest one, which is
        // the one unregisterPowerReceiver removes.
        powerReciver = new PowerConnectionReceiver(); 
        powerReciver.setInfo(gameObjName, methodName);
        // Battery-changed is a sticky broadcast, so the receiver gets the current battery state
        // soon after registering.
        context.registerReceiver(powerReciver, filter);
    }

    /**
     * 注销 电量监测
     */
    public void unregisterPowerReceiver() {
        if (context != null && powerReciver != null) {
            context.unregisterReceiver(powerReciver);
        }
    }
}
