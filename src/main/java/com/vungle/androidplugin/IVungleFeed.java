/*
 * The setters take the game's position number and an x, y offset, and pause and resume form a
 * pair.
 */
package com.vungle.androidplugin;

/**
 * A placement shown in a container on the screen: its size, its place and its pause state.
 */
public interface IVungleFeed {
    int getSize();

    void setPosition(int p_position);

    void setOffset(int p_x, int p_y);

    void adjustOffset();

    void pause();

    void resume();
}
