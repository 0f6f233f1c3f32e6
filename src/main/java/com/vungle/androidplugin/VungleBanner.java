/*
 * Shows a banner or MREC ad for one placement in a FrameLayout laid over the activity's content.
 * The FrameLayout is sized in dp from the Unity size code and placed by a gravity plus margins.
 * load picks the SDK path by ad size. show fetches the view on the UI thread, from
 * Banners.getBanner for banner sizes or Vungle.getNativeAd for MREC, and hands it to create, which
 * builds and attaches the container. adView and layout are the shared state that adjustOffset,
 * pause, resume and destroy act on, and destroy clears layout. close runs destroy on the UI thread
 * and waits briefly for it, while setOffset and orientation readings move an attached container
 * through adjustOffset.
 */
package com.vungle.androidplugin;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("WeakerAccess")
public class VungleBanner implements IVungleAd, IVungleFeed {

    /**
     * The SDK's message for exception code 28, built once. Both load and show report it for sizes
     * that are neither a banner size nor MREC.
     */
    private static final String INVALID_SIZE_MESSAGE = new VungleException(28).getLocalizedMessage();
    private final Activity context;
    private final String placementId;
    /**
     * size is the Unity size code returned by getSize. width and height are in dp and become
     * pixels only in create. adSize chooses the SDK path in load, canPlayAd and show.
     */
    private final int size;
    private final int width;
    private final int height;
    private final AdConfig.AdSize adSize;
    /**
     * x and y are added straight to pixel margins in adjustOffset. gravity is derived from
     * position and is changed only by setPosition.
     */
    private int position;
    private int x;
    private int y;
    private int gravity;
    /**
     * Non-null only between a create that returned a container and the next destroy. adjustOffset
     * and resume test it to know whether a container is shown.
     */
    private FrameLayout layout;
    private View adView;
    private OrientationEventListener orientationEventListener;

