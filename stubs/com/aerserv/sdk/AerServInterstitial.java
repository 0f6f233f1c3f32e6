package com.aerserv.sdk;

/**
 * Stand-in for the AerServ SDK's interstitial: it loads when built with preload on; shown, it
 * reports its impression and then its dismissal.
 */
public class AerServInterstitial {
    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        config.preload();
    }

    public void show() {
        config.send(AerServEvent.AD_IMPRESSION);
        config.send(AerServEvent.AD_DISMISSED);
    }
}
