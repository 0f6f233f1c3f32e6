/*
 * Exposes AerServ SDK setup to Unity: initialization with the Unity activity, debug log level,
 * version lookup and GDPR consent. Map arguments are wrapped in a JSONObject before they reach the
 * SDK.
 */
package com.zenbevio.inmobi.plugin.AS;

import android.app.Activity;
import android.util.Log;

import com.aerserv.sdk.AerServSdk;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.zenbevio.inmobi.plugin.InMobiPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AerServSdkPlugin {
    private static final String TAG = AerServSdkPlugin.class.getSimpleName();

    private final static String methodTag = " method called for ";
    private  Activity unityActivity;
    /**
     * Supplied at construction and passed to AerServSdk.init.
     */
    private SdkInitializationListener sdkInitializationListener;

    public AerServSdkPlugin(SdkInitializationListener listener) {
        this.unityActivity = InMobiPlugin.getUnityActivity();
        this.sdkInitializationListener = listener;

    }

    public void initSdk(String appId, HashMap<String, Object> config) {
        Log.d(TAG,"init" + methodTag + appId + " " + config);
        // The config map becomes a JSONObject, so its values must be types that JSONObject
        // accepts.
        JSONObject configJSON =  new JSONObject(config);
        AerServSdk.init(unityActivity, appId, configJSON, sdkInitializationListener);
    }

    public void enableDebugLogs(boolean isEnabled) {
        // Turning logs off selects ERROR rather than silencing them; the level is set on
        // InMobiSdk.
        InMobiSdk.setLogLevel(isEnabled ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.ERROR);
    }

    public String getSdkVersion() {
        return AerServSdk.getSdkVersion();
    }

    /**
     * Consent for adapters goes to setAdapterGdprConsent, while updateGdprConsentObject sets the
     * SDK's own consent.
     */
    public void setAdapterGdprConsent(Map<String, Object> mapObject) {
        AerServSdk.setAdapterGdprConsent(new JSONObject(mapObject));
    }

    public void updateGdprConsentObject(HashMap<String, Object> mapObject) {
        AerServSdk.setGdprConsent(new JSONObject(mapObject));
    }
}
