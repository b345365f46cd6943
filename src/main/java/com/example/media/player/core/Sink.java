package com.example.media.player.core;

/**
 * The player core; the host of a player view hands its overlays a controller.
 */
public interface Sink {
    interface Host {
        interface Controller {
        }
    }
}
