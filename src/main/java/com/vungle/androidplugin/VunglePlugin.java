/*
 * Static entry points that Unity calls by name. init starts the SDK. loadAd and playAd go through
 * a lazily filled map holding one VungleAd per placement id, and the banner calls go through a
 * second map holding one VungleBanner per id. Both maps and the sound flag are static and shared
 * by every call, so their state lasts for the whole process. A banner must be loaded before it can
 * be shown, moved or closed, and onPause and onResume reach every banner ever stored.
 */
package com.vungle.androidplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

/**
 * The start that the game's scripts call: the SDK, one VungleAd per full-screen placement and one
 * VungleBanner per banner placement.
 */
public class VunglePlugin {
    /** Sound enabled means ads play unmuted unless their options say otherwise. */
    public static boolean isSoundEnabled = true;
    private static final Map<String, VungleAd> ads = new HashMap<>();
    private static final Map<String, VungleBanner> banners = new HashMap<>();

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void setSoundEnabled(boolean p_enabled) {
        isSoundEnabled = p_enabled;
    }

    public static void init(String p_appId) {
        // getActivity must already return an activity, or this throws NullPointerException.
        // Success is reported on OnLog, and failure on OnError as init.onError: followed by the
        // SDK's message.
        Vungle.init(p_appId, getActivity().getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Utility.notifyLogToUnity("init.onSuccess");
            }

            @Override
            public void onError(VungleException p_vungleError) {
                Utility.notifyErrorToUnity(String.format("init.onError:%s", p_vungleError.getMessage()));
            }
        });
    }

    /**
     * Creates and stores the placement's VungleAd on first use, so later loads and plays of the
     * same id share one object.
     */
    private static VungleAd ad(String p_placementId) {
        VungleAd ad = ads.get(p_placementId);
        if (ad == null) {
            ad = new VungleAd(p_placementId);
            ads.put(p_placementId, ad);
        }
        return ad;
    }

    public static void loadAd(String p_placementId) {
        ad(p_placementId).load();
    }

    public static void playAd(String p_placementId, String p_options) {
        ad(p_placementId).show(p_options);
    }

    /** A banner of another size than the placement's last one closes and replaces it. */
    public static void loadBanner(String p_placementId, int p_size, int p_position) {
        VungleBanner banner = banners.get(p_placementId);
        // Example: with a stored banner of size 0, a call with size 3 closes the old banner and
        // stores a new one. A call with the same size keeps the object and only updates its
        // position before loading again.
        if (banner == null || banner.getSize() != p_size) {
            if (banner != null) {
                banner.close();
            }
            banner = new VungleBanner(getActivity(), p_placementId, p_size, p_position);
            banners.put(p_placementId, banner);
        } else {
            banner.setPosition(p_position);
        }
        banner.load();
    }

    /** The placement's banner, or null after an error to Unity when none was loaded. */
    private static VungleBanner banner(String p_placementId) {
        VungleBanner banner = banners.get(p_placementId);
        if (banner == null) {
            Utility.notifyErrorToUnity(String.format("No banner loaded for placement %s.", p_placementId));
        }
        return banner;
    }

    public static void showBanner(String p_placementId, String p_options) {
        VungleBanner banner = banner(p_placementId);
        if (banner != null) {
            banner.show(p_options);
        }
    }

    /**
     * The banner stays in the map after close, so a later loadBanner of the same size reuses it,
     * and onPause and onResume still reach it.
     */
    public static void closeBanner(String p_placementId) {
        VungleBanner banner = banner(p_placementId);
        if (banner != null) {
            banner.close();
        }
    }

    public static void setBannerPosition(String p_placementId, int p_position) {
        VungleBanner banner = banner(p_placementId);
        if (banner != null) {
            banner.setPosition(p_position);
        }
    }

    public static void setBannerOffset(String p_placementId, int p_x, int p_y) {
        VungleBanner banner = banner(p_placementId);
        if (banner != null) {
            banner.setOffset(p_x, p_y);
        }
    }

    public static void onPause() {
        for (VungleBanner banner : banners.values()) {
            banner.pause();
        }
    }

    public static void onResume() {
        for (VungleBanner banner : banners.values()) {
            banner.resume();
        }
    }
}
