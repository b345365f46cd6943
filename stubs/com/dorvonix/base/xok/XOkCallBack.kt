// Stand-in for the com.dorvonix ad SDK's request callback XOkCallBack (not served).
package com.dorvonix.base.xok

interface XOkCallBack {
    fun success() {}
    fun error() {}
    /** Called last, after success or error. */
    fun finish() {}
}
