package com.valnoto.memorandum.everyday.util;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

public final class ERxUtils {
   public static OnEvent onevent;
   /**
    * doubleClick keeps no per-view state, so this one shared instance serves every view.
    */
   public static final ERxUtils INSTANCE = new ERxUtils();

   public static void doubleClick(View view, OnEvent onEvent) {
      RxView.clicks(view).鷙龘((long)2, TimeUnit.SECONDS).龘鱅籲糴貜鱅(new ERxUtils$doubleClick$1<>(onEvent));
   }

   public interface OnEvent {
      void onEventClick();
   }
}
