package com.ironsource.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class will be called upon changes in network state
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private ConnectivityManager connectivityManager;
    NetworkStateListener listener;
    boolean isConnected = false;

    public NetworkStateReceiver(Context context, NetworkStateListener networkStateListener) {
        listener = networkStateListener;

        // set the ConnectivityManager
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // determine the initial connection state
        refreshConnectionState();
    }

    /**
     * Updates the cached connection state and reports whether it changed.
     */
    private boolean refreshConnectionState() {
        boolean wasConnected = isConnected;

        if (connectivityManager != null) {
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // A network that is still connecting counts as connected.
                isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            } catch (Exception e) {
                // Any failure while querying is treated as disconnected.
                isConnected = false;
            }
        } else {
            isConnected = false;
        }

        // True only on a transition, so repeated broadcasts with the same state never notify the
        // listener.
        return (wasConnected != isConnected);
    }

    /*
     * If there is a change in the network connection
     * updates the listener accordingly
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Intents without extras are ignored and leave the cached state unchanged.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (refreshConnectionState()) {
            final boolean connected = isConnected;
            TaskRunner.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                    // The state is the one this broadcast saw, so each change reaches the listener
                    // in turn.
                    listener.networkAvailabilityChanged(connected);
                }
            });
        }
    }
}
