/*
 * Stand-in for Unity's UnityPlayer (the Unity engine isn't served by any registry): each message
 * sent to the game is printed and kept in MESSAGES, in order, for the host example and tests.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Each entry: {gameObject, method, message}. */
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        MESSAGES.add(new String[] {gameObject, method, message});
    }
}
