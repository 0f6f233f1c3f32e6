/*
 * Defines one callback per ad event. The load and show transaction events and the virtual currency
 * events carry string maps, onAdLoadFailed carries the error text, and the rest carry nothing.
 * With no default methods, an implementation must define every callback even if it ignores it.
 */
package com.zenbevio.inmobi.plugin.AS;

import java.util.HashMap;

/**
 * The ad events that the game hears. The game's scripts implement it and hand it to the wrappers.
 */
public interface ASUnityAdEventListener {
    void onAdLoadSucceeded();

    void onAdLoadFailed(String error);

    void onAdImpression();

    void onAdLoadWithTransaction(HashMap<String, String> transaction);

    void onAdShowWithTransaction(HashMap<String, String> transaction);

    void onAdClicked();

    void onUserLeftApplication();

    void onAdCollapsed();

    void onAdExpanded();

    void onAdDismissed();

    void onDidVirtualCurrencyLoad(HashMap<String, String> virtualCurrency);

    void onDidVirtualCurrencyReward(HashMap<String, String> virtualCurrency);
}
