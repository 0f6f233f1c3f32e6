package com.vungle.warren;

import android.content.Context;
import android.view.View;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK, a client of an ad service that is not here. Init marks the SDK
 * initialized; a load before it fails with code 9, after it marks the placement playable; a play
 * takes the placement's ad (it must be loaded again) and calls back as an ad would, or fails with
 * code 10 when none is loaded.
 */
public final class Vungle {
    static Context context;
    private static final Set<String> loaded = new HashSet<>();
    private static String[] incentivizedFields;

    private Vungle() {
    }

    /**
     * The app id is ignored and onSuccess runs at once, unlike the SDK, which contacts its service
     * and answers later, possibly with onError.
     */
    public static void init(String appId, Context appContext, InitCallback callback) {
        context = appContext;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAd(placementId, new AdConfig(), callback);
    }

    /**
     * The config is ignored and any placement loads at once; the SDK fetches the ad over the
     * network and calls back later.
     */
    public static void loadAd(String placementId, AdConfig config, LoadAdCallback callback) {
        if (!isInitialized()) {
            callback.onError(placementId, new VungleException(9));
            return;
        }
        loaded.add(placementId);
        callback.onAdLoad(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /** Takes the placement's loaded ad, or reports code 10 and answers false. */
    static boolean take(String placementId, PlayAdCallback callback) {
        if (loaded.remove(placementId)) {
            return true;
        }
        callback.onError(placementId, new VungleException(10));
        return false;
    }

    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
        incentivizedFields = new String[]{userId, title, body, keepWatching, close};
    }

    /**
     * The callbacks run in a row and nothing is shown, unlike the SDK, which plays the ad full
     * screen.
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (take(placementId, callback)) {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdEnd(placementId, true, false);
        }
    }

    public static VungleNativeAd getNativeAd(String placementId, AdConfig config, PlayAdCallback callback) {
        return take(placementId, callback) ? new Mrec(placementId, callback) : null;
    }

    /** An MREC ad: it starts when rendered and ends when finished. */
    private static final class Mrec extends View implements VungleNativeAd {
        private final String placementId;
        private final PlayAdCallback callback;

        Mrec(String placementId, PlayAdCallback callback) {
            super(context);
            this.placementId = placementId;
            this.callback = callback;
        }

        @Override
        public View renderNativeView() {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            return this;
        }

        @Override
        public void finishDisplayingAd() {
            callback.onAdEnd(placementId, true, false);
        }

        @Override
        public void setAdVisibility(boolean visible) {
            setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }
}
