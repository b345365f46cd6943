// Stand-in for the com.dorvonix ad SDK's ad event listener XPostListener (not served).
package com.dorvonix.gd.listener

interface XPostListener {
    fun sxRequest(sourceId: String?, md5Id: String?, msg: String?)
    fun sxSuccess(sourceId: String?, md5Id: String?, appName: String?, packName: String?, price: String?, msg: String?)
    fun sxExpore(sourceId: String?, md5Id: String?, msg: String?)
    fun sxClick(sourceId: String?, md5Id: String?, msg: String?)
    fun sxClose(sourceId: String?, md5Id: String?, msg: String?)
    fun sxError(sourceId: String?, md5Id: String?, msg: String?)
}
