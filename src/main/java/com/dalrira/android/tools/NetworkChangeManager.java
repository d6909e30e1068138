/*
 * Registers one NetworkChangeReceiver for connectivity broadcasts on the given activity, handing
 * it the Unity target and the three status strings it reports, and later unregisters it from that
 * activity.
 */
package com.dalrira.android.tools;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkChangeManager {
    private Activity context;
    private NetworkChangeReceiver myReceiver;
    /**
     * 注册网络监测
     */
    public void registerNetworkReceiver(Activity mActivity,String gameObjName,String methodName,String noConnetingString,String mobleString,String wifiString) {
        context = mActivity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // BroadcastReceiver实现类  
        if (myReceiver == null) {
            myReceiver = new NetworkChangeReceiver();
        }
        myReceiver.setInfo(gameObjName, methodName);
        // Arguments are reordered here, because setNetWorkInfo takes mobile, wifi, then
        // no-connection.
        myReceiver.setNetWorkInfo(mobleString,wifiString,noConnetingString);
        context.registerReceiver(myReceiver, filter);
    }

    /**
     * 注销 网络监测
     */
    public void unregisterNetworkReceiver() {
        // Does nothing if registerNetworkReceiver has never run.
        if (myReceiver != null && context != null) {
            context.unregisterReceiver(myReceiver);
        }
    }
}
