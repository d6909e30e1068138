// Stand-in for ByteDance's Hume channel reader: the channel written into the apk, none unless a test sets one.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    private static String channel;

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel(Context context) {
        return channel;
    }
}