    VungleBanner(final Activity context, final String placementId, final int size, final int position) {
        this.context = context;
        this.placementId = placementId;
        this.size = size;
        // Size values are resolved once here and never change afterwards.
        this.width = Utility.getWidth(size);
        this.height = Utility.getHeight(size);
        this.adSize = Utility.getAndroidAdSizeFromUnityAdSize(size);
        this.position = position;
        this.gravity = Utility.getAndroidPositionFromUnityPosition(position);
        // The listener is enabled as soon as the object exists and fires on every orientation
        // reading. adjustOffset does nothing until a container exists. create turns the listener
        // on, destroy turns it off, and pause and resume turn it off and on while a container is
        // shown.
        orientationEventListener = new OrientationEventListener(UnityPlayer.currentActivity.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                adjustOffset();
            }
        };
        orientationEventListener.enable();
    }

    /**
     * load and show call this first. A null activity, a null or empty placement, or an
     * uninitialized SDK each sends an error to Unity and makes the caller return. The log prints
     * true when the context is null.
     */
    private boolean validateState() {
        Utility.notifyLogToUnity(String.format("validateState. Validating plugin state. Context %s Placement %s", (context == null), placementId));
        if (context == null || placementId == null || placementId.length() == 0) {
            Utility.notifyErrorToUnity(String.format("SDK state is invalid. Context: %s Placement: %s", context, placementId));
            return false;
        }
        if (!Vungle.isInitialized()) {
            Utility.notifyErrorToUnity(String.format("SDK is not initialized. %s.", new VungleException(9).getLocalizedMessage()));
            return false;
        }
        return true;
    }

    //--- load
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String p_placementId) {
            // Same reporting as the full-screen ad, but with loadBanner in the text so Unity logs
            // can tell the two apart.
            Utility.notifyLogToUnity(String.format("loadBanner.onAdLoad(%s)", p_placementId));
            Utility.notifyAdPlayableToUnity(p_placementId, true);
        }

        @Override
        public void onError(String p_placementId, VungleException p_vungleError) {
            Utility.notifyErrorToUnity(String.format("loadBanner.onError(%s):%s", p_placementId, p_vungleError.getMessage()));
            p_vungleError.printStackTrace();
            Utility.notifyAdPlayableToUnity(p_placementId, false);
        }
    };

    @Override
    public synchronized void load() {
        // load, show, canPlayAd, create and destroy all synchronize on this object.
        if (!validateState()) return;
        // Banner sizes go through Banners.loadBanner. MREC goes through Vungle.loadAd with the
        // size set on an AdConfig. Any other size only reports INVALID_SIZE_MESSAGE, so no
        // playable flag is sent for it.
        if (AdConfig.AdSize.isBannerAdSize(adSize)) {
            Banners.loadBanner(placementId, adSize, loadAdCallback);
        } else if (adSize.equals(AdConfig.AdSize.VUNGLE_MREC)) {
            AdConfig config = new AdConfig();
            config.setAdSize(adSize);
            Vungle.loadAd(placementId, config, loadAdCallback);
        } else {
            Utility.notifyErrorToUnity(String.format("loadBanner.onError: Error loading banner placement %s. %s", placementId, INVALID_SIZE_MESSAGE));
        }
    }

    /**
     * Uses the same split as load: MREC asks Vungle.canPlayAd, and every other size asks Banners
     * with its size. show stops without any message when this returns false.
     */
    public synchronized boolean canPlayAd() {
        if (adSize == AdConfig.AdSize.VUNGLE_MREC) {
            return Vungle.canPlayAd(placementId);
        }

        return Banners.canPlayAd(placementId, adSize);
    }

    //--- show
    private final PlayAdCallback playAdCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String p_placementId) {
            // Every playback event is forwarded unchanged, as in the full-screen ad's callback.
            Utility.notifyAdStartToUnity(p_placementId);
        }

        @Override
        public void onAdEnd(String p_placementId, boolean p_completed, boolean p_isCTAClicked) {
            Utility.notifyAdEndToUnity(p_placementId, p_completed, p_isCTAClicked);
        }

        @Override
        public void onAdEnd(String p_placementId) {
            Utility.notifyAdEndToUnity(p_placementId);
        }

        @Override
        public void onAdClick(String p_placementId) {
            Utility.notifyAdClickToUnity(p_placementId);
        }

        @Override
        public void onAdRewarded(String p_placementId) {
            Utility.notifyAdRewardedToUnity(p_placementId);
        }

        @Override
        public void onAdLeftApplication(String p_placementId) {
            Utility.notifyAdLeftApplicationToUnity(p_placementId);
        }

        @Override
        public void onError(String p_placementId, VungleException p_vungleError) {
            // Reports the placement and the message, but does not touch adView or the container.
            Utility.notifyErrorToUnity(p_placementId, String.format("playAdCallback.onError(%s):%s", p_placementId, p_vungleError.getMessage()));
            p_vungleError.printStackTrace();
        }

        @Override
        public void onAdViewed(String p_placementId) {
            Utility.notifyAdViewedToUnity(p_placementId);
        }
    };

    @Override
    public synchronized void show() {
        this.show(null);
    }

    @Override
    public synchronized void show(final String p_options) {
        // Both checks run on the calling thread while holding the lock. The view is fetched later
        // on the UI thread, when the lock may be held by another caller.
        if (!validateState() || !canPlayAd()) {
            return;
        }

        Utility.runSafelyOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                // Standard banner sizes
                if (AdConfig.AdSize.isBannerAdSize(adSize)) {
                    // Banner options are not parsed. p_options affects only the MREC path.
                    adView = Banners.getBanner(placementId, adSize, playAdCallback);
                    // If the banner could not be retrieved from the SDK
                    if (adView == null) {
                        Utility.notifyErrorToUnity(String.format("showBanner.onError: Unable to get the banner from Vungle SDK. %s.", placementId));
                        return;
                    }
                } else if (adSize.equals(AdConfig.AdSize.VUNGLE_MREC)) {
                    // Retrieve the MREC options
                    AdConfig config = parseOptions(p_options);

                    // Set the ad size to make a call to the getNativeAd API
                    config.setAdSize(adSize);

                    // Get the MREC ad and set a reference to the view
                    VungleNativeAd vungleNativeAd = Vungle.getNativeAd(placementId, config, playAdCallback);

                    // If the MREC could not be retrieved from the SDK
                    if (vungleNativeAd == null) {
                        Utility.notifyErrorToUnity(String.format("showBanner.onError: Unable to get the MREC from Vungle SDK. %s.", placementId));
                        return;
                    } else {
                        // adView holds the rendered native view. create, destroy, pause and resume
                        // later tell it apart from a banner by its type.
                        adView = vungleNativeAd.renderNativeView();
                    }
                } else {
                    Utility.notifyErrorToUnity(String.format("showBanner.onError: Error playing banner placement %s. %s", placementId, INVALID_SIZE_MESSAGE));
                    return;
                }

                // create runs here on the UI thread and takes this object's lock. It returns null
                // only when the activity or adView is null.
                if (create(context) == null) {
                    Utility.notifyErrorToUnity(String.format("showBanner.onError: Error playing banner placement: %s.", placementId));
                }
            }
        });
    }

    /**
     * Reads only the muted key. With null options, a missing key or a non-boolean value, mute
     * follows the inverse of isSoundEnabled. Unlike VungleAd.show, null options still apply the
     * sound setting.
     */
    private AdConfig parseOptions(String p_options) {
        AdConfig config = new AdConfig();
        if (p_options != null) {
            JSONObject options = (JSONObject) JSONValue.parse(p_options);
            if (options.containsKey("muted")) {
                Object isMuted = options.get("muted");
                if (isMuted instanceof Boolean) {
                    config.setMuted((Boolean) isMuted);
                } else {
                    config.setMuted(!VunglePlugin.isSoundEnabled);
                }
            } else {
                config.setMuted(!VunglePlugin.isSoundEnabled);
            }
        } else {
            config.setMuted(!VunglePlugin.isSoundEnabled);
        }
        return config;
    }

    /**
     * Must run on the UI thread because it builds and attaches views. show calls it from its UI
     * runnable. With no activity or no adView it returns null and attaches nothing.
     */
    public synchronized FrameLayout create(Activity context) {
        Utility.notifyLogToUnity(String.format("Creating banner container(%sx%s): %s", width, height, gravity));

        if (context == null) {
            return null;
        }

        if (adView == null) {
            Utility.notifyErrorToUnity(String.format("AdView not set. Banner %s not ready.", placementId));
            return null;
        }

        layout = new FrameLayout(context);
        // Enabled together with the container, so orientation readings can recompute the margins
        // once layout is set.
        orientationEventListener.enable();
        // Width and height are converted from dp to pixels for this activity. Gravity picks the
        // edge or corner, and the margins set next shift the container from there.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams((int) Utility.convertDpToPixel(context, width), (int) Utility.convertDpToPixel(context, height), gravity);
        // Margins go onto these params before addContentView, so the first layout already includes
        // the cutout insets and the offset.
        adjustOffset(containerParams);
        layout.setBackgroundColor(Color.TRANSPARENT);

        // Banner
        if (adView instanceof com.vungle.warren.VungleBanner) {
            layout.addView(adView);
        } else if (adView instanceof VungleNativeAd) {
            // Wrap the MREC in a transparent relative layout brought to the front
            RelativeLayout relLayout = new RelativeLayout(context);
            relLayout.bringToFront();
            relLayout.setBackgroundColor(Color.TRANSPARENT);
            relLayout.addView(adView);
            layout.addView(relLayout);
        }
        layout.bringToFront();
        // Rendering and visibility here apply only to standard banners. The MREC's visibility
        // changes only in pause and resume.
        if (adView instanceof com.vungle.warren.VungleBanner) {
            ((com.vungle.warren.VungleBanner) adView).renderAd();
            ((com.vungle.warren.VungleBanner) adView).setAdVisibility(true);
        }
        layout.setVisibility(View.VISIBLE);
        // From this point layout is attached and non-null, so adjustOffset and resume start acting
        // on it.
        context.addContentView(layout, containerParams);
        layout.invalidate();
        Utility.notifyLogToUnity("Finished creating banner container.");
        return layout;
    }

    /**
     * Not synchronized: destroy takes the lock on the UI thread, so close must not hold it while
     * it waits.
     */
    @Override
    public void close() {
        Utility.notifyLogToUnity(String.format("closeBanner: Preparing to close the banner for placement %s", placementId));

        // Create a countdown latch to force the current thread to sleep until the runnable completes.

        final CountDownLatch latch = new CountDownLatch(1);
        // The latch is counted down only after destroy returns, so reaching zero means the
        // teardown has finished.
        Runnable closeCommand = new Runnable() {
            @Override
            public void run() {
                Utility.notifyLogToUnity(String.format("Destroying the banner for placement %s", placementId));
                destroy();
                Utility.notifyLogToUnity(String.format("Removing the banner tracking for placement %s", placementId));
                Utility.notifyLogToUnity("closeBanner.latch=1");
                latch.countDown();
                Utility.notifyLogToUnity("closeBanner.latch=0");
            }
        };

        // destroy needs the UI thread because it detaches views, and it also takes this object's
        // lock there.
        Utility.runSafelyOnUiThread(context, closeCommand);

        try {
            Utility.notifyLogToUnity(String.format("closeBanner: Waiting for runnable to complete for placement %s", placementId));
            // Waits at most 500 ms, for a UI thread that is busy elsewhere. The result of await is
            // ignored, so after a timeout close returns while destroy may still be pending, and
            // the log line cannot tell which happened.
            latch.await(500, TimeUnit.MILLISECONDS);
            Utility.notifyLogToUnity("closeBanner: Either timeout or latchDown()");
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is reported to Unity. destroy still runs
            // whenever the UI thread reaches it.
            Utility.notifyErrorToUnity(String.format("closeBanner.onError(%s):%s", placementId, e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Banners are hidden, finished and destroyed, while an MREC only finishes displaying. The
     * orientation listener stops, and the container is then emptied, detached and cleared, which
     * makes adjustOffset a no-op until the next create.
     */
    public synchronized void destroy() {
        Utility.notifyLogToUnity("Removing the banner.");
        // Stopped first so no orientation reading queues a margin update while the views are being
        // removed.
        orientationEventListener.disable();
        Utility.notifyLogToUnity(String.format("Container is a %s", (adView instanceof com.vungle.warren.VungleBanner ? "VungleBanner" : (adView instanceof VungleNativeAd ? "VungleNativeAd (MREC)" : "Unknown"))));
        if (adView instanceof com.vungle.warren.VungleBanner) {
            com.vungle.warren.VungleBanner banner = (com.vungle.warren.VungleBanner) adView;
            banner.setAdVisibility(false);
            banner.finishAd();
            banner.destroyAd();
        } else if (adView instanceof VungleNativeAd) {
            VungleNativeAd mrec = (VungleNativeAd) adView;
            mrec.finishDisplayingAd();
        }
        // The null check lets destroy run before any create, or a second time, without touching
        // views.
        if (layout != null) {
            Utility.notifyLogToUnity("Removing views in the container.");
            layout.removeAllViews();
            if (layout.getParent() != null) {
                Utility.notifyLogToUnity("Removing the container from the hierarchy.");
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            layout = null;
        }
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public void setPosition(int p_position) {
        // Only the stored gravity changes. adjustOffset copies the gravity from the container's
        // current params, so an attached container stays in place and the new position applies at
        // the next create.
        position = p_position;
        gravity = Utility.getAndroidPositionFromUnityPosition(position);
    }

    @Override
    public void setOffset(int p_x, int p_y) {
        // The offset is stored and applied at once to an attached container. Without a container
        // it waits for create, which reads x and y.
        x = p_x;
        y = p_y;
        adjustOffset();
    }

    @Override
    public void adjustOffset() {
        Utility.runSafelyOnUiThread(UnityPlayer.currentActivity, new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
                    FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(currentParams.width, currentParams.height, currentParams.gravity);
                    adjustOffset(newParams);
                    layout.setLayoutParams(newParams);
                }
            }
        });
    }

    /**
     * Each margin is the safe inset plus the offset, and the offset's sign chooses the side. For
     * example, x = -20 with left inset 0 and right inset 30 gives leftMargin 0 and rightMargin 50,
     * and y = 15 with top inset 80 gives topMargin 95 and bottomMargin equal to the bottom inset.
     */
    private void adjustOffset(FrameLayout.LayoutParams p_layoutParams) {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        try {
            // Display cutouts exist only from Android P (API 28). On earlier versions, or after an
            // exception, all insets stay 0 and only the offset applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View decorView = UnityPlayer.currentActivity.getWindow().getDecorView();
                WindowInsets insets = decorView.getRootWindowInsets();
                // Root insets are null while the decor view is not attached, which also leaves the
                // insets at 0.
                if (insets != null) {
                    DisplayCutout disCutout = insets.getDisplayCutout();
                    if (disCutout != null) {
                        top = disCutout.getSafeInsetTop();
                        bottom = disCutout.getSafeInsetBottom();
                        left = disCutout.getSafeInsetLeft();
                        right = disCutout.getSafeInsetRight();
                    }
                }
            }
        } catch (Exception e) {
            Utility.notifyErrorToUnity(e.getLocalizedMessage());
            e.printStackTrace();
        }
        if (x < 0) {
            p_layoutParams.leftMargin = left;
            p_layoutParams.rightMargin = right + Math.abs(x);
        } else {
            p_layoutParams.leftMargin = left + x;
            p_layoutParams.rightMargin = right;
        }
        if (y < 0) {
            p_layoutParams.topMargin = top;
            p_layoutParams.bottomMargin = bottom + Math.abs(y);
        } else {
            p_layoutParams.topMargin = top + y;
            p_layoutParams.bottomMargin = bottom;
        }
    }

    /**
     * Stops offset updates from the orientation listener and hides the current ad view. resume
     * reverses both, and restarts the listener only while a container is shown.
     */
    @Override
    public void pause() {
        // Runs on the banner activity's UI thread, whereas adjustOffset posts to
        // UnityPlayer.currentActivity.
        Utility.runSafelyOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                orientationEventListener.disable();
                if (adView instanceof com.vungle.warren.VungleBanner) {
                    ((com.vungle.warren.VungleBanner) adView).setAdVisibility(false);
                } else if (adView instanceof VungleNativeAd) {
                    ((VungleNativeAd) adView).setAdVisibility(false);
                }
            }
        });
    }

    @Override
    public void resume() {
        Utility.runSafelyOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                // Before create or after destroy, the listener stays off, since there is no
                // container to move.
                if (layout != null) {
                    orientationEventListener.enable();
                }
                if (adView instanceof com.vungle.warren.VungleBanner) {
                    ((com.vungle.warren.VungleBanner) adView).setAdVisibility(true);
                } else if (adView instanceof VungleNativeAd) {
                    ((VungleNativeAd) adView).setAdVisibility(true);
                }
            }
        });
    }
}
