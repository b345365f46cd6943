/*
 * Declares the Retrofit endpoints as suspend-style calls. Each method takes a trailing
 * Continuation and resolves to an EApiResult wrapping the typed payload. The paths are relative,
 * so they resolve against the base URL of the Retrofit instance that creates this service. The
 * bodies are serialized by that instance's converter.
 */
package com.valnoto.memorandum.everyday.eapi;

import com.valnoto.memorandum.everyday.ebean.EAgreementEntry;
import com.valnoto.memorandum.everyday.ebean.ECancelPasswordBean;
import com.valnoto.memorandum.everyday.ebean.ECancelSecureMobileBean;
import com.valnoto.memorandum.everyday.ebean.EFeedbackBean;
import com.valnoto.memorandum.everyday.ebean.EQuerySecurityBean;
import com.valnoto.memorandum.everyday.ebean.ESetPasswordBean;
import com.valnoto.memorandum.everyday.ebean.ESettingSecureBean;
import com.valnoto.memorandum.everyday.ebean.EUpdateBean;
import com.valnoto.memorandum.everyday.ebean.EUpdateRequest;
import com.valnoto.memorandum.everyday.ebean.EUserBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

import kotlin.coroutines.Continuation;

public interface EApiService {
   /**
    * The map entries go out as URL query parameters, not in the body, even though the request is a
    * POST.
    */
   @POST("gj_app/v1/user/touristsRegisterOrGetInfo.json")
   Object getToken(@QueryMap Map<String, Object> params, Continuation<? super EApiResult<EUserBean>> continuation);

   /**
    * The bean is serialized as the request body. The reply payload is typed Object, so callers
    * should expect no particular structure.
    */
   @POST("gj_app/v1/user/secureSetting/settingSecureMobile.json")
   Object setPhone(@Body ESettingSecureBean params, Continuation<? super EApiResult<Object>> continuation);

   @POST("gj_app/v1/user/secureSetting/settingPrivacyPassword.json")
   Object setPassword(@Body ESetPasswordBean params, Continuation<? super EApiResult<Object>> continuation);

   /**
    * Sends no parameters, so the server must identify the user from the request headers.
    */
   @GET("gj_app/v1/user/secureSetting/queryUserSecureSetting.json")
   Object getQuerySecurity(Continuation<? super EApiResult<EQuerySecurityBean>> continuation);

   /**
    * A PUT with no body; only the path and the headers identify the request.
    */
   @PUT("gj_app/v1/user/secureSetting/resetPrivacyPassword.json")
   Object resetPrivacyPassword(Continuation<? super EApiResult<Object>> continuation);

   @PUT("gj_app/v1/user/secureSetting/cancelPrivacyPassword.json")
   Object cancelPassword(@Body ECancelPasswordBean params, Continuation<? super EApiResult<Object>> continuation);

   @POST("gj_app/v1/user/secureSetting/cancelSecureMobile.json")
   Object cancelSecureMobile(@Body ECancelSecureMobileBean params, Continuation<? super EApiResult<Object>> continuation);

   @POST("gj_app/v1/feedback/add.json")
   Object getFeedResult(@Body EFeedbackBean params, Continuation<? super EApiResult<String>> continuation);

   /**
    * FormUrlEncoded, together with FieldMap, sends the map entries as form fields in the request
    * body.
    */
   @FormUrlEncoded
   @POST("gj_app/v1/user/sendAuthSms.json")
   Object getSMS(@FieldMap Map<String, Object> params, Continuation<? super EApiResult<Object>> continuation);

   @POST("gj_app/v1/configInfo/list.json")
   Object getUpdate(@Body EUpdateRequest params, Continuation<? super EApiResult<EUpdateBean>> continuation);

   /**
    * Posts without a body and returns the configuration as a list of entries.
    */
   @POST("gj_app/v1/protocol/config/getConfig.json")
   Object getAgreementConfig(Continuation<? super EApiResult<List<EAgreementEntry>>> continuation);
}
