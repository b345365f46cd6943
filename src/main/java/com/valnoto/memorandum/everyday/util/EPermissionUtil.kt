package com.valnoto.memorandum.everyday.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object EPermissionUtil {
    /** Opens this app's page in the system settings, where permissions are switched on. */
    fun GoToSetting(activity: Activity?) {
        activity ?: return
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
