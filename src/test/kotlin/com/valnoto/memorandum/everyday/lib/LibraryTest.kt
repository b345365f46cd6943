/*
 * Tests the library classes directly, without going through any screen: a stage built by
 * StageFactory, a main dispatcher loaded through ServiceLoaderHelper, the EFileUtils helpers, and
 * EMediaPlayerHelper tied to a lifecycle the test controls. The camera folder under external
 * storage is deleted and then made again, so that both the missing-folder branch and the success
 * branch of each file helper run. Robolectric's main looper, its record of application broadcasts
 * and ShadowMediaPlayer take the place of the device.
 */
package com.valnoto.memorandum.everyday.lib

import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.codegen.emitters.Emitter
import app.codegen.emitters.StageFactory
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.util.EFileUtils
import com.valnoto.memorandum.everyday.util.EMediaPlayerHelper
import context.Outcome
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.ServiceLoaderHelper
import java.io.File
import kotlin.concurrent.thread
import kotlin.coroutines.EmptyCoroutineContext

/** Public pieces nothing in the app calls: StageFactory, ServiceLoaderHelper, EFileUtils, EMediaPlayerHelper. */
class LibraryTest : AppTest() {

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun createdStageRunsItsBodyWithTheEmitterAndNodes() {
        val emitted = ArrayList<String>()
        val outcomes = ArrayList<Outcome>()
        // The body emits "x" together with the nodes it was given, sends one Outcome into those
        // nodes and returns "done"; apply hands the emitter and the sink straight to this body.
        val stage = StageFactory.create<String> { e, n -> e.emit("x", n); n.accept(Outcome()); "done" }
        // The emitter records each value and returns null; the sink collects every Outcome it
        // receives.
        assertEquals("done", stage.apply(Emitter<String> { v, _ -> emitted += v; null }, context.nodes.Sink { outcomes += it }))
        assertEquals(listOf("x"), emitted)
        assertEquals(1, outcomes.size)
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun loadedMainDispatcherRunsBlocksOnTheMainLooper() {
        // Only the first factory found is used, and the cast fails the test if that factory is not
        // a MainDispatcherFactory.
        val factory = ServiceLoaderHelper.loadMainDispatcherFactories().next() as MainDispatcherFactory
        val dispatcher = factory.createDispatcher(emptyList())
        var ranOn: Thread? = null
        // The block is dispatched from a background thread, and the runnable is only queued on the
        // main looper, so ranOn is still null after join until the looper is idled.
        thread { dispatcher.dispatch(EmptyCoroutineContext, Runnable { ranOn = Thread.currentThread() }) }.join()
        assertNull(ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, ranOn)
    }

    @Test
    fun fileHelpersCopyConvertAndSave() {
        // 1536 bytes is 1.5 KB and keeps one decimal, while 204800 bytes is 200 KB with no
        // decimal; 157286400 is 150 MB, 1073741824 is 1.0 GB, and 0 gives 0B.
        assertEquals(listOf("0B", "1.5KB", "200KB", "150MB", "1.0GB"),
            listOf(0L, 1536L, 204800L, 157286400L, 1073741824L).map { EFileUtils.convertStorage(it) })

        // The 3000 bytes count up and wrap every 256, so a copy that is truncated or shifted does
        // not compare equal.
        val source = temp.newFile("a.bin").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
        camera.deleteRecursively()
        // The second argument is only a file name, and the helper writes it into DCIM/Camera; it
        // returns -1 when that folder is missing and 0 when the copy succeeds.
        assertEquals(-1, EFileUtils.CopySdcardFile(source.path, "b.bin")) // the folder is not made here
        camera.mkdirs()
        assertEquals(0, EFileUtils.CopySdcardFile(source.path, "b.bin"))
        assertArrayEquals(source.readBytes(), File(camera, "b.bin").readBytes())

        val wallpaper = temp.newFile("w.png")
        // The helper copies the named asset out of the app's assets into the target file, and the
        // result is compared byte for byte with the asset itself.
        EFileUtils.copyFiles(app, "ic_note_wallpaper_1.png", wallpaper)
        assertArrayEquals(app.assets.open("ic_note_wallpaper_1.png").readBytes(), wallpaper.readBytes())

        camera.deleteRecursively()
        // When the folder is missing the helper returns false instead of throwing.
        assertFalse(EFileUtils.saveBmp2Gallery(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "lost")) // no folder: said so
        camera.mkdirs()
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        assertTrue(EFileUtils.saveBmp2Gallery(app, bitmap, "sign"))
        assertTrue(File(camera, "sign.jpg").length() > 0)
        // saveBmp2Gallery recycles the bitmap it was given, so a caller must not draw or save that
        // bitmap again.
        assertTrue(bitmap.isRecycled)
        // The last broadcast asks the media scanner to scan the saved file, whose name is the
        // given name with .jpg added.
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(File(camera, "sign.jpg").path, scan.data!!.path)
    }

    @Test
    fun mediaPlayerHelperPlaysSwitchesStopsAndReleasesOnDestroy() {
        val owner = object : LifecycleOwner {
            // The registry is lazy because it needs this owner as its argument; it is created the
            // first time it is used.
            val registry by lazy { LifecycleRegistry(this) }
            override fun getLifecycle(): Lifecycle = registry
        }
        // The lifecycle is already RESUMED when the helper is built, so the helper observes a
        // running lifecycle.
        owner.registry.currentState = Lifecycle.State.RESUMED
        // ShadowMediaPlayer can only prepare a data source it has media info for: here a 1000 ms
        // track with no preparation delay.
        listOf("/a.mp3", "/b.mp3").forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(1000, 0)) }
        val helper = EMediaPlayerHelper(owner)
        val player = shadowOf(helper.mediaPlayer)
        // With ASSERT, any call the player makes in a state that MediaPlayer forbids fails the
        // test, so playing, switching and stopping must follow the legal order of player states.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT)

        helper.play("/a.mp3")
        assertTrue(helper.isPlaying)
        helper.play("/b.mp3") // a second file while playing
        assertTrue(helper.isPlaying)
        assertEquals(DataSource.toDataSource("/b.mp3"), player.dataSource)
        helper.stop()
        assertFalse(helper.isPlaying)

        helper.play("/a.mp3")
        // Moving the lifecycle to DESTROYED triggers the helper's observer, and the player
        // reaching END shows that release() was called.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertEquals(ShadowMediaPlayer.State.END, player.state) // stopped and released
    }
}
