// Stand-in for the com.dorvonix ad SDK's ad network setup SDKInitUtil (not served): nothing to set
// up without real ad networks, so it logs.
package com.dorvonix.gd.utils

import android.app.Activity
import android.content.Context
import android.util.Log

object SDKInitUtil {
    fun preLoad(activity: Activity) = Log.i("SDKInitUtil", "preLoad ${activity.javaClass.simpleName}")

    fun initTopOnSdk(context: Context, appId: String, appKey: String) = Log.i("SDKInitUtil", "TopOn $appId")

    fun initTTSdk(context: Context, appId: String, appName: String) = Log.i("SDKInitUtil", "Pangle $appId $appName")
}
