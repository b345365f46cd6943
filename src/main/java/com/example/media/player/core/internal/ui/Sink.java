/*
 * Minimal playback contract: read position, duration and buffering, start or pause, and seek in
 * milliseconds.
 */
package com.example.media.player.core.internal.ui;

/**
 * 媒体播放接口
 * 播放器的最小能力集
 */
public interface Sink {
    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(long millis);

}
