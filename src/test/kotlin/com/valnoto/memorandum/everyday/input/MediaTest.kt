/*
 * Tests the editor's media blocks. These are pictures from the album picker and the camera, audio
 * clips recorded in the popup or panel or imported through EChooseAudioActivity, and the signature
 * drawn in EPaintActivity. audioDevices() feeds Robolectric's AudioRecord from the left counter,
 * which speak() fills and then waits on until the recorder has read it. It also answers
 * MediaPlayer duration queries from each WAV file's length. The checks read the blocks through
 * their EditData tags, most of them after saveAndReopen.
 */
package com.valnoto.memorandum.everyday.input

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.home.EPictureActivity
import com.valnoto.memorandum.everyday.ui.input.EChooseAudioActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.ui.input.EPaintActivity
import com.valnoto.memorandum.everyday.view.ENoteAudioLayout
import notebook.app.edit.edit.EditData
import app.core.data.data.repository.Sink
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.util.audio.AudioRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Note editor: pictures, audio clips and the signature as blocks of a note. */
class MediaTest : AppTest() {

    /**
     * Picture blocks are ImageViews whose EditData tag holds the stored file path.
     */
    private fun ENewNoteActivity.pictures() = blocks().filterIsInstance<ImageView>().map { (it.tag as EditData).filePath }

    private fun ENewNoteActivity.clips() = blocks().filterIsInstance<ENoteAudioLayout>()

    /**
     * Decodes a saved file so pixel colours can be checked.
     */
    private fun decode(path: String) = File(path).inputStream().use { BitmapFactory.decodeStream(it) }

