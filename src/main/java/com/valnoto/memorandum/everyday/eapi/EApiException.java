/*
 * A runtime exception that carries an integer code and a non-null message, both mutable.
 * getMessage returns the stored field, because super() is called without a message.
 */
package com.valnoto.memorandum.everyday.eapi;

import kotlin.jvm.internal.Intrinsics;

public final class EApiException extends RuntimeException {
   public int code;
   public String message;

   public EApiException(int code, String message) {
      super();
      // A null message fails this check before either field is assigned.
      Intrinsics.checkNotNullParameter(message, "message");
      this.code = code;
      this.message = message;
   }

   public final int getCode() {
      return this.code;
   }

   @Override
   public String getMessage() {
      return this.message;
   }

   public final void setCode(int code) {
      this.code = code;
   }

   public void setMessage(String message) {
      Intrinsics.checkNotNullParameter(message, "<set-?>");
      this.message = message;
   }
}
