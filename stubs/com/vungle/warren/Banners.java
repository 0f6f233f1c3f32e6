package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's banner calls: banners load and play as Vungle's ads do.
 */
public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, AdConfig.AdSize adSize, LoadAdCallback callback) {
        AdConfig config = new AdConfig();
        config.setAdSize(adSize);
        Vungle.loadAd(placementId, config, callback);
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize adSize) {
        // The size is ignored here; the SDK also matches it against the loaded banner.
        return Vungle.canPlayAd(placementId);
    }

    public static VungleBanner getBanner(String placementId, AdConfig.AdSize adSize, PlayAdCallback callback) {
        return Vungle.take(placementId, callback) ? new VungleBanner(Vungle.context, placementId, callback) : null;
    }
}
