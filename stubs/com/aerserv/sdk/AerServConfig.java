package com.aerserv.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the AerServ SDK's settings of one placement. With preload on, a banner or
 * interstitial loads when it is configured: AD_LOADED, or AD_FAILED with a code and a message for
 * an empty placement id.
 */
public class AerServConfig {
    private final String placementId;
    private AerServEventListener eventListener;
    private boolean preload;
    private Map<String, String> pubKeys;
    private int refreshInterval;
    private boolean debug;

    public AerServConfig(Context context, String placementId) {
        this.placementId = placementId;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setPubKeys(Map<String, String> pubKeys) {
        this.pubKeys = pubKeys;
        return this;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public AerServConfig setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        return this;
    }

    public AerServConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    void preload() {
        if (!preload) {
            return;
        }
        if (placementId == null || placementId.isEmpty()) {
            send(AerServEvent.AD_FAILED, "1001", "The placement id is empty");
        } else {
            send(AerServEvent.AD_LOADED);
        }
    }

    void send(AerServEvent event, Object... args) {
        if (eventListener != null) {
            eventListener.onAerServEvent(event, Arrays.asList(args));
        }
    }
}
