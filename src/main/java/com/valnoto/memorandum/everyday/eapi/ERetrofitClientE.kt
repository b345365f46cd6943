/*
 * Supplies the lazily built EApiService for one host type, on a client that also keeps cookies
 * through CookieJarImpl.
 */
package com.valnoto.memorandum.everyday.eapi

import netkit.http.client.core.cookie.CookieJarImpl
import okhttp3.OkHttpClient

class ERetrofitClientE(hostType: Int) : EBaseRetrofitClient() {

    val service by lazy { getService(EApiService::class.java, hostType) }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        //同时开启cookie请求
        builder.cookieJar(CookieJarImpl.cookie)
    }
}
