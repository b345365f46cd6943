/*
 * Wraps a single MediaPlayer tied to a lifecycle owner: play restarts it on a new source, stop
 * halts it, and the owner's ON_DESTROY stops and releases it. A no-op completion listener is
 * installed, so a finished track leaves the player in its completed state until the next play
 * resets it.
 */
package com.valnoto.memorandum.everyday.util;

import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public final class EMediaPlayerHelper implements LifecycleObserver{
   public final MediaPlayer mediaPlayer;

   public EMediaPlayerHelper(LifecycleOwner lifecycleOwner) {
      this.mediaPlayer = new MediaPlayer();
      // Registering as an observer lets ON_DESTROY stop playback and free the player without the
      // owner calling stop.
      lifecycleOwner.getLifecycle().addObserver(this);
      this.mediaPlayer.setOnCompletionListener(EmptyCompletionListener.INSTANCE);
   }

   public final boolean isPlaying() {
      return this.mediaPlayer.isPlaying();
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
   public final void onDestroy() {
      this.stop();
      // After release the player cannot be used again, so calling play or isPlaying on this
      // instance after destruction is not valid.
      this.mediaPlayer.release();
   }

   public final void play(String path) {
      try {
         if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
         }

         // reset returns the player to the idle state, which setDataSource requires whether the
         // player was playing, paused, completed or never started.
         this.mediaPlayer.reset(); 
         this.mediaPlayer.setDataSource(path);
         // prepare is synchronous, so this call blocks the calling thread until the source is
         // ready.
         this.mediaPlayer.prepare();
         this.mediaPlayer.start();
      } catch (Throwable t) {
         // 不声明受检异常，原样抛出
         throw sneakyThrow(t);
      }

   }

   public final void stop() {
      if (this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.stop();
      }

   }

   /**
    * The unchecked cast to T lets checked exceptions such as IOException leave play without being
    * declared; no RuntimeException is ever returned, and the return type only lets callers write
    * throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class EmptyCompletionListener implements MediaPlayer.OnCompletionListener {
      public static final EmptyCompletionListener INSTANCE = new EmptyCompletionListener();

      @Override
      public final void onCompletion(MediaPlayer mp) {
      }
   }
}
