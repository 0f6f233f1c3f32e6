/*
 * Reads UnityPlayer.currentActivity on each call, so callers get whatever activity was most
 * recently stored there.
 */
package com.zenbevio.inmobi.plugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The plug-in's hold on the game: the activity that Unity runs in.
 */
public class InMobiPlugin {
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
