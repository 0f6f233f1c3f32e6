package com.inmobi.sdk;

/**
 * Stand-in for the InMobi SDK's answer to init: the error is null when init succeeded.
 */
public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
