package com.vungle.warren;

import android.view.View;

/**
 * Stand-in for the Vungle SDK's MREC ad, which renders as a view.
 */
public interface VungleNativeAd {
    View renderNativeView();

    void finishDisplayingAd();

    void setAdVisibility(boolean visible);
}
