package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/**
 * Stand-in for the Vungle SDK's answer to init.
 */
public interface InitCallback {
    void onSuccess();

    /**
     * The SDK's interface also declares onAutoCacheAdAvailable.
     */
    void onError(VungleException exception);
}
