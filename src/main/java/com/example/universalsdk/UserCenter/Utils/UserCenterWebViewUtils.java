/*
 * Holds the user-center web page's pending file-chooser callbacks in static fields and completes
 * them with the picked image.
 */
package com.example.universalsdk.UserCenter.Utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

/**
 * 用户中心网页选图（input type="file"）的回调
 */
public class UserCenterWebViewUtils {
    //Android 5.0以下
    public static ValueCallback<Uri> mUploadCallbackBelow;
    //Android 5.0及以上
    public static ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * 把选中的图片交给网页，取消或没有图片时交null
     * @param resultCode 容器传入的是requestCode，是否选中以intent里有没有图片为准
     */
    public void handleWebViewImage(int resultCode, Intent intent) {
        // A null intent or missing data yields null, which tells the page nothing was chosen.
        Uri result = intent == null ? null : intent.getData();
        Log.v("yzh", "选择图片：" + result);
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            // Each callback is cleared after use, so it is answered only once and a later chooser
            // can register a new one.
            mUploadCallbackAboveL = null;
        }
        if (mUploadCallbackBelow != null) {
            mUploadCallbackBelow.onReceiveValue(result);
            mUploadCallbackBelow = null;
        }
    }
}
