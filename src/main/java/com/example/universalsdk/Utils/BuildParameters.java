/*
 * Turns request parameters into the single encoded payload the SDK posts. Common parameters from
 * localMap are merged with per-call ones, then signed with an MD5 over the sorted pairs plus the
 * app key. The resulting JSON is Base64url-encoded without padding. As a process-wide singleton,
 * its localMap and appKey are shared by every request.
 */
package com.example.universalsdk.Utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BuildParameters {
    private static BuildParameters instance;
    //每个请求都带的公共参数
    private final HashMap<String, String> localMap = new HashMap<>();
    private String appKey = "";

    private BuildParameters() {
    }

    public static BuildParameters getInstance() {
        if (instance == null) {
            instance = new BuildParameters();
        }
        return instance;
    }

    public HashMap<String, String> getLocalMap() {
        return localMap;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }

    /**
     * 公共参数与请求参数合并后按key排序签名，整体转成URL安全的Base64串
     */
    public String startBuild(HashMap<String, String> map) {
        TreeMap<String, String> params = new TreeMap<>(localMap);
        // Per-call values override common ones with the same key, and the TreeMap orders keys so
        // the sign text is deterministic.
        params.putAll(map);
        JSONObject json = new JSONObject();
        StringBuilder signText = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                json.put(entry.getKey(), value);
                // For example, {a=1, b=2} gives the sign text a=1&b=2& with a trailing ampersand,
                // and the app key is then appended.
                signText.append(entry.getKey()).append('=').append(value).append('&');
            }
            json.put("sign", md5(signText + appKey));
        } catch (Exception ignored) {
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Formats the digest as 32 lowercase hex digits, zero-padded on the left.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
