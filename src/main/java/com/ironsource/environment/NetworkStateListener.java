/*
 * Has a single abstract method, so a lambda or a method reference can implement it.
 */
package com.ironsource.environment;

/**
 * Hears when the network becomes available or is lost.
 */
public interface NetworkStateListener {
    void networkAvailabilityChanged(boolean connected);
}
