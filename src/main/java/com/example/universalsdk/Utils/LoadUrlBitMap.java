/*
 * Downloads an image from a URL and decodes it into a Bitmap; a null or empty URL, or any
 * exception while connecting, reading or decoding, yields null.
 */
package com.example.universalsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class LoadUrlBitMap {

    //返回url上的图片，失败返回null
    public Bitmap getHttpBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds, so connecting and reading each give up after ten
            // seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            // decodeStream also returns null for bytes it cannot decode, so null does not only
            // mean a network error.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            Log.v("yzh", "load bitmap failed: " + e.getMessage());
            return null;
        }
    }
}
