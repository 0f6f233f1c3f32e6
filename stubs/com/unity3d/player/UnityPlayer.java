package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player class, which the host hands to the plug-ins. The host
 * sets currentActivity; a message sent to a game object is logged under the tag "Unity", so a run
 * prints it and a test reads it.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity calls that method on the game object.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
