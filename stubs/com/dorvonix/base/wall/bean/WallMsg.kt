// Stand-in for the com.dorvonix ad SDK's EventBus message WallMsg (not served): one number, read
// as `code` or `type`.
package com.dorvonix.base.wall.bean

class WallMsg(var code: Int) {
    val type: Int get() = code
}
