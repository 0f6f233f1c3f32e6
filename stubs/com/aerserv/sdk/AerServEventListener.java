package com.aerserv.sdk;

import java.util.List;

/**
 * Stand-in for the AerServ SDK's event listener.
 */
public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
