package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player: instead of sending a message to a game object, it writes what it
 * would send through android.util.Log.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + arg + ")");
    }
}
