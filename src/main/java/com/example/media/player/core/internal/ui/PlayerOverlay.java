/*
 * Overlay contract for the player: takes a controller, exposes its Android View, and can be
 * resized or hidden.
 */
package com.example.media.player.core.internal.ui;

import android.view.View;

/**
 * Player 播放器的浮层
 */
public interface PlayerOverlay {

    void setController(com.example.media.player.core.Sink.Host.Controller controller);

    View getView();

    void setSize(int size, int state);

    void hide();
}
