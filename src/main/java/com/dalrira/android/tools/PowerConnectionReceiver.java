/*
 * Turns battery-changed broadcasts into the fraction level divided by scale and sends it to a
 * Unity method as JSON with resultCode 401. The target comes from setInfo, and other broadcast
 * actions are ignored.
 */
package com.dalrira.android.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerConnectionReceiver extends BroadcastReceiver {
	private String gameObjName = "";
	private String methodName = "";
	
	public void setInfo(String gameObjName, String methodName)
	{
		this.gameObjName = gameObjName;
		this.methodName = methodName;
	}
	@Override
	public void onReceive(Context context, Intent intent) {  
	    String action = intent.getAction();  
	    if(action.equals(Intent.ACTION_BATTERY_CHANGED))  
	    {  
	        // Missing extras default to level 0 and scale 100, which yields "0.0".
	        int current = intent.getIntExtra("level",0);// 获得当前电量  
	        int maxPower = intent.getIntExtra("scale", 100); // 获得最大电量  
	        // current / maxPower为电量比例  
	        if(maxPower != 0){
		        try {
		        	// Both values are widened to float so the division keeps its fraction: level
		        	// 45 of scale 100 gives "0.45", where int division would give 0.
		        	float acurrent = current;
		        	float amaxpower = maxPower;
					String sdStr = GetJson("" + (acurrent / amaxpower));
					UnityPlayer.UnitySendMessage(gameObjName, methodName, sdStr);
					System.out.println("我是电量   "+sdStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    } 
	}
	
	private String GetJson(String powerStr) throws JSONException{
		JSONObject mDataJson = new JSONObject();
		mDataJson.put("prower", powerStr);
		JSONObject mResultJson = new JSONObject();
		mResultJson.put("resultCode", 401);
		mResultJson.put("data",mDataJson);
		return mResultJson.toString();
	}

}
