package com.valnoto.memorandum.everyday.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object EDateUtil {

    /** Epoch ms of a date written in pattern ("2024/5/3" reads as 00:00 that day), or null if it doesn't parse. */
    @JvmStatic
    @JvmOverloads
    fun getStringToDate(date: String, pattern: String = "yyyy/MM/dd"): Long? = try {
        SimpleDateFormat(pattern, Locale.getDefault()).parse(date)?.time
    } catch (e: ParseException) {
        null
    }

    @JvmStatic
    fun dateToStr(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** A duration in ms as HH:mm:ss, the form ENoteAudioLayout's clock counts in. */
    @JvmStatic
    fun formatDuration(duration: Int): String {
        val seconds = duration / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
