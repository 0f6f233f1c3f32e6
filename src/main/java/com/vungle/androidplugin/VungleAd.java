/*
 * Wraps one placement ID for full-screen ads. load asks the Vungle SDK to fetch the placement, and
 * loadAdCallback reports to Unity whether it became playable. show builds an AdConfig from an
 * optional JSON option string on the activity's UI thread and plays the ad with playAdCallback.
 * Both callback objects only forward SDK events to Unity through Utility, so Unity learns each
 * outcome by message, not by return value. close does nothing.
 */
package com.vungle.androidplugin;

import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class VungleAd implements IVungleAd {
    /**
     * Reports both load outcomes as a playable flag for the placement: true on success and false
     * after an error, so Unity gets a flag whichever way the load ends.
     */
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String p_placementId) {
            Utility.notifyLogToUnity(String.format("loadAd.onAdLoad(%s)", p_placementId));
            Utility.notifyAdPlayableToUnity(p_placementId, true);
        }

        @Override
        public void onError(String p_placementId, VungleException p_vungleError) {
            // The message names the callback and the placement, for example loadAd.onError(P1)
            // followed by the SDK's message. The stack trace then goes to standard error.
            Utility.notifyErrorToUnity(String.format("loadAd.onError(%s):%s", p_placementId, p_vungleError.getMessage()));
            p_vungleError.printStackTrace();
            Utility.notifyAdPlayableToUnity(p_placementId, false);
        }
    };

    /**
     * This one instance is reused for every show of this placement. Each event is passed to the
     * matching Utility call.
     */
    private final PlayAdCallback playAdCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String p_placementId) {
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
            // Unlike the load error, this passes the placement ID as its own argument and sends no
            // playable update.
            Utility.notifyErrorToUnity(p_placementId, String.format("playAdCallback.onError(%s):%s", p_placementId, p_vungleError.getMessage()));
            p_vungleError.printStackTrace();
        }

        @Override
        public void onAdViewed(String p_placementId) {
            Utility.notifyAdViewedToUnity(p_placementId);
        }
    };

    private String placementId;

    /**
     * Only stores the placement. Nothing is fetched until load is called.
     */
    VungleAd(String p_placementId) {
        this.placementId = p_placementId;
    }

    @Override
    public void load() {
        Vungle.loadAd(placementId, loadAdCallback);
    }

    @Override
    public void show() {
        // With null, all option parsing is skipped and the AdConfig keeps its defaults. That
        // includes mute, which then does not follow VunglePlugin.isSoundEnabled.
        this.show(null);
    }

    @Override
    public void show(String p_options) {
        // Building the config and calling playAd both happen later on the plugin activity's UI
        // thread. show returns before the ad starts, and results arrive only through
        // playAdCallback.
        Utility.runSafelyOnUiThread(VunglePlugin.getActivity(), new Runnable() {
            @Override
            public void run() {
                AdConfig config = new AdConfig();
                if (p_options != null) {
                    // The cast assumes the text parses to a JSON object.
                    JSONObject options = (JSONObject) JSONValue.parse(p_options);
                    // An explicit boolean wins. A missing key or a non-boolean value falls back to
                    // the inverse of the plugin's sound setting, so with sound enabled the ad
                    // plays unmuted.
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

                    // A boolean false gives 2 and true gives 0. Any other value is read as an
                    // integer through its string form. A missing key gives 2.
                    Object orientation = options.get("orientation");
                    if (orientation != null) {
                        if (orientation instanceof Boolean) {
                            if (orientation.equals(false)) {
                                config.setAdOrientation(2);
                            } else {
                                config.setAdOrientation(0);
                            }
                        } else {
                            try {
                                // Map the plugin's orientation option to the SDK's orientation value
                                int i = Integer.parseInt(String.valueOf(orientation));
                                // For example, 4 gives 0, 8 gives 3 and 5 gives 1. An unlisted
                                // number such as 7 gives 2, as does a value like "x" whose parse
                                // throws.
                                switch (i) {
                                    case 1:
                                    case 4:
                                        config.setAdOrientation(0);
                                        break;
                                    case 8:
                                        config.setAdOrientation(3);
                                        break;
                                    case 2:
                                    case 3:
                                    case 5:
                                        config.setAdOrientation(1);
                                        break;
                                    default:
                                        config.setAdOrientation(2);
                                }
                            } catch (Exception e) {
                                config.setAdOrientation(2);
                            }
                        }
                    } else {
                        config.setAdOrientation(2);
                    }

                    // A missing key passes null for that field. The values reach the SDK in the
                    // order userTag, alertTitle, alertText, continueText, closeText, which differs
                    // from the order in which they are read.
                    String userTag = (String) options.get("userTag");
                    String title = (String) options.get("alertTitle");
                    String body = (String) options.get("alertText");
                    String keepWatching = (String) options.get("closeText");
                    String continueText = (String) options.get("continueText");
                    Vungle.setIncentivizedFields(userTag, title, body, continueText, keepWatching);

                    // Immersive mode is on only for a boolean true. A missing or non-boolean value
                    // leaves it false.
                    Object immersiveMode = options.get("immersive");
                    boolean shouldImmerse = false;
                    if (immersiveMode != null) {
                        if (immersiveMode instanceof Boolean) {
                            shouldImmerse = (boolean) immersiveMode;
                        } else {
                            shouldImmerse = false;
                        }
                    }
                    config.setImmersiveMode(shouldImmerse);

                    // The ordinal must arrive as a numeric string such as "3". A missing key makes
                    // parseInt throw on null, and a JSON number fails the String cast. Both are
                    // caught and leave the ordinal unset.
                    try {
                        String ordinal = (String) options.get("ordinal");
                        config.setOrdinal(Integer.parseInt(ordinal));
                    } catch (Exception e) {
                        // Show the ad normally if ordinal parsing failed
                    }

                    // A missing key gives null, whose unboxing throws. A non-boolean fails the
                    // cast. Both are caught, so the SDK default stays.
                    Object backButtonImmediatelyEnabled = options.get("setBackButtonImmediatelyEnabled");
                    try {
                        config.setBackButtonImmediatelyEnabled((Boolean) backButtonImmediatelyEnabled);
                    } catch (Exception e) {
                        // Show the ad normally if the back button option is missing or invalid
                    }
                }
                // Runs in both cases: the config is either the default one or the one built from
                // the JSON above.
                Vungle.playAd(placementId, config, playAdCallback);
            }
        });
    }

    /**
     * Left empty: this object holds only the placement ID and the two callbacks.
     */
    @Override
    public void close() {
    }
}
