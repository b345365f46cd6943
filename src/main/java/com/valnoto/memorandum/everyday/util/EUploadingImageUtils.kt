package com.valnoto.memorandum.everyday.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream

/** Picture helpers for the editor: load scaled down, read the EXIF turn, turn upright. */
object EUploadingImageUtils {
    private const val MAX_WIDTH = 1080
    private const val MAX_HEIGHT = 1920

    fun getFileByPath(context: Context, path: String?): File = File(path ?: "")

    /** Decodes path with a power-of-two sample size so that it fits 1080x1920; null if it is no image. */
    fun getSmallBitmap(context: Context, path: String): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) sample *= 2
        options.inSampleSize = sample
        options.inJustDecodeBounds = false
        return decode(path, options)
    }

    private fun decode(path: String, options: BitmapFactory.Options) = try {
        FileInputStream(path).use { BitmapFactory.decodeStream(it, null, options) }
    } catch (e: Exception) {
        null
    }

    /** The clockwise turn in degrees that the EXIF orientation of the file asks for (0 if none). */
    fun readPictureDegree(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
        bitmap ?: return null
        val matrix = Matrix().apply { postRotate(degree.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
