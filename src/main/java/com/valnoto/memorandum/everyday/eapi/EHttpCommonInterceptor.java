/*
 * An OkHttp interceptor that stamps every outgoing request with the configured common headers,
 * then forwards it. If the host cannot be resolved, it switches XokUtils to another configuration.
 * It then rewrites the URL's base domain and retries once. That switch changes shared XokUtils
 * state, so later calls to getHost also see the new domain.
 */
package com.valnoto.memorandum.everyday.eapi;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dorvonix.ok.XokUtils;
import com.dorvonix.ok.yapi.BuConfig;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EHttpCommonInterceptor implements Interceptor {
   public static final EHttpCommonInterceptor.Companion Companion = new EHttpCommonInterceptor.Companion(null);
   public static final String TAG = "okhttp";
   /**
    * Header names and values added to every request. Construction accepts null, but intercept
    * fails on a null map.
    */
   public final Map<String, Object> headMap;

   public EHttpCommonInterceptor(Map<String, ? extends Object> headMap) {
      super();
      this.headMap = (Map<String, Object>) headMap;
   }

   @Override
   @RequiresApi(
      api = Build.VERSION_CODES.KITKAT
   )
   public Response intercept(Interceptor.Chain chain) throws IOException {
      Intrinsics.checkNotNullParameter(chain, "chain");
      Request request = chain.request();
      Map<String, Object> headMap = this.headMap;
      Intrinsics.checkNotNull(headMap);
      // Returns a builder copied from the original request, with the map's headers applied.
      Request.Builder builder = ERequestHeaerHelper.getCommonHeaers(request, headMap);
      Intrinsics.checkNotNullExpressionValue(builder, "ERequestHeaerHelper.getC\u2026ain.request(), headMap!!)");
      Request builtRequest = builder.build();

      Response response;
      try {
         response = chain.proceed(builtRequest);
      } catch (Exception e) {
         // Only DNS failures are retried; every other exception propagates unchanged.
         if (!(e instanceof UnknownHostException)) {
            throw e;
         }

         // Host could not be resolved: switch to the fallback base URL and retry once
         try {
            // Captures the old domain before setConfig replaces it, because the replace below
            // needs both values.
            String oldUrl = XokUtils.INSTANCE.getBaseUrl();
            XokUtils.INSTANCE.setConfig(new BuConfig(false));
            // Every exact, case-sensitive occurrence of the old domain in the URL is replaced. For
            // example, a URL whose host is app-api.OLD gets app-api.NEW.
            String newUrl = StringsKt.replace(builtRequest.url().toString(), oldUrl, XokUtils.INSTANCE.getBaseUrl(), false);
            // Reuses the same builder, so the retry keeps the added headers, the method and the
            // body.
            Request retryRequest = builder.url(newUrl).build();
            Log.e("okhttp", retryRequest.url().toString() + "=============新的请求url==============");
            response = chain.proceed(retryRequest);
         } catch (Exception retryError) {
            // A failure on the retry is rethrown as is; there is no second fallback.
            throw retryError;
         }
      }

      Intrinsics.checkNotNull(response);
      return response;
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
