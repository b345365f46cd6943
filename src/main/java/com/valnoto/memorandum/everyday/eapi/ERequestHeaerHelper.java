/*
 * Copies an OkHttp request into a builder and sets each map entry as a header. A null request
 * yields null; a null or empty map leaves the headers untouched.
 */
package com.valnoto.memorandum.everyday.eapi;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import okhttp3.Request;

public class ERequestHeaerHelper {
   @RequiresApi(
      api = Build.VERSION_CODES.KITKAT
   )
   public static Request.Builder getCommonHeaers(Request request, Map<String, Object> map) {
      Request.Builder builder = null;
      if (request == null) {
         return null;
      } else {
         builder = request.newBuilder();
         if (map != null && map.size() > 0) {
            Iterator iterator = map.keySet().iterator();

            while(iterator.hasNext()) {
               String key = (String)iterator.next();
               // header() replaces any existing header of the same name. A null map value throws a
               // NullPointerException.
               builder.header(key, Objects.requireNonNull(map.get(key)).toString());
            }
         }

         // Reapplies the original method and body explicitly to the returned builder.
         builder.method(request.method(), request.body());
         return builder;
      }
   }
}
