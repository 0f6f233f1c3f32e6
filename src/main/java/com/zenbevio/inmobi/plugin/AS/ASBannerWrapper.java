/*
 * Places and controls one AerServ banner inside the Unity activity, doing each public call's work
 * on the UI thread through runOnUiThread. A create variant builds the config, the banner and a
 * full-screen LinearLayout overlay that holds the banner. load hands the preloading config to the
 * banner, show displays it, and kill removes the banner and its overlay. The setters change the
 * shared aerServConfig, which reaches the banner only through configure in load.
 */
package com.zenbevio.inmobi.plugin.AS;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.zenbevio.inmobi.plugin.InMobiPlugin;

import java.util.HashMap;

public class ASBannerWrapper {
    private static final String TAG = ASBannerWrapper.class.getSimpleName();
    /**
     * Null until a create call's Runnable has run and again after kill; load and show skip their
     * work while it is null.
     */
    private AerServBanner aerServBanner;
    private Activity activity;
    private ASUnityAdEventListener unityAsBannerAdListener;
    /**
     * Built by createAerServBanner and changed by the setters; destroyBanner leaves it in place.
     */
    private AerServConfig aerServConfig;

    public ASBannerWrapper(ASUnityAdEventListener listener) {

        // Taken once at construction; every UI post and density lookup in this class goes through
        // this activity.
        activity = InMobiPlugin.getUnityActivity();
        this.unityAsBannerAdListener = listener;

    }

    /**
     * Anchors the banner with a preset code (see getGravity); the offsets passed on are 0, so both
     * margins come out as 0 px.
     */
    public void create(final String placementId, final int width, final int height, final int position) {
        Log.d(TAG, "create called with args " + placementId + " " + width + " " + height + " " + position);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAerServBanner(placementId, width, height, position, 0, 0);
            }
        });
    }

    /**
     * Places the banner by dp offsets from the overlay's top-left corner; position -1 skips
     * gravity, and a negative offset leaves that margin unset.
     */
    public void create(final String placementId, final int width, final int height, final int positionX, final int positionY) {
        Log.d(TAG, "create called with args " + placementId + " " + width + " " + height + " " + positionX + " " + positionY );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAerServBanner(placementId, width, height, -1, positionX, positionY);
            }
        });
    }

    /**
     * Each call makes a new config, banner and overlay and stores them in the fields, replacing
     * any earlier references.
     */
    private void createAerServBanner(String placementId, int width, int height, int position, int positionX, int positionY) {

        aerServConfig = new AerServConfig(activity, placementId);
        // SDK events for this banner pass through the wrapper, which forwards them to the Unity
        // listener on a separate thread.
        aerServConfig.setEventListener(new ASUnityEventListenerWrapper(activity, unityAsBannerAdListener));
        aerServBanner = new AerServBanner(activity);

        // The overlay fills the content area, so its gravity places the banner against the whole
        // content area rather than against other views.
        LinearLayout placementView = new LinearLayout(activity);
        // Only preset codes 0 and up set gravity; the offset variant passes -1 and relies on
        // margins instead.
        if (position >= 0) {
            placementView.setGravity(getGravity(position));
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(placementView, params);

        LinearLayout.LayoutParams layoutParams = getBannerLayoutParams(width, height, positionX, positionY);
        placementView.addView(aerServBanner, layoutParams);
    }

    private LinearLayout.LayoutParams getBannerLayoutParams(int width, int height, int positionX, int positionY) {
        // Sizes arrive in dp and are converted with the screen density; e.g. 320x50 at density 2.0
        // gives 640x100 px.
        int widthInPixels = toPixelUnits(width);
        int heightInPixels = toPixelUnits(height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthInPixels, heightInPixels);
        // A negative offset leaves the margin at the LayoutParams default, so either axis can be
        // left unpositioned.
        if (positionX >= 0) {
            layoutParams.leftMargin = toPixelUnits(positionX);
        }
        if (positionY >= 0) {
            layoutParams.topMargin = toPixelUnits(positionY);
        }

        return layoutParams;
    }

    /**
     * configure with preload set is the only point where the config is handed to the banner, so
     * settings changed before this call go with it.
     */
    public void load() {
        Log.d(TAG,"load called with args " );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aerServBanner != null) {
                    aerServConfig.setPreload(true);
                    aerServBanner.configure(aerServConfig);
                }
            }
        });
    }

    /**
     * Does nothing if no banner exists, for example before create or after kill.
     */
    public void show() {
        Log.d(TAG,"show called with args " );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aerServBanner != null) {
                    aerServBanner.show();
                }
            }
        });
    }

    /**
     * Math.round on dp times density; e.g. 50 dp at density 1.5 gives 75 px, and 33 dp gives 49.5,
     * rounded to 50.
     */
    private int toPixelUnits(int dipUnit) {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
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

    public void setEnableAutoRefresh(final boolean refresh) {
        Log.d(TAG,"setEnableAutoRefresh called with args " + refresh);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enabling sets 30 only when the interval is currently 0, so a custom value such
                // as 60 from setRefreshInterval is kept; disabling always writes 0.
                if (refresh && aerServConfig.getRefreshInterval() == 0) {
                    aerServConfig.setRefreshInterval(30);
                } else if(!refresh) {
                    aerServConfig.setRefreshInterval(0);
                }
            }
        });
    }

    public void setRefreshInterval(final int interval) {
        Log.d(TAG,"setRefreshInterval called with args " + interval);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aerServConfig.setRefreshInterval(interval);
            }
        });
    }

    public void kill() {
        Log.d(TAG,"kill called with args " );
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyBanner();
            }
        });
    }

    /**
     * Kills the banner in the SDK, then removes the banner and its overlay from the view tree.
     */
    private void destroyBanner() {
        if (aerServBanner != null) {
            aerServBanner.kill();
            try {
                // The cast sits inside the try, so a parent that is not a LinearLayout only logs a
                // message instead of throwing.
                LinearLayout parent = (LinearLayout) aerServBanner.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                    ViewGroup grandParent = (ViewGroup) parent.getParent();
                    if (grandParent != null) {
                        grandParent.removeView(parent);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG,"Something went wrong in removing the AerservBanner from view hierarchy");
            }
            // Cleared even when removal failed, so later load, show or kill calls skip the banner
            // work.
            aerServBanner = null;
        }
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

    /**
     * Maps preset codes to gravity: 0 top-center, 1 bottom-center, 2 top-left, 3 top-right, 4
     * bottom-left, 5 bottom-right, 6 center; e.g. 1 gives BOTTOM | CENTER_HORIZONTAL.
     */
    private int getGravity(int position) {
        int gravity;

        switch (position) {
            case 0:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 1:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 4:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 5:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 6:
                gravity = Gravity.CENTER;
                break;
            default:
                // Unknown codes such as 7 give 0, which adds no gravity flags.
                gravity = 0;
        }

        return gravity;
    }
}
