// Stand-in for the Unity engine's UnityPlayer: keeps every message the plug-ins send to the game.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    //发给游戏的消息：{gameObject, method, message}
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        sent.add(new String[]{gameObject, method, message});
    }
}
