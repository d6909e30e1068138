/*
 * Renders a view into a bitmap and inserts it into the device's image gallery through MediaStore,
 * reporting success as a boolean.
 */
package com.example.universalsdk.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

/**
 * 把view截图保存到相册
 */
public class SaveBitMap {

    //保存成功返回true
    public boolean SaveBitmapFromView(View view, Activity activity) {
        try {
            // Uses the view's current size, so it must already be laid out; a zero width or height
            // makes createBitmap throw, which returns false.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Filling white first makes transparent parts of the view come out white in the saved
            // image.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                    "account_" + System.currentTimeMillis(), "");
            Log.v("yzh", "save bitmap: " + uri);
            return uri != null;
        } catch (Exception e) {
            Log.v("yzh", "save bitmap failed: " + e.getMessage());
            return false;
        }
    }
}
