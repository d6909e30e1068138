/*
 * Turns a map into a URL query string, percent-encoding each key and value.
 */
package com.example.universalsdk.Utils.JuheUtils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class JuheBuildParameters {
    //参数拼成URL查询串
    public static String startBuildParameter(HashMap<?, ?> map) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Every entry except the first gets a leading &, and the order follows the HashMap's
            // iteration, not the order of insertion.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(String.valueOf(entry.getKey())))
                    .append('=')
                    .append(entry.getValue() == null ? "" : Uri.encode(String.valueOf(entry.getValue())));
        }
        return query.toString();
    }
}
