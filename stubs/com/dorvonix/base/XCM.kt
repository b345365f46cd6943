// Stand-in for the com.dorvonix ad SDK's config centre XCM (not served). No network, no real ads.
//
// Ad flags: one setting, the Java system property `ad.enabled` ("true" turns them on; off by
// default), read at each call. With it on, isShow/getIsShow, isTagApp and isTagWallpaper are true
// and findXBeanByPositionId gives an ad slot (one stand-in source, see adsdk.core.video.MessageDialog),
// so the app shows its video/news tabs and feed ads (XN), and a video ad (XV) plays at once,
// reporting request, success, close through the app's listeners. With it off, all are false/null.
package com.dorvonix.base

import android.content.Context
import android.util.Log
import adsdk.core.video.MessageDialog
import com.blankj.utilcode.util.Utils
import com.dorvonix.base.bean.XBean
import com.dorvonix.base.xok.XOkCallBack
import java.io.File
import java.util.Collections

object XCM {
    const val AD_SETTING = "ad.enabled"
    private const val TAG = "XCM"
    private const val BJ_FILE = ".xcm_bj"

    /** Every report made through reqReport (a String or the ad's parameter map), oldest first. */
    @JvmField
    val reports: MutableList<Any> = Collections.synchronizedList(ArrayList())

    private val adsOn: Boolean get() = System.getProperty(AD_SETTING).toBoolean()

    val isShow: Boolean get() = adsOn
    fun getIsShow(): Boolean = adsOn

    @get:JvmName("tagApp")
    val isTagApp: Boolean get() = adsOn
    fun isTagApp(): Boolean = adsOn

    val isTagWallpaper: Boolean get() = adsOn

    /** Whether this device's marker file exists; writeBjFilex writes it. */
    val isBjFileExistx: Boolean get() = File(Utils.getApp().filesDir, BJ_FILE).exists()
    val isMarker: Boolean get() = true

    fun writeBjFilex(context: Context) {
        File(context.filesDir, BJ_FILE).writeText(System.currentTimeMillis().toString())
    }

    /** Fetches the ad switches: here they come from the setting, so it answers at once. */
    fun reqFirstSerConfig(callBack: XOkCallBack, highSdk: Boolean) {
        Log.i(TAG, "config: $AD_SETTING=$adsOn")
        callBack.success()
        callBack.finish()
    }

    fun reqReport(report: String) = record(report)

    fun reqReport(report: HashMap<String, Any>) = record(HashMap(report))

    private fun record(report: Any) {
        reports.add(report)
        Log.i(TAG, "report $report")
    }

    fun deviceActive() = Log.i(TAG, "device active")

    fun initAntian() = Log.i(TAG, "init antian")

    /** The ad slot for a position id, or null with ads off. */
    fun findXBeanByPositionId(positionId: String): XBean? {
        if (!adsOn) return null
        return XBean(positionId.toIntOrNull(), positionId, MessageDialog.SOURCE.toInt(), MessageDialog.SOURCE)
    }

    /** Decodes nothing: returns its argument. */
    fun decode(text: String): String = text
}
