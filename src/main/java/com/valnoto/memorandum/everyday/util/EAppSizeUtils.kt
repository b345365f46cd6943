package com.valnoto.memorandum.everyday.util

object EAppSizeUtils {

    /**
     * True when the remote version (e.g. "1.0.3") is newer than the local version name, compared
     * number by number; missing parts count as 0.
     */
    @JvmStatic
    fun isUpdata(localVersionName: String, remoteVersionId: String): Boolean {
        val local = localVersionName.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val remote = remoteVersionId.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(local.size, remote.size)) {
            val l = local.getOrElse(i) { 0 }
            val r = remote.getOrElse(i) { 0 }
            if (r != l) return r > l
        }
        return false
    }
}
