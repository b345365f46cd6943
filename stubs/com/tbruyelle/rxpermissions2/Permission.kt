// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2, not served): one
// permission's name and whether it is granted.
package com.tbruyelle.rxpermissions2

class Permission(@JvmField val name: String, @JvmField val granted: Boolean) {
    override fun toString() = "Permission{name='$name', granted=$granted}"
}
