package com.valnoto.memorandum.everyday.util

import android.content.Context
import android.net.ConnectivityManager
import com.blankj.utilcode.util.Utils

/** Whether the device has a connected network, asked through the application context. */
fun isInternetAvailable(): Boolean {
    val manager = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return manager?.activeNetworkInfo?.isConnected == true
}
