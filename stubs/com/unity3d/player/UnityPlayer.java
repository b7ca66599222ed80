/*
 * Stand-in for the Unity engine's message call (com.unity3d.player.UnityPlayer.UnitySendMessage).
 * Each message the app hands to the engine is printed to stdout on one line and kept in a list
 * that a test or the engine example can read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every message sent so far, in order: {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[]{obj, method, msg});
        System.out.println("[Unity] " + obj + "." + method + "(" + msg + ")");
    }
}
