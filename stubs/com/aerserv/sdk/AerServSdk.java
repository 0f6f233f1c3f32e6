package com.aerserv.sdk;

import android.app.Activity;
import android.util.Log;

import com.inmobi.sdk.SdkInitializationListener;

import org.json.JSONObject;

/**
 * Stand-in for the AerServ SDK's static calls, a client of an ad service that is not here. Init
 * answers the listener at once, with an error for an empty app id; the consents are logged.
 */
public final class AerServSdk {
    private static final String TAG = "AerServSdk";

    private AerServSdk() {
    }

    public static void init(Activity activity, String appId, JSONObject config, SdkInitializationListener listener) {
        Log.i(TAG, "init " + appId + " " + config);
        boolean valid = appId != null && !appId.isEmpty();
        if (listener != null) {
            listener.onInitializationComplete(valid ? null : new Error("The app id is empty"));
        }
    }

    /**
     * A fixed string in this stub, where the real SDK reports its version.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setAdapterGdprConsent(JSONObject consent) {
        Log.i(TAG, "adapter GDPR consent " + consent);
    }

    public static void setGdprConsent(JSONObject consent) {
        Log.i(TAG, "GDPR consent " + consent);
    }
}
