package com.valnoto.memorandum.everyday.util

import android.content.Context
import android.os.Build
import java.util.Locale

/** Tells a vendor ROM (MIUI, EMUI/Magic UI, ColorOS, OriginOS/Funtouch, Flyme) from stock Android. */
object EAppRomutils {
    private val ROM_BRANDS = listOf("xiaomi", "redmi", "huawei", "honor", "oppo", "realme", "oneplus", "vivo", "meizu")

    @JvmStatic
    fun isRom(context: Context): Boolean {
        return Build.MANUFACTURER.lowercase(Locale.ROOT) in ROM_BRANDS
    }
}
