/*
 * Robolectric tests for the app's dialogs and one ad request, each run against a fresh Activity
 * from activity() and driven by clicking real views. Tests that need ads wrap their work in adsOn,
 * which raises the ad property only for that block. The tests check that the message builder's
 * equality and hashing ignore its actions, and that the confirm action is read when the button is
 * clicked rather than when the dialog is shown. They also check that Options.copyOf copies every
 * public field into a separate object, and which reports and callbacks an XV request produces with
 * ads on and with ads off.
 */
package com.valnoto.memorandum.everyday.lib

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.common.options.ui.dialog.builder.Options
import app.ui.dialog.MessageDialog
import app.ui.dialog.PushDialog
import com.dorvonix.base.XCM
import com.dorvonix.gd.listener.XCallBack
import com.dorvonix.gd.video.XV
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Dialogs nothing else opens as written (MessageDialog, its Builder, PushDialog, Options) and XV. */
class DialogsTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so it has a window that dialogs
     * can attach to; each call builds a new activity.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The property is cleared in finally, so an assertion that fails inside the block still leaves
     * ads off for the tests that follow.
     */
    private fun <T> adsOn(block: () -> T): T {
        System.setProperty(XCM.AD_SETTING, "true")
        try { return block() } finally { System.clearProperty(XCM.AD_SETTING) }
    }

    @Test
    fun builderDefaultsAndValueSemantics() {
        val builder = MessageDialog.Builder()
        // toString lists the six constructor values in order: the default content is empty, the ad
        // is off and the cancel button is visible.
        assertEquals("Builder(title=温馨提示, content=, isShowAd=false, confirm=确认, cancel=取消, cancelVisible=true)", builder.toString())
        // equal builders hash alike; the actions take no part, any text does
        builder.setConfirmAction { }
        // The builder still equals a fresh one after setConfirmAction, so the action is not part
        // of equality or of the hash.
        assertEquals(MessageDialog.Builder(), builder)
        assertEquals(MessageDialog.Builder().hashCode(), builder.hashCode())
        assertNotEquals(MessageDialog.Builder(), MessageDialog.Builder().apply { setContent("x") })
        // With every argument null or false the hash is 0, which shows that null and false each
        // add nothing to it.
        assertEquals(0, MessageDialog.Builder(null, null, false, null, null, false).hashCode())
    }

    @Test
    fun confirmRunsTheActionSetAfterShowThenCloses() {
        val builder = MessageDialog.Builder().apply { setContent("删除？") }
        val dialog = MessageDialog(activity(), builder).apply { show() }
        assertEquals("删除？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Without setShowAd the ad container gets no child.
        assertEquals(0, dialog.findViewById<FrameLayout>(R.id.fl_container).childCount)
        var confirmed = false
        // The action is set after show() and records isShowing when it runs, so a true value
        // proves the action runs before the dialog is dismissed.
        builder.setConfirmAction { confirmed = dialog.isShowing }
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)

        // The ad view is added only when the builder asks for it and the property is on; the
        // container then holds exactly one child.
        val withAd = adsOn { MessageDialog(activity(), MessageDialog.Builder().apply { setShowAd(true) }).apply { show() } }
        assertEquals(1, withAd.findViewById<FrameLayout>(R.id.fl_container).childCount)
    }

    @Test
    fun pushDialogClosesOnCancel() {
        val dialog = PushDialog(activity(), 2).apply { show() }
        dialog.findViewById<View>(R.id.iv_push_cancle).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun optionsCopyEveryFieldAndCopiesStayApart() {
        val source = Options.create()
        assertEquals("0", source.message)
        assertEquals(1, source.style)
        // give every public field a value of its own, then compare field by field
        Options::class.java.fields.forEachIndexed { i, f ->
            f.set(source, when (f.type) {
                // Each value is built from the field index i, so a field filled from the wrong
                // source field gives a different value and fails the comparison below.
                String::class.java -> "v$i"; Boolean::class.java -> true; Long::class.java -> i.toLong()
                Float::class.java -> i.toFloat(); Int::class.java -> i
                else -> Options.BaseDialog(i, "l", i, "n")
            })
        }
        val copy = Options.copyOf(source)
        Options::class.java.fields.forEach { assertEquals(it.name, it.get(source), it.get(copy)) }
        // setTitle returns the same object, so calls can be chained, and the new title does not
        // reach the source, which proves the copy is a separate object.
        assertTrue(copy.setTitle("new") === copy)
        assertNotEquals("new", source.title)
    }

    @Test
    fun videoAdReportsEachStepToTheCallerAndOffClosesAtOnce() {
        val act = activity()
        val events = ArrayList<String>()
        val callBack = object : XCallBack {
            override fun onSuccess() { events += "success" }
            override fun onClose() { events += "close" }
        }
        // reports is shared by every test in the process, so it is cleared here before this test
        // counts its entries.
        XCM.reports.clear()
        adsOn { XV(act, XCM.findXBeanByPositionId("7"), false, callBack).request() }
        val reports = XCM.reports.map { it as Map<*, *> }
        // With ads on, three reports arrive in the order of types 0, 1 and 4, and every report
        // carries the position id 7 as a number.
        assertEquals(listOf(0, 1, 4), reports.map { it["report_type"] })
        assertEquals(listOf(7, 7, 7), reports.map { it["bt_pid"] })
        // The caller gets success first and then close, each exactly once.
        assertEquals(listOf("success", "close"), events)

        // ads off: no slot, the caller is granted at once and nothing is reported
        events.clear()
        XCM.reports.clear()
        // This call runs outside adsOn, so the property is absent.
        XV(act, XCM.findXBeanByPositionId("7"), false, callBack).request()
        assertEquals(listOf("close"), events)
        assertTrue(XCM.reports.isEmpty())
    }
}
