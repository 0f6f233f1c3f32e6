/*
 * Turns plug-in events into UnitySendMessage calls on the VungleManager game object. Some events
 * send the bare placement id and others a JSON object built by json. Errors go either as plain
 * text or as JSON that names the placement. runSafelyOnUiThread moves work onto the activity's UI
 * thread and reports any exception back the same way. The size and position mappers translate the
 * game's small integers into AdConfig sizes, Gravity flags and pixel counts, and nothing here
 * keeps state.
 */
package com.vungle.androidplugin;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.unity3d.player.UnityPlayer;
import com.vungle.warren.AdConfig;

import org.json.simple.JSONObject;

/**
 * Sends the plug-in's events to the game object that the game's scripts listen on, one method an
 * event, and maps the game's size and position numbers to Android's.
 */
public class Utility {
    /**
     * Package-visible so tests can rebuild the log prefix. UnitySendMessage finds its target by
     * this name, so a game object with any other name hears nothing.
     */
    static final String GAME_OBJECT = "VungleManager";

    private static void send(String p_method, String p_message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, p_method, p_message);
    }

    /** A JSON message of the placement and the given keys, each followed by its value. */
    @SuppressWarnings("unchecked")
    private static String json(String p_placementId, Object... p_keysAndValues) {
        JSONObject message = new JSONObject();
        message.put("placementId", p_placementId);
        // Keys and values must come in pairs: with an odd count, the last key reads past the array
        // and throws ArrayIndexOutOfBoundsException. A key equal to placementId overwrites the id.
        // Example: json("P", "playable", true) gives an object holding placementId P and playable
        // true.
        for (int i = 0; i < p_keysAndValues.length; i += 2) {
            message.put(p_keysAndValues[i], p_keysAndValues[i + 1]);
        }
        return message.toJSONString();
    }

    public static void notifyLogToUnity(String p_message) {
        send("OnLog", p_message);
    }

    public static void notifyErrorToUnity(String p_message) {
        send("OnError", p_message);
    }

    /**
     * Unlike the one-argument overload, which sends raw text to OnError, this one sends JSON with
     * the placement and the message to OnAdError.
     */
    public static void notifyErrorToUnity(String p_placementId, String p_message) {
        send("OnAdError", json(p_placementId, "message", p_message));
    }

    public static void notifyAdPlayableToUnity(String p_placementId, boolean p_playable) {
        send("OnAdPlayable", json(p_placementId, "playable", p_playable));
    }

    public static void notifyAdStartToUnity(String p_placementId) {
        send("OnAdStart", p_placementId);
    }

    public static void notifyAdEndToUnity(String p_placementId, boolean p_completed, boolean p_isCTAClicked) {
        send("OnAdEnd", json(p_placementId, "completed", p_completed, "ctaClicked", p_isCTAClicked));
    }

    /**
     * Sends the bare id to OnAdEnd, the same method the three-argument overload fills with JSON,
     * so the script must handle both shapes.
     */
    public static void notifyAdEndToUnity(String p_placementId) {
        send("OnAdEnd", p_placementId);
    }

    public static void notifyAdClickToUnity(String p_placementId) {
        send("OnAdClick", p_placementId);
    }

    public static void notifyAdRewardedToUnity(String p_placementId) {
        send("OnAdRewarded", p_placementId);
    }

    public static void notifyAdLeftApplicationToUnity(String p_placementId) {
        send("OnAdLeftApplication", p_placementId);
    }

    public static void notifyAdViewedToUnity(String p_placementId) {
        send("OnAdViewed", p_placementId);
    }

    /**
     * Runs the task on the activity's UI thread. A missing activity or an exception from the task
     * is reported to Unity as an error.
     */
    public static void runSafelyOnUiThread(Activity p_activity, final Runnable p_task) {
        if (p_activity == null) {
            notifyErrorToUnity("runSafelyOnUiThread: no activity to run on.");
            return;
        }
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
        // so this method may return before the task has run.
        p_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    p_task.run();
                } catch (Exception e) {
                    notifyErrorToUnity(String.format("runSafelyOnUiThread.onError: %s", e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The game's banner sizes: 0 banner, 1 short banner, 2 leaderboard, 3 MREC. Any other number
     * gives a size that is neither a banner nor an MREC.
     */
    public static AdConfig.AdSize getAndroidAdSizeFromUnityAdSize(int p_size) {
        switch (p_size) {
            case 0:
                return AdConfig.AdSize.BANNER;
            case 1:
                return AdConfig.AdSize.BANNER_SHORT;
            case 2:
                return AdConfig.AdSize.BANNER_LEADERBOARD;
            case 3:
                return AdConfig.AdSize.VUNGLE_MREC;
            default:
                return AdConfig.AdSize.VUNGLE_DEFAULT;
        }
    }

    /** Width in dp of the game's size number. */
    public static int getWidth(int p_size) {
        // An unknown number such as 9 still yields the width of VUNGLE_DEFAULT rather than
        // failing.
        return getAndroidAdSizeFromUnityAdSize(p_size).getWidth();
    }

    /** Height in dp of the game's size number. */
    public static int getHeight(int p_size) {
        return getAndroidAdSizeFromUnityAdSize(p_size).getHeight();
    }

    /**
     * The game's positions: 0 top left, 1 top center, 2 top right, 3 centered, 4 bottom left,
     * 5 bottom center, 6 bottom right. Any other number gives no gravity, the top left.
     */
    public static int getAndroidPositionFromUnityPosition(int p_position) {
        switch (p_position) {
            case 0:
                return Gravity.TOP | Gravity.LEFT;
            case 1:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.TOP | Gravity.RIGHT;
            case 3:
                return Gravity.CENTER;
            case 4:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 5:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case 6:
                return Gravity.BOTTOM | Gravity.RIGHT;
            default:
                return Gravity.NO_GRAVITY;
        }
    }

    public static float convertDpToPixel(Context p_context, float p_dp) {
        // No rounding is done: at density 2.0, 50 dp gives 100.0 px and 12.5 dp gives 25.0 px, so
        // callers cast or round as they need.
        return p_dp * p_context.getResources().getDisplayMetrics().density;
    }
}
