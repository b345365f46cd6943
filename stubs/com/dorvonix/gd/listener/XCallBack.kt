// Stand-in for the com.dorvonix ad SDK's ad callback XCallBack (not served).
package com.dorvonix.gd.listener

interface XCallBack {
    fun onSuccess() {}
    fun onPlaying() {}
    /** The ad is over (closed, failed or not shown). */
    fun onClose()
}
