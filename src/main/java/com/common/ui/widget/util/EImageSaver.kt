package com.common.ui.widget.util

import android.graphics.Bitmap
import android.os.Environment
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.FileOutputStream

/** Saves pictures for notes in the app's own picture folder (PNG for a .png name, else JPEG). */
object EImageSaver {
    fun saveBitmap(bitmap: Bitmap, fileName: String): File? = try {
        val dir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(Utils.getApp().filesDir, "pictures")
        dir.mkdirs()
        val file = File(dir, fileName)
        val format = if (fileName.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(file).use { bitmap.compress(format, 90, it) }
        file
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
