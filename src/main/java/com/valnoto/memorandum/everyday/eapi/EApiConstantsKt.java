/*
 * Builds the API base URL by wrapping the domain from XokUtils in an "app-api." subdomain. Only
 * type NEW_URL produces a host; any other type throws.
 */
package com.valnoto.memorandum.everyday.eapi;

import com.dorvonix.ok.XokUtils;

import kotlin.jvm.internal.Intrinsics;

public final class EApiConstantsKt {
   public static final boolean IS_DEBUG = false;
   public static final int NEW_URL = 2;

   public static final String getHost(int type) {
      String config = XokUtils.INSTANCE.getBaseUrl();
      String host = "https://app-api." + config + '/';
      String testHost = "https://t-app-api." + config + '/';
      String url = type != NEW_URL ? null : host;
      if (url == null) {
         Intrinsics.throwUninitializedPropertyAccessException("host");
         throw null;
      }
      return url;
   }
}
