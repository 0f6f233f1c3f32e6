/*
 * Offers two entry points for showing: one with no arguments and one with an options string.
 */
package com.vungle.androidplugin;

/**
 * A placement that loads, shows and closes.
 */
public interface IVungleAd {
    void load();

    void show();

    void show(String p_options);

    void close();
}
