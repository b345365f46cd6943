/*
 * Looks up one entry of the app's own manifest meta-data through PackageManager.
 */
package com.valnoto.memorandum.everyday.util

import android.content.Context
import android.content.pm.PackageManager

/** The distribution channel, from the manifest's UMENG_CHANNEL meta-data ("" when absent). */
object EChannelUtil {
    @JvmStatic
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares none; a numeric value comes back as its
            // toString text.
            info.metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
