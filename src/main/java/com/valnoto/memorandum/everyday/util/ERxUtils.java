/*
 * Guards a view against repeated taps by routing its clicks through RxBinding with a two-second
 * throttle before they reach a callback.
 */
package com.valnoto.memorandum.everyday.util;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import rx.functions.Action1;

import java.util.concurrent.TimeUnit;

public final class ERxUtils {
   public static OnEvent onevent;
   public static final ERxUtils INSTANCE = new ERxUtils();

   public static void doubleClick(View view, OnEvent onEvent) {
      // throttleFirst passes the first click and drops the rest for two seconds, so taps at 0 s, 1
      // s and 2.5 s fire the callback at 0 s and 2.5 s.
      RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS).subscribe(new ClickAction(onEvent));
   }

   public interface OnEvent {
      void onEventClick();
   }

   public static final class ClickAction implements Action1<Void> {
      public final OnEvent onEvent;

      public ClickAction(OnEvent onEvent) {
         this.onEvent = onEvent;
      }

      @Override
      public final void call(Void it) {
         // The Void click item carries no data, so it is ignored.
         this.onEvent.onEventClick();
      }
   }
}
