package com.valnoto.memorandum.everyday

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import appserver.AppServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import com.blankj.utilcode.util.SPUtils
import org.robolectric.annotation.ConscryptMode
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import rx.Scheduler
import rx.plugins.RxJavaHooks
import java.io.File
import java.util.concurrent.TimeUnit

/** Base of the app's tests: the server stand-in runs on loopback, screens can be saved as PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the server stand-in in this JVM
abstract class AppTest {

    /** Blankj's SPUtils keeps its stores across tests in static fields: each test starts empty. */
    @Before
    fun clearStores() {
        SPUtils.getInstance().clear()
        SPUtils.getInstance("app_config").clear()
    }

    val app: android.app.Application get() = org.robolectric.RuntimeEnvironment.getApplication()

    /** What the main thread lets fall, as an Rx subscriber without onError does: on a device the app ends. */
    private val crashes = ArrayList<Throwable>()

    /** Rx's time windows (the 2 s double-click guard) follow the looper's clock, as real time does on a device. */
    @Before
    fun rxOnLooperClock() = RxJavaHooks.setOnComputationScheduler {
        object : Scheduler() {
            override fun createWorker() = it.createWorker()
            override fun now() = SystemClock.uptimeMillis()
        }
    }

    @Before
    fun watchCrashes() = Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }

    @After
    fun noCrash() = crashes.firstOrNull()?.let { throw it } ?: Unit

    companion object {
        lateinit var server: AppServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = AppServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    /** Runs the main looper until nothing is due, letting background work (Retrofit, coroutines) finish first. */
    fun idle(millis: Long = 0) {
        repeat(20) {
            Thread.sleep(25)
            ShadowLooper.idleMainLooper()
        }
        if (millis > 0) ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    }

    /** Runs idle() until cond holds or timeoutMillis pass (a first TLS handshake to the stand-in takes seconds). */
    fun idleUntil(timeoutMillis: Long = 20000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!cond() && System.currentTimeMillis() < end) idle()
    }

    /** Saves what the activity's window shows, with an open dialog over it, under target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String, dialog: Dialog? = null) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.translate((view.width - it.width) / 2f, (view.height - it.height) / 2f)
            it.draw(canvas)
        }
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Text of the latest toast (Blankj's ToastUtils shows its own view). */
    fun lastToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()
    }

    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