    @Test
    fun albumPicturesAndCameraPhotoBecomePictureBlocks() {
        // Camera and storage permissions are all granted up front; the camera check below expects
        // a single camera start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(ENewNoteActivity::class.java).setup()
        val a = controller.get()
        idle()
        a.findViewById<android.widget.EditText>(R.id.tv_note_title).setText("相册")
        a.func(3)
        idle()
        // nextStartedActivityForResult pops the started intent, so each call sees the next one.
        val album = shadowOf(a).nextStartedActivityForResult
        assertEquals(EPictureActivity::class.java.name, album.intent.component!!.className)
        val picked = arrayListOf(png(File(app.filesDir, "dcim/a.png"), Color.RED).path, png(File(app.filesDir, "dcim/b.png"), Color.BLUE).path)
        shadowOf(a).receiveResult(album.intent, ENewNoteActivity.REQ_PICTURE, Intent().putExtra("picList", picked))
        idle()

        // Tool 2 starts the system camera with an EXTRA_OUTPUT content URI for the photo.
        a.func(2)
        idle()
        val camera = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        assertEquals("content", camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
        assertNull(shadowOf(a).nextStartedActivityForResult) // the three permissions open the camera once
        // Plays the camera app's part by writing a green PNG to a.file before the result arrives.
        png(a.file!!, Color.GREEN)
        // the system may drop the editor while the camera app is in front
        val b = controller.recreate().get()
        // The result goes to the recreated activity b. The three pictures expected later show the
        // photo still reaches the note after recreation.
        shadowOf(b).receiveResult(camera.intent, Activity.RESULT_OK, null)
        idle()

        val shown = saveAndReopen(b).pictures()
        assertEquals(3, shown.size)
        // the album's pictures are copies, each in its own file
        assertTrue(shown.take(2).none { it in picked })
        val mask = 0xFFF0F0F0.toInt() // the album copies are JPEG
        // Masking off the low bits of each channel allows for JPEG rounding. The order shows the
        // album pictures first, then the photo.
        assertEquals(listOf(Color.RED, Color.BLUE, Color.GREEN).map { it and mask }, shown.map { decode(it).getPixel(5, 5) and mask })
    }

    /** The device's audio files, as MediaStore lists them. */
    class FakeMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query answers with one row for the song file: a 5000 ms clip whose _size is the
         * file's length.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "_display_name", "artist", "_data", "duration", "_size", "album_id")).apply {
                addRow(arrayOf(1, "会议.wav", "", song.path, 5000, song.length(), 1))
            }
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri) = null
        /**
         * Must be set before any query runs, or the query throws.
         */
        companion object { lateinit var song: File }
    }

    /** Bytes the microphone still has to give (16 kHz 16-bit mono: 32 a millisecond). */
    @Volatile private var left = 0

    private fun speak(ms: Int) {
        // speak(2000) asks for 64000 bytes and polls every 10 ms until the recorder has read them
        // all. It never returns if nothing reads the microphone.
        left = ms * 32
        while (left > 0) Thread.sleep(10)
    }

    /** The microphone gives what speak() says; a WAV file plays (length - 44) / 32 ms. */
    private fun audioDevices(): File {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Hands out at most what is left and counts it down. With nothing left it returns 0
            // after a 5 ms sleep, so a reading loop does not spin.
            override fun readInByteArray(b: ByteArray, offset: Int, size: Int, blocking: Boolean) =
                minOf(size, left).also { left -= it; if (it == 0) Thread.sleep(5) }
        })
        // Files under the external files dir get a duration of (length - 44) / 32 ms. A file of 44
        // + 5000*32 bytes therefore plays for 5000 ms.
        val music = app.getExternalFilesDir(null)!!
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val file = music.walk().first { DataSource.toDataSource(it.path) == source }
            ShadowMediaPlayer.MediaInfo(((file.length() - 44) / 32).toInt(), 0)
        }
        return music
    }

    private fun ENewNoteActivity.panel() = supportFragmentManager.findFragmentById(R.id.fl_func_container)!!.requireView()

    @Test
    fun recordedAndImportedClipsAreAudioBlocksThatPlay() {
        val music = audioDevices()
        // The file is 44 + 5000*32 bytes long, so the provider's duration and the player's both
        // come to 5000 ms.
        FakeMedia.song = File(music, "import/会议.wav").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(44 + 5000 * 32)) }
        // Registered under authority media, so the audio chooser's MediaStore query lists this
        // file.
        Robolectric.setupContentProvider(FakeMedia::class.java, "media")

        val a = editor()
        a.findViewById<android.widget.EditText>(R.id.tv_note_title).setText("录音")
        // iv_audio starts recording in a popup. Two seconds of input are fed in before ll_close
        // ends it.
        a.findViewById<View>(R.id.iv_audio).performClick()
        idle()
        speak(2000)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_close).performClick()
        idle()

        // The panel of tool 4 offers tv_import_record, which starts EChooseAudioActivity for a
        // result.
        a.func(4)
        idle()
        a.panel().findViewById<View>(R.id.tv_import_record).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        val choose = Robolectric.buildActivity(EChooseAudioActivity::class.java, pick.intent).setup().get()
        idle()
        val row = choose.findViewById<RecyclerView>(R.id.rv_audio).run { tap(0); findViewHolderForAdapterPosition(0)!!.itemView }
        // The provider row's 5000 ms reads as 0分5秒.
        assertEquals("文件时长: 0分5秒", row.findViewById<TextView>(R.id.tv_duration).text.toString())
        row.findViewById<View>(R.id.iv_play).performClick()
        assertTrue(choose.playerHelper.isPlaying)
        row.findViewById<View>(R.id.bt_sure).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(choose).resultCode)
        // The chooser's result is passed back by hand as the reply to the editor's request.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        idle()

        val clips = saveAndReopen(a).clips()
        // The recorded clip comes first, at 2000 ms from the 64000 bytes fed in; the imported clip
        // follows at 5000 ms.
        assertEquals(listOf(2000, 5000), clips.map { (it.tag as EditData).duration })
        // Durations are shown as HH:mm:ss.
        assertEquals(listOf("00:00:02", "00:00:05"), clips.map { it.findViewById<TextView>(R.id.duration_view).text.toString() })
        assertNotEquals((clips[0].tag as EditData).filePath, (clips[1].tag as EditData).filePath)

        clips[1].findViewById<View>(R.id.iv_play).performClick()
        // Both a real second and looper time pass, after which the label has moved off 00:00:05
        // and the bar shows progress.
        Thread.sleep(1100)
        idle(1000)
        assertTrue(clips[1].mediaPlayer!!.isPlaying)
        assertNotEquals("00:00:05", clips[1].findViewById<TextView>(R.id.duration_view).text.toString())
        clips[1].findViewById<ProgressBar>(R.id.progress_bar).run { assertTrue(isShown && progress > 0) }

        // played to the end, then again: the finished player is let go
        val first = clips[1].mediaPlayer!!
        // 5000 ms of looper time plays the 5000 ms clip to its end.
        idle(5000)
        assertFalse(first.isPlaying)
        clips[1].findViewById<View>(R.id.iv_play).performClick()
        // Tapping play again releases the finished player, which reaches END, and plays with a new
        // one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        assertTrue(clips[1].mediaPlayer!!.isPlaying)
    }

    @Test
    fun longClipProgressMovesWithThePlayback() {
        audioDevices()
        // Overrides the file-based durations: every source lasts 200 s, even though the file holds
        // only a header.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200_000, 0) }
        val clip = File(app.filesDir, "long.wav").apply { writeBytes(ByteArray(44)) }
        // The note is stored with a 200_000 ms clip, so it opens with exactly one audio block.
        val audio = EditData(EditData.TYPE_AUDIO, clip.path).apply { duration = 200_000 }
        val a = editor(NoteDetailsBean(title = "长录音", content = listOf(audio)).also { Sink(app).save(it) })
        val layout = a.clips().single()
        layout.findViewById<View>(R.id.iv_play).performClick()
        idle(30_000) // 30 s of 200 s
        Thread.sleep(1100) // a tick of the progress clock
        idle()
        // The expected value works out to 30*100/200 + 10 = 25.
        assertEquals(30 * 100 / 200 + 10, layout.findViewById<ProgressBar>(R.id.progress_bar).progress)
        // Releases the player so it does not outlive the test.
        layout.releasePlayer()
    }

    @Test
    fun leavingWhileTheRecordPopupIsOpenStopsTheRecording() {
        audioDevices()
        val controller = Robolectric.buildActivity(ENewNoteActivity::class.java).setup()
        val a = controller.get()
        idle()
        a.findViewById<View>(R.id.iv_audio).performClick()
        idle()
        val popup = shadowOf(app).latestPopupWindow
        // Opening the popup starts the recorder at once.
        assertEquals(AudioRecorder.Status.STATUS_START, a.audioRecorder!!.status)
        // Back followed by the activity's teardown must leave the recorder NO_READY, clear mTimer
        // and close the popup.
        a.onBackPressed()
        controller.pause().stop().destroy()
        assertEquals(AudioRecorder.Status.STATUS_NO_READY, a.audioRecorder!!.status)
        assertNull(a.mTimer)
        assertFalse(popup.isShowing)
    }

    @Test
    fun recordPanelJoinsThePartsAroundAPause() {
        audioDevices()
        val a = editor()
        a.func(4)
        idle()
        // Each tap is followed by 2100 ms of idle time and returns the TextView so its label can
        // be checked.
        fun tap(id: Int) = a.panel().findViewById<TextView>(id).apply { performClick(); idle(2100) }
        tap(R.id.tv_start_record)
        speak(1000)
        // tv_pause toggles: it reads 开始 after pausing and 暂停 after resuming.
        assertEquals("开始", tap(R.id.tv_pause).text)
        assertEquals("暂停", tap(R.id.tv_pause).text)
        speak(500)
        tap(R.id.tv_stop_audio)
        tap(R.id.tv_sure_audio)
        // The result is one clip of 1500 ms: the 1000 ms before the pause and the 500 ms after are
        // joined, and the paused time adds nothing.
        assertEquals(listOf(1500), a.clips().map { (it.tag as EditData).duration })
    }

    @Test
    fun signatureIsSavedAsPngAndInsertedAsPicture() {
        val a = editor()
        a.findViewById<android.widget.EditText>(R.id.tv_note_title).setText("签名")
        a.func(5)
        val started = shadowOf(a).nextStartedActivityForResult
        val paint = Robolectric.buildActivity(EPaintActivity::class.java, started.intent).setup().get()
        idle()
        // iv_color shows the colour list. Item 1 is expected to be #E93323, the colour checked in
        // the saved drawing.
        paint.findViewById<View>(R.id.iv_color).performClick()
        paint.findViewById<RecyclerView>(R.id.rv_paint_color).tap(1)
        // Draws one stroke from (40,40) through (120,120) to (200,200), with every event stamped
        // at the same time t.
        val t = SystemClock.uptimeMillis()
        paint.findViewById<View>(R.id.paint_view).run {
            listOf(MotionEvent.ACTION_DOWN to 40f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 200f)
                .forEach { (action, xy) -> dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy, xy, 0)) }
        }
        paint.findViewById<View>(R.id.tv_save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(paint).resultCode)
        val file = shadowOf(paint).resultIntent.getSerializableExtra(EPaintActivity.RESULT_FILE) as File
        assertTrue(file.name.endsWith(".png"))
        val drawing = decode(file.path)
        // (120,120) lies on the stroke and is red. (20,200) is off the stroke and white, so the
        // background is filled white, not transparent.
        assertEquals(Color.parseColor("#E93323"), drawing.getPixel(120, 120))
        assertEquals(Color.WHITE, drawing.getPixel(20, 200))

        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(paint).resultIntent)
        idle()
        // The signature is inserted as a picture block that points at the same PNG file.
        assertEquals(listOf(file.path), saveAndReopen(a).pictures())
    }
}
