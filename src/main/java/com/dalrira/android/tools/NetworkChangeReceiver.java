/*
 * Receives connectivity broadcasts and works out whether Wi-Fi, mobile data or neither is
 * connected. It then sends the matching caller-supplied string to a Unity method as JSON with
 * resultCode 301. setInfo and setNetWorkInfo fill the target and strings before registration;
 * without them the empty-string defaults are sent.
 */
package com.dalrira.android.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver{
	private String gameObjName = "";
	private String methodName = "";
	private String mobileStr = "";
	private String wifiStr = "";
	private String noConnectStr = "";
	
	public void setInfo(String gameObjName, String methodName)
	{
		this.gameObjName = gameObjName;
		this.methodName = methodName;
	}
	
	public void setNetWorkInfo(String mobileStr,String wifiStr,String noConnectStr){
		this.mobileStr = mobileStr;
		this.wifiStr = wifiStr;
		this.noConnectStr = noConnectStr;
	}
	
	@Override  
    public void onReceive(Context context, Intent intent) {  
		String retStr;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		// Wi-Fi is checked first, so when both networks report connected the Wi-Fi string wins. A
		// null NetworkInfo counts as not connected, so with both null the no-connection string is
		// sent.
		if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
			retStr = wifiStr;
		    System.out.println("wifi连接");  
		} else if (mobNetInfo != null && mobNetInfo.isConnected()) {  
			retStr = mobileStr;
		    System.out.println("手机网络连接");  
		} else {  
			retStr = noConnectStr;
		    System.out.println("网络连接断了");  
		} 
		try {
			String sdStr = GetJson(retStr);
			UnityPlayer.UnitySendMessage(gameObjName, methodName, sdStr);
			System.out.println("网络连接断"+sdStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds {"resultCode":301,"data":{"network":netStr}}; the same target receives this for every
	 * connectivity change.
	 */
	private String GetJson(String netStr) throws JSONException{
		JSONObject mDataJson = new JSONObject();
		mDataJson.put("network", netStr);
		JSONObject mResultJson = new JSONObject();
		mResultJson.put("resultCode", 301);
		mResultJson.put("data",mDataJson);
		return mResultJson.toString();
	}

}
