package com.valnoto.memorandum.everyday.util;

import android.media.MediaPlayer;

/**
 * Completion listener that does nothing. It has no state, so one shared INSTANCE serves every
 * player.
 */
public final class EMediaPlayerHelper$1 implements MediaPlayer.OnCompletionListener {
     public static final EMediaPlayerHelper$1 INSTANCE;

     @Override
     public final void onCompletion(MediaPlayer mp) {
    }

     static {
    EMediaPlayerHelper$1 instance = new EMediaPlayerHelper$1();
    INSTANCE = instance;
   }
}
