// Stand-in for the com.dorvonix ad SDK's ad request XCommonParams (not served). No real ads: with
// the ad flags on (XCM), sxOnLoadA "plays" the ad at once and reports request, success and close to
// the listener, in that order; with them off it reports request and error.
package com.dorvonix.gd.listener

import android.app.Activity
import com.dorvonix.base.XCM
import java.util.UUID

open class XCommonParams {
    private var act: Activity? = null
    private var preload = true
    private var sourceId: String? = null
    private var sourceTypeId: Int? = null
    private var postListener: XPostListener? = null

    fun setActivity(activity: Activity?): XCommonParams = apply { act = activity }
    fun setPreload(isPreload: Boolean): XCommonParams = apply { preload = isPreload }
    fun setSourceId(id: String?): XCommonParams = apply { sourceId = id }
    fun setSourceTypeId(typeId: Int?): XCommonParams = apply { sourceTypeId = typeId }
    fun setXPostListener(listener: XPostListener): XCommonParams = apply { postListener = listener }

    fun sxOnLoadA() {
        val listener = postListener ?: return
        val md5Id = UUID.randomUUID().toString()
        listener.sxRequest(sourceId, md5Id, "request")
        if (!XCM.isShow) {
            listener.sxError(sourceId, md5Id, "ads are off")
            return
        }
        listener.sxSuccess(sourceId, md5Id, null, act?.packageName, "0", "success")
        listener.sxClose(sourceId, md5Id, "close")
    }

    fun sxOnDestory() {
        postListener = null
        act = null
    }
}
