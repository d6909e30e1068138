/*
 * Singleton that POSTs a prepared parameter string and parses the reply as JSON, trying the base
 * URL under "domain" first and the one under "subDomain" if that attempt throws. The URL map must
 * be filled through setUrlMap or getUrlMap before startPost runs. A missing key makes the URL
 * start with "null", so that attempt fails. When both attempts fail, the caller gets a JSON object
 * with status 0 and a message instead of an exception.
 */
package com.example.universalsdk.Utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

public class SendHttp {
    private static SendHttp instance;
    private HashMap<String, String> urlMap = new HashMap<>();

    private SendHttp() {
    }

    public static SendHttp getInstance() {
        if (instance == null) {
            instance = new SendHttp();
        }
        return instance;
    }

    /**
     * Returns the live map, so callers can add keys in place instead of replacing it.
     */
    public HashMap<String, String> getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(HashMap<String, String> urlMap) {
        this.urlMap = urlMap;
    }

    /**
     * 向主域名发送请求，失败时改用备用域名
     * @param path 接口路径
     * @param params BuildParameters生成的参数串
     */
    public JSONObject startPost(String path, String params) {
        try {
            // Any exception falls through to the backup domain. This includes an HTTP error
            // status, because getInputStream throws for codes of 400 and above, and a reply that
            // is not JSON.
            return post(urlMap.get("domain") + path, params);
        } catch (Exception e) {
            Log.v("yzh", "domain failed: " + e.getMessage());
        }
        try {
            return post(urlMap.get("subDomain") + path, params);
        } catch (Exception e) {
            Log.v("yzh", "subDomain failed: " + e.getMessage());
            JSONObject error = new JSONObject();
            try {
                error.put("status", 0);
                error.put("return_msg", "网络连接失败，请稍后再试");
            } catch (Exception ignored) {
            }
            return error;
        }
    }

    private JSONObject post(String url, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body is raw UTF-8 text, not form-encoded, so params must already be in its final
        // wire form.
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(params.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            answer.write(buffer, 0, read);
        }
        in.close();
        connection.disconnect();
        // The whole body is buffered and decoded as UTF-8 before parsing; a non-JSON reply throws
        // JSONException back to startPost.
        return new JSONObject(answer.toString("UTF-8"));
    }
}
