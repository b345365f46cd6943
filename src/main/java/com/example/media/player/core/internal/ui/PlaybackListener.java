/*
 * Callback contract a player uses to report preparation, video size changes, progress, start,
 * pause, buffering updates and errors.
 */
package com.example.media.player.core.internal.ui;

public interface PlaybackListener {
    void onPrepared();

    void onSizeChanged(int width, int height);

    void onProgress(long millis);

    void onStart();

    void onPause();

    void onBufferUpdate(int percent, int progress);

    void onError(int extra, String msg, Throwable cause);
}
