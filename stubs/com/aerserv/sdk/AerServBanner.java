package com.aerserv.sdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AerServ SDK's banner view: it loads when configured with preload on, and a
 * shown banner reports its impression until it is killed.
 */
public class AerServBanner extends View {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    public void configure(AerServConfig config) {
        this.config = config;
        config.preload();
    }

    public void show() {
        if (config != null) {
            config.send(AerServEvent.AD_IMPRESSION);
        }
    }

    public void kill() {
        config = null;
    }
}
