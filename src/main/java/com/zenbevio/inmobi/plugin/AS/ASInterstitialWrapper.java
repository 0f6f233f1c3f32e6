/*
 * Wraps one AerServ interstitial for Unity, doing each call's work on the UI thread. create builds
 * the config and attaches an event wrapper that forwards SDK events to the Unity listener. The
 * setters change that config, load turns on preload and builds the interstitial from it, and show
 * displays the result. Every step except show reads aerServConfig, so create has to run before
 * load or any setter.
 */
package com.zenbevio.inmobi.plugin.AS;

import android.app.Activity;
import android.util.Log;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.zenbevio.inmobi.plugin.InMobiPlugin;

import java.util.HashMap;

public class ASInterstitialWrapper {
    private static final String TAG = ASInterstitialWrapper.class.getSimpleName();
    private Activity activity;
    private ASUnityAdEventListener unityAsInterstitialAdListener;
    /**
     * Set by create and read by load and each setter.
     */
    private AerServConfig aerServConfig;
    /**
     * Null until load has run; show checks it before use.
     */
    private AerServInterstitial aerServInterstitial;

    public ASInterstitialWrapper(ASUnityAdEventListener unityAsInterstitialAdListener) {
        this.activity = InMobiPlugin.getUnityActivity();
        this.unityAsInterstitialAdListener = unityAsInterstitialAdListener;
    }

    public void create(final String placementId) {
        Log.d(TAG,"create called with args " + placementId );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second create replaces the config, and later loads use the new one.
                aerServConfig = new AerServConfig(activity, placementId);
                aerServConfig.setEventListener(new ASUnityEventListenerWrapper(activity, unityAsInterstitialAdListener));
            }
        });
    }

    public void load() {
        Log.d(TAG,"load called with args " );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aerServConfig.setPreload(true);
                // Each load builds a fresh interstitial from the config as it stands and replaces
                // the one held before.
                aerServInterstitial = new AerServInterstitial(aerServConfig);
            }
        });
    }

    public void show() {
        Log.d(TAG,"show called with args " );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a prior load this only logs an error under the "[InMobi]" tag; nothing
                // is shown.
                if (aerServInterstitial != null) {
                    aerServInterstitial.show();
                } else {
                    Log.e("[InMobi]", "Please call load() before show()");
                }
            }
        });
    }

    public void setPubKeywords(final HashMap<String,String> keywords) {
        Log.d(TAG,"setPubKeywords called with args " + keywords );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aerServConfig.setPubKeys(keywords);
            }
        });
    }

    public void setDebug(final boolean isDebug) {
        Log.d(TAG,"setDebug called with args " + isDebug);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aerServConfig.setDebug(isDebug);
            }
        });
    }
}
