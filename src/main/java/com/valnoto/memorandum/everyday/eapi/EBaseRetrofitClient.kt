/*
 * Builds Retrofit services on an OkHttp client that adds common parameters, logs basic request
 * lines and re-buffers response bodies. getService builds a new client on every call. getClient
 * reads getCommonHeaParams at that moment, installs three interceptors in order and sets 15-second
 * timeouts. It then lets the subclass adjust the builder through handleBuilder before building.
 * The base URL comes from getHost for the given host type.
 */
package com.valnoto.memorandum.everyday.eapi

import android.annotation.SuppressLint
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SPUtils
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.getHost
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * module：Retrofit基础配置
 */
abstract class EBaseRetrofitClient {
    companion object {
        const val TIME_OUT = 15
    }

    /**
     * 公共参数
     */
    open fun getCommonHeaParams(): Map<String, Any> {

        val params = java.util.HashMap<String, Any>()

        var manufacturer = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        var reqtime = System.currentTimeMillis()
        var reqAppSource = "mrbwl"
        var appVer = AppUtils.getAppVersionName()
        // Strips the dots and parses the rest, so "1.2.3" becomes 123; any other non-digit left
        // behind throws NumberFormatException.
        var newAppVer = appVer.replace(".", "").toInt()
        var imei = SPUtils.getInstance().getString("reqimei")

        params["brand"] = manufacturer
        params["reqtime"] = reqtime
        params["reqAppSource"] = reqAppSource
        params["appver"] = newAppVer
        params["reqimei"] = imei
        params["token"] = SPUtils.getInstance().getString("token")
        params["channel"] = EMmkvUtil.getString("dst_chl") ?: ""
        return params
    }

    /**
     * 读取响应体后重新包装，保证后续仍可读取
     */
    @SuppressLint("BinaryOperationInTimber")
    private val mLoggingInterceptor = Interceptor { chain ->
        val request = chain.request()
        val t1 = System.nanoTime()

        val response = chain.proceed(chain.request())
        val t2 = System.nanoTime()
        val responseBody = response.body
        var result: String? = null
        val mediaType = responseBody?.contentType()
        // string() consumes the body, so a new body is rebuilt from the text with the same media
        // type; without this, later readers would find the body already read.
        result = responseBody?.string()
        response.newBuilder().body(if (result != null) result.toResponseBody(mediaType) else null)
            .build()
    }

    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // The parameter map is built once here and handed to EHttpCommonInterceptor, so reqtime
        // and token are fixed when the client is created, not on each request.
        builder.addInterceptor(EHttpCommonInterceptor(getCommonHeaParams()))
            .addInterceptor(loggingInterceptor)
            .addInterceptor(mLoggingInterceptor)
        builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)//重连
        // Runs after the defaults are set, so a subclass can override timeouts or add interceptors
        // after the shared ones.
        handleBuilder(builder)
        return builder.build()
    }

    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        return Retrofit
            .Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(getHost(hostType))
            .build().create(serviceClass)
    }
}
