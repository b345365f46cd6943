/*
 * Checks EPictureActivity against a ContentProvider registered under the "media" authority that
 * serves ten generated PNG files. The test taps the choose marker on all ten grid cells and
 * expects the tenth tap to be refused. It then opens the full-screen preview of the tenth picture
 * and completes from there. The result intent must carry exactly the first nine paths, in the
 * order they were tapped.
 */
package com.valnoto.memorandum.everyday.home

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.home.EPictureActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The album picker: the device's pictures from MediaStore, at most 9 chosen, handed back as "picList". */
class PictureTest : AppTest() {

    /** The device's MediaStore: one album of the pictures in [paths]. */
    class MediaProvider : ContentProvider() {
        /**
         * Ignores selection and order and answers every query with one row per path. Each
         * requested column is looked up in the map, so any column other than _ID, DATA or
         * BUCKET_DISPLAY_NAME comes back null. projection must not be null.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                // Row i gets _ID i, so the ids follow the order of paths.
                paths.forEachIndexed { i, path ->
                    addRow(projection!!.map { mapOf(Media._ID to i, Media.DATA to path, Media.BUCKET_DISPLAY_NAME to "相册")[it] })
                }
            }
        /**
         * The other operations store nothing and report null or zero rows.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        /**
         * Kept in the companion because Robolectric creates the provider instance itself. Set it
         * before the activity queries, so the query sees the files.
         */
        companion object { var paths = listOf<String>() }
    }

    @Test
    fun choosesAtMostNineAndReturnsThemInOrder() {
        // Ten real 8x8 PNG files are written to filesDir, so every listed path exists on disk.
        MediaProvider.paths = (1..10).map { i ->
            File(app.filesDir, "p$i.png").apply {
                outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.path
        }
        // Registers the provider under authority "media", the authority of MediaStore content
        // URIs.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val a = Robolectric.buildActivity(EPictureActivity::class.java).setup().get()
        idle()
        val grid = a.findViewById<RecyclerView>(R.id.rv_pic)
        // Cells off screen have no view holder, so each is scrolled into place first. The `!!`
        // fails if the position is still not laid out.
        fun cell(i: Int): View {
            grid.scrollToPosition(i)
            idle()
            return grid.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Ten taps against a limit of nine: the tenth must be refused with the toast, and the
        // count must stay at 9.
        for (i in 0 until 10) cell(i).findViewById<View>(R.id.iv_choose_state).performClick()
        assertEquals("最多选择9张图片", lastToast())
        assertEquals("9", a.findViewById<TextView>(R.id.tv_pic_count).text.toString())
        screenshot(a, "pictures")

        // the full-screen preview of the 10th picture keeps the limit and completes the choice
        cell(9).findViewById<View>(R.id.iv_pic_image).performClick()
        // The preview is a PopupWindow, reached through the application shadow's latest popup.
        val preview = shadowOf(app).latestPopupWindow.contentView
        val count = preview.findViewById<TextView>(R.id.tv_pic_count)
        assertEquals("9", count.text.toString())
        // Choosing the tenth picture from the preview is refused as well, so the count stays 9.
        preview.findViewById<View>(R.id.iv_choose_state).performClick()
        assertEquals("9", count.text.toString())
        preview.findViewById<View>(R.id.tv_complete).performClick()
        // take(9) holds the first nine paths, which is the order they were tapped.
        assertEquals(MediaProvider.paths.take(9), shadowOf(a).resultIntent.getStringArrayListExtra("picList"))
    }
}
