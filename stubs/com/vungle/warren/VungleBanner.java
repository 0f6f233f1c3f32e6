package com.vungle.warren;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Vungle SDK's banner view: it starts when rendered, ends when finished, and
 * after destroyAd it renders no more.
 */
public class VungleBanner extends View {
    private final String placementId;
    private final PlayAdCallback callback;
    private boolean destroyed;

    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
    }

    /**
     * Only fires the callbacks; the SDK's banner also shows ad content.
     */
    public void renderAd() {
        if (!destroyed) {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        }
    }

    public void setAdVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void finishAd() {
        callback.onAdEnd(placementId, true, false);
    }

    public void destroyAd() {
        destroyed = true;
    }
}
