package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's play settings of one ad.
 */
public class AdConfig {
    boolean muted;
    int adOrientation;
    boolean immersiveMode;
    int ordinal;
    boolean backButtonImmediatelyEnabled;
    AdSize adSize = AdSize.VUNGLE_DEFAULT;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAdOrientation(int adOrientation) {
        this.adOrientation = adOrientation;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setBackButtonImmediatelyEnabled(boolean backButtonImmediatelyEnabled) {
        this.backButtonImmediatelyEnabled = backButtonImmediatelyEnabled;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The ad sizes, in dp. */
    public enum AdSize {
        VUNGLE_DEFAULT(0, 0),
        VUNGLE_MREC(300, 250),
        BANNER(320, 50),
        BANNER_SHORT(300, 50),
        BANNER_LEADERBOARD(728, 90);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public static boolean isBannerAdSize(AdSize adSize) {
            return adSize == BANNER || adSize == BANNER_SHORT || adSize == BANNER_LEADERBOARD;
        }
    }
}
