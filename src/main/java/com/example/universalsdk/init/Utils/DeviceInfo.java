/*
 * Supplies device details: a random UUID generated once and kept in private SharedPreferences,
 * plus the build model and the OS release string.
 */
package com.example.universalsdk.init.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.example.universalsdk.Common.CommonStatus;

import java.util.UUID;

public class DeviceInfo {

    //本机唯一标识，第一次生成后保存
    public String getUUID() {
        SharedPreferences settings = CommonStatus.getInstance().universalContext
                .getSharedPreferences("com.universalSDK.userInfo", Context.MODE_PRIVATE);
        String uuid = settings.getString("universalUUID", null);
        // Only the first call generates an ID and later calls read the saved one, so it survives
        // restarts but changes if app data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("universalUUID", uuid);
            edit.apply();
        }
        return uuid;
    }

    //设备名称
    public String getDeviseUserName() {
        return Build.MODEL;
    }

    //系统版本
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
