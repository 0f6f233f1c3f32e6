/*
 * Adapts AerServ SDK events to the Unity-side listener. Each event is handed to a newly started
 * thread, which switches on the event type and calls the matching listener method. Where the SDK
 * passes objects in the args list, they are turned into string maps first. Any Throwable raised by
 * this mapping or by the listener is caught and logged with the event name, so it stays on that
 * short-lived thread.
 */
package com.zenbevio.inmobi.plugin.AS;

import android.app.Activity;
import android.util.Log;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServTransactionInformation;
import com.aerserv.sdk.AerServVirtualCurrency;

import java.util.HashMap;
import java.util.List;

public class ASUnityEventListenerWrapper implements AerServEventListener {
    private static final String TAG = ASUnityEventListenerWrapper.class.getSimpleName();
    private Activity activity;
    /**
     * Receives every forwarded event; supplied by the banner or interstitial wrapper that created
     * this object.
     */
    private ASUnityAdEventListener aerservUnityEventListener;

    public ASUnityEventListenerWrapper(Activity activity, ASUnityAdEventListener listener) {
        this.activity = activity;
        this.aerservUnityEventListener = listener;
    }

    @Override
    public void onAerServEvent(final AerServEvent event, final List<Object> args) {
        // A new thread per event keeps listener work off the SDK's calling thread; nothing orders
        // these threads, so two close events may reach the listener in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Event types without a case here do nothing.
                    switch (event) {
                        case AD_FAILED:
                            // Two or more args are joined with "|" from the first two, e.g. "a"
                            // and "b" become "a|b"; a single arg is passed as is, and an empty
                            // list reports nothing.
                            if(args.size() > 1) {
                                aerservUnityEventListener.onAdLoadFailed(String.format("%s|%s", args.get(0).toString(), args.get(1).toString()));
                            } else if(args.size() > 0) {
                                aerservUnityEventListener.onAdLoadFailed(args.get(0).toString());
                            }
                            break;
                        case AD_LOADED:
                            aerservUnityEventListener.onAdLoadSucceeded();
                            break;
                        case AD_IMPRESSION:
                            aerservUnityEventListener.onAdImpression();
                            break;
                        case LOAD_TRANSACTION:
                            // The first arg is cast to transaction info and five fields are
                            // copied; the price is turned into text with String.valueOf so the map
                            // holds only strings.
                            HashMap<String, String> loadTransaction = new HashMap<>();
                            loadTransaction.put("buyerName",((AerServTransactionInformation) args.get(0)).getBuyerName());
                            loadTransaction.put("buyerPrice", String.valueOf(((AerServTransactionInformation) args.get(0)).getBuyerPrice()));
                            loadTransaction.put("adomain",((AerServTransactionInformation) args.get(0)).getAdomain());
                            loadTransaction.put("dspId",((AerServTransactionInformation) args.get(0)).getDspId());
                            loadTransaction.put("adSourceName",((AerServTransactionInformation) args.get(0)).getAdSourceName());
                            aerservUnityEventListener.onAdLoadWithTransaction(loadTransaction);
                            break;
                        case SHOW_TRANSACTION:
                            // Uses the same five keys as the load transaction, so the Unity side
                            // can read both maps the same way.
                            HashMap<String, String> showTransaction = new HashMap<>();
                            showTransaction.put("buyerName",((AerServTransactionInformation) args.get(0)).getBuyerName());
                            showTransaction.put("buyerPrice", String.valueOf(((AerServTransactionInformation) args.get(0)).getBuyerPrice()));
                            showTransaction.put("adomain",((AerServTransactionInformation) args.get(0)).getAdomain());
                            showTransaction.put("dspId",((AerServTransactionInformation) args.get(0)).getDspId());
                            showTransaction.put("adSourceName",((AerServTransactionInformation) args.get(0)).getAdSourceName());
                            aerservUnityEventListener.onAdShowWithTransaction(showTransaction);
                            break;
                        case AD_CLICKED:
                            aerservUnityEventListener.onAdClicked();
                            break;
                        case AD_LEFT_APPLICATION:
                            aerservUnityEventListener.onUserLeftApplication();
                            break;
                        case AD_COLLAPSED:
                            aerservUnityEventListener.onAdCollapsed();
                            break;
                        case AD_EXPANDED:
                            aerservUnityEventListener.onAdExpanded();
                            break;
                        case AD_DISMISSED:
                            aerservUnityEventListener.onAdDismissed();
                            break;
                        case VC_READY:
                            // Virtual currency arrives as the first arg; its name and amount,
                            // converted to text, form the map.
                            HashMap<String, String> loadedCurrency = new HashMap<>();
                            loadedCurrency.put("name",((AerServVirtualCurrency) args.get(0)).getName());
                            loadedCurrency.put("amount", String.valueOf(((AerServVirtualCurrency) args.get(0)).getAmount()));
                            aerservUnityEventListener.onDidVirtualCurrencyLoad(loadedCurrency);
                            break;
                        case VC_REWARDED:
                            // Same keys as the ready event, so the reward map reads the same way.
                            HashMap<String, String> rewardedCurrency = new HashMap<>();
                            rewardedCurrency.put("name",((AerServVirtualCurrency) args.get(0)).getName());
                            rewardedCurrency.put("amount", String.valueOf(((AerServVirtualCurrency) args.get(0)).getAmount()));
                            aerservUnityEventListener.onDidVirtualCurrencyReward(rewardedCurrency);
                            break;
                    }
                } catch (Throwable e) {
                    // Ends up here for an empty args list on a transaction or currency event, an
                    // arg of another type, or an exception thrown by the listener.
                    Log.e(TAG, "Error firing AerServ event " + event.name() + ": " + e.getMessage());
                }
            }
        }).start();
    }
}
