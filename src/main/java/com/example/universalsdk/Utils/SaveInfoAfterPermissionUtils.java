/*
 * Lazily created singleton holding one CommonCallback: setCallback stores it, and
 * startAfterPermission logs a line and then invokes it with two empty strings, so setCallback must
 * be called first or a NullPointerException is thrown.
 */
package com.example.universalsdk.Utils;

import android.util.Log;

import com.example.universalsdk.InterFace.CommonCallback;

public class SaveInfoAfterPermissionUtils {
    private SaveInfoAfterPermissionUtils() {
    }
    private static SaveInfoAfterPermissionUtils instance;
    public static SaveInfoAfterPermissionUtils getInstance() {
        if (instance == null) {
            instance = new SaveInfoAfterPermissionUtils();
        }
        return instance;
    }
    private CommonCallback callback;
    public void setCallback(CommonCallback callback){
        this.callback=callback;
    }
    public void startAfterPermission(){
        Log.v("yzh","继续");
        callback.callback("","");
    }

}
