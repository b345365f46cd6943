/*
 * Loads a video ad for the position described by an XBean and relays its lifecycle back to the
 * caller. request() logs the bean's type id and id and passes them to loadNativeSource. That
 * method checks that the activity is alive, the network is reachable and the id is present. It
 * then picks an XCommonParams implementation by type id, and setVideoParams configures it with the
 * shared listener and starts loading. Each listener event is reported through XCM, and success,
 * close and error also notify the XCallBack.
 */
package com.dorvonix.gd.video

import adsdk.core.video.MessageDialog
import adsdk.core.video.Sink.AlternateVideoParams
import adsdk.core.video.Sink.BaseDialog
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.dorvonix.base.XCM
import com.dorvonix.base.bean.XBean
import com.dorvonix.gd.listener.XCallBack
import com.dorvonix.gd.listener.XCommonParams
import com.dorvonix.gd.listener.XPostListener
import java.util.HashMap

/**
 * 视频广告请求类
 */
class XV(
    private val activity: Activity? = null,
    private val xBean: XBean? = null,
    private val isPreload: Boolean = true,
    private val xCallBack: XCallBack? = null
) {
    /**
     * Set only by loadNativeSource after its checks pass; while it stays null, setVideoParams and
     * destory do nothing.
     */
    private var xCommonParams: XCommonParams? = null

    /**
     * Maps each ad event to a report type: request 0, success 1, error 2, click 3, close 4,
     * sxExpore 5. Error and close both end in onClose, so the caller gets the same end signal for
     * either.
     */
    private val listener: XPostListener = object : XPostListener {
        override fun sxClick(sourceId: String?, md5Id: String?, msg: String?) {
            reportStatus(3, sourceId, md5Id, msg)
        }

        override fun sxClose(sourceId: String?, md5Id: String?, msg: String?) {
            reportStatus(4, sourceId, md5Id, msg)
            xCallBack?.onClose()
        }

        override fun sxError(sourceId: String?, md5Id: String?, msg: String?) {
            reportStatus(2, sourceId, md5Id, msg)
            xCallBack?.onClose()
        }

        override fun sxExpore(sourceId: String?, md5Id: String?, msg: String?) {
            reportStatus(5, sourceId, md5Id, msg)
        }

        override fun sxRequest(sourceId: String?, md5Id: String?, msg: String?) {
            reportStatus(0, sourceId, md5Id, msg)
        }

        override fun sxSuccess(
            sourceId: String?, md5Id: String?, appName: String?,
            packName: String?, price: String?, msg: String?
        ) {
            reportStatus(1, sourceId, md5Id, msg, appName, packName, price)
            xCallBack?.onSuccess()
        }
    }

    /**
     * Every rejected case calls onClose and returns, so the caller's callback still hears an
     * outcome when no load is started.
     */
    private fun loadNativeSource(sourceTypeId: Int?, sourceId: String?) {
        when {
            activity == null || activity.isFinishing -> {
                Log.i("request source", "参数缺失")
                xCallBack?.onClose()
                return
            }
            // Fails when getNetState reports no usable transport or when sourceId is null or
            // empty.
            !getNetState(activity) || TextUtils.isEmpty(sourceId) -> {
                Log.i("request source", "参数缺失")
                xCallBack?.onClose()
                return
            }
        }
        when {
            sourceTypeId == MessageDialog.getId("").toInt() -> {
                xCommonParams = BaseDialog()
            }
            sourceTypeId == MessageDialog.getId("").toInt() -> {
                xCommonParams = AlternateVideoParams()
            }
            else -> {
                // A type id matching neither branch leaves xCommonParams unset and ends the
                // request like a failed check.
                Log.i("request source", "资源Id没有")
                xCallBack?.onClose()
                return
            }
        }
        // Reached only after one branch above assigned xCommonParams.
        setVideoParams(sourceTypeId, sourceId)

    }

    private fun setVideoParams(
        sourceTypeId: Int?, sourceId: String?
    ) {
        // Each step is a safe call, so if any setter returned null the rest of the chain,
        // including the load, would be skipped; the listener is attached before sxOnLoadA so load
        // events reach reportStatus.
        xCommonParams?.setActivity(activity)?.setPreload(isPreload)?.setSourceId(sourceId)
            ?.setSourceTypeId(sourceTypeId)?.setXPostListener(listener)
            ?.sxOnLoadA()
    }

    /**
     * Forwards to whichever params object the last successful load created.
     */
    fun destory() {
        xCommonParams?.sxOnDestory()
    }

    fun request() {
        Log.i(
            "request source", "sourceTypeId=${xBean?.luckTypeId}--sourceId=${xBean?.luckId}" +
                    " -- isPreload=$isPreload"
        )
        loadNativeSource(
            xBean?.luckTypeId,
            xBean?.luckId
        )
    }

    private var isRetry: Boolean = false

    /**
     * Below API 23 it uses activeNetworkInfo.isConnected. From API 23 on, an active network with
     * Wi-Fi, cellular or Ethernet transport counts as connected, and null capabilities give false.
     */
    private fun getNetState(context: Context): Boolean {
        var isConnected = false
        val connectivity =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //按SDK版本选择网络状态的判断方式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val network = connectivity.activeNetworkInfo
            if (network != null) {
                isConnected = network.isConnected
            }
        } else {
            val networkCapabilities =
                connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            if (null != networkCapabilities && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                ) || networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET
                ))
            ) {
                isConnected = true
            }
        }
        return isConnected
    }

    /**
     * Missing md5Id and msg become empty strings and a missing position id becomes -1. Only report
     * type 1 adds the price: a null or empty price is sent as 0, and "1.5" as 1.5.
     */
    private fun reportStatus(
        reportType: Int,
        sourceId: String?,
        md5Id: String?,
        msg: String?,
        appName: String? = null,
        packNames: String? = null,
        price: String? = null
    ) {
        val params = HashMap<String, Any>()
        params["bt_id"] = md5Id ?: ""
        params["report_type"] = reportType
        params["bt_pname"] = xBean?.positionName ?: ""
        params["bt_pid"] = xBean?.positionId ?: -1
        params["source"] = MessageDialog.getId(sourceId!!).toInt()
        params["msg"] = msg ?: ""
        if (reportType == 1) {
            params[""] = appName ?: ""
            params[""] = packNames ?: ""
            val total_price: Number = if (TextUtils.isEmpty(price)) 0 else price!!.toDouble()
            params["price"] = total_price
        }
        XCM.reqReport(params)
    }
}
