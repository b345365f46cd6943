package com.valnoto.memorandum.everyday.util;

import u8836u7229u7ac8u7cf4u9b1au7c72u9b1a.u9dd9u9f98.u9b1au9b1au9dd9u8c9cu7c72;

public final class ERxUtils$doubleClick$1<T> implements u9b1au9b1au9dd9u8c9cu7c72<Void> {
   public final ERxUtils.OnEvent $onEvent;

   public ERxUtils$doubleClick$1(ERxUtils.OnEvent $onEvent) {
      this.$onEvent = $onEvent;
   }

   @Override
   public final void call(Void it) {
      // There is no null check here, so the OnEvent given to doubleClick must not be null.
      this.$onEvent.onEventClick();
   }
}
