// Stand-in for Umeng game analytics (UMGameAgent): records every call in events.
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UMGameAgent {
    //收到的调用，按顺序
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Each call is only printed and kept in events in this stub, whereas Umeng's agent reports it
     * to Umeng analytics.
     */
    private static void record(String event) {
        System.out.println("UMGameAgent " + event);
        events.add(event);
    }

    public static void preInit(Context context, String appKey, String channel) {
        record("preInit appKey=" + appKey + " channel=" + channel);
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        record("onEvent " + eventId + " " + values);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        record("pay money=" + money + " item=" + item + " number=" + number + " price=" + price + " source=" + source);
    }
}
