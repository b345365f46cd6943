/*
 * Tests the password settings screen, the secure-phone binding, the PIN pad and the privacy box
 * against the in-process test server. login() gets a tourist token through the app's own Retrofit
 * client, saves it where the screens read it and returns the server-side user, so a test can
 * change that user's password or phone behind the app's back. pad() opens the PIN pad in one mode
 * and waits until it has fetched the server's password; type() presses digit keys; enterCode
 * drives the phone dialog with the code the server logged. Each test checks screen text and toasts
 * as well as the server record and the locked notes in Sink.
 */
package com.valnoto.memorandum.everyday.mine

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.data.data.repository.Sink
import app.ui.dialog.EPhoneDialog
import appserver.AppServer
import com.blankj.utilcode.util.SPUtils
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.home.note
import com.valnoto.memorandum.everyday.home.titles
import com.valnoto.memorandum.everyday.ui.home.setting.ENumberPassActivity
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.ui.mine.EPrivacyActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A tourist account minted through the app's own client, its token stored where MainActivity keeps it. */
fun AppTest.login(): AppServer.User {
    var token = ""
    // The coroutine runs on the main dispatcher, so it only makes progress when the main looper is
    // idled, and until provides that; the !! throws if the reply has no data.
    CoroutineScope(Dispatchers.Main).launch { token = ERetrofitClientE(NEW_URL).service.getToken(HashMap()).data!!.token }
    until { token.isNotEmpty() }
    SPUtils.getInstance().put("token", token)
    // The same token then finds the user record the server created for it.
    return AppTest.server.user(token)
}

/** Password settings and secure phone, PIN pad, privacy box. */
class PrivacyTest : AppTest() {

    /**
     * The array is indexed by digit, so keys[3] is the key R.id.tv_3.
     */
    private val keys = intArrayOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
        R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)

    private fun ENumberPassActivity.type(pin: String) {
        // Subtracting '0' turns a digit character such as '7' into the index 7.
        pin.forEach { findViewById<View>(keys[it - '0']).performClick() }
        idle()
    }

    private fun ENumberPassActivity.top() = findViewById<TextView>(R.id.tv_top).text.toString()

    /** The PIN pad with a boolean extra set, once it has the server's password. */
    private fun pad(extra: String) = Robolectric.buildActivity(ENumberPassActivity::class.java,
        Intent(app, ENumberPassActivity::class.java).putExtra(extra, true)).setup().get()
        .also { p -> until { p.privacyPassword.isNotEmpty() } }

    /** In the open EPhoneDialog: asks for a code, types the one the stand-in sent, confirms. */
    private fun enterCode(phone: String) {
        val dialog = ShadowDialog.getLatestDialog() as EPhoneDialog
        // The SMS count is taken before sending, so the wait below finishes only on a new message
        // and not on a code sent earlier.
        val sent = server.smsLog().size
        dialog.findViewById<EditText>(R.id.ed_phone).setText(phone)
        dialog.findViewById<View>(R.id.tv_send).performClick()
        until { server.smsLog().size > sent }
        dialog.findViewById<EditText>(R.id.ed_code).setText(server.lastSmsCode(phone))
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The dialog closes only after the server accepts the code, so waiting for it to close
        // makes sure the binding has been stored.
        until { !dialog.isShowing }
    }

    @Test
    fun passwordScreenBindsPhoneCreatesPinAndUnbinds() {
        val user = login()
        note("私").also { Sink(app).lock(it) }
        val controller = Robolectric.buildActivity(EPasswordActivity::class.java).setup()
        val screen = controller.get()
        val phone = screen.findViewById<TextView>(R.id.tv_phone)
        // the layout already reads 未设置: wait for the server's answer itself
        until { server.lastHeaders("gj_app/v1/user/secureSetting/queryUserSecureSetting.json")?.get("token") == user.token }
        idle()
        assertEquals("未设置", phone.text.toString())
        val hand = screen.findViewById<CompoundButton>(R.id.sw_hand)
        // The device has no fingerprint support, so each click shows the toast and turns the
        // switch back off; the toasts are reset each time so lastToast belongs to the current
        // click.
        repeat(2) {
            ShadowToast.reset()
            hand.performClick()
            idle()
            assertEquals("该设备暂不支持指纹功能", lastToast())
            assertFalse(hand.isChecked)
        }

        // privacy on without a secure phone: bind one first
        val privacy = screen.findViewById<CompoundButton>(R.id.sw_privacy)
        // Without a secure phone, the privacy switch stays off and opens EPhoneDialog instead.
        privacy.performClick()
        idle()
        assertFalse(privacy.isChecked)
        val dialog = ShadowDialog.getLatestDialog() as EPhoneDialog
        dialog.findViewById<EditText>(R.id.ed_phone).setText("123")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        idle()
        assertEquals("请输入正确的手机号码", lastToast())
        ShadowToast.reset()
        val sent = server.smsLog().size
        // Having the right length is not enough: the number is still rejected, and no SMS is sent.
        dialog.findViewById<EditText>(R.id.ed_phone).setText("12345678901") // 11 characters, no mobile number
        dialog.findViewById<View>(R.id.tv_send).performClick()
        idle()
        assertEquals("请输入正确的手机号码", lastToast())
        assertEquals(sent, server.smsLog().size)
        enterCode("13800138000")
        until { phone.text == "13800138000" }
        assertEquals("13800138000", user.secureMobile)

        // then the PIN pad creates the password; a mismatch starts over
        privacy.performClick()
        idle()
        // The pad is built from the intent the screen launched, so it gets the extras the screen
        // chose.
        val pad = Robolectric.buildActivity(ENumberPassActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        idle()
        // The first entry asks for confirmation; a mismatch shows a toast and starts creation
        // over, and two matching entries save 1234 on the server and close the pad.
        pad.type("1234")
        assertEquals("确认4位数字密码", pad.top())
        pad.type("1235")
        assertEquals("两次输入密码不一致，请重新输入", lastToast())
        assertEquals("创建4位数字密码", pad.top())
        pad.type("1234")
        pad.type("1234")
        until { pad.isFinishing }
        assertEquals("1234", user.privacyPassword)
        assertTrue(privacy.isChecked)
        assertEquals(listOf("私"), Sink(app).queryLock().map { it.title }) // the screen deleted nothing
        screenshot(screen, "password-set")

        // unbinding asks, then takes a code: the phone and the password go, locked notes turn public
        screen.findViewById<View>(R.id.cl_unbind).performClick()
        assertTrue(confirm().startsWith("解绑后，隐私项内容变为自动公开"))
        enterCode("13800138000")
        until { phone.text == "未设置" }
        assertEquals("解绑成功", lastToast())
        assertFalse(privacy.isChecked)
        assertEquals("", user.privacyPassword)
        assertTrue(Sink(app).queryLock().isEmpty())
        // Destroying the activity ends its EventBus registration, which would otherwise remain
        // after this test.
        controller.destroy() // leaves EventBus
    }

    @Test
    fun pinCancelsPasswordAndOpensPrivacyBox() {
        val user = login().apply { privacyPassword = "1234" }
        listOf("甲", "乙").forEach { note(it).also { n -> Sink(app).lock(n) } }
        // The pad has loaded 1234, but the server now holds 5678, so the server refuses the PIN,
        // the pad stays open and both notes stay locked.
        val refused = pad("isChecked")
        user.privacyPassword = "5678" // changed meanwhile: the server refuses the old PIN
        refused.type("1234")
        until { lastToast() == "密码错误" }
        assertFalse(refused.isFinishing)
        assertEquals(2, Sink(app).queryLock().size)

        user.privacyPassword = "1234"
        val cancel = pad("isChecked")
        // In isChecked mode the pad cancels the password: the right PIN clears it on the server
        // and unlocks every locked note.
        assertEquals("取消4位数字密码", cancel.top())
        cancel.type("1234")
        until { cancel.isFinishing }
        assertEquals("", user.privacyPassword)
        assertTrue(Sink(app).queryLock().isEmpty())

        user.privacyPassword = "1234"
        // In isCode mode the right PIN opens the privacy box.
        val box = pad("isCode")
        assertEquals("输入4位数字密码", box.top())
        box.type("1234")
        assertEquals(EPrivacyActivity::class.java.name, started(box))
    }

    @Test
    fun forgetResetsBySmsAndThreeWrongPinsLockThePad() {
        val user = login().apply { privacyPassword = "1234"; secureMobile = "13800138000" }
        val box = pad("isCode")
        // After the forget link and its dialog, the server sends a new PIN to the secure phone and
        // sets it as the password; the pad then picks up the new value.
        box.findViewById<View>(R.id.tv_forget).performClick()
        confirm()
        until { lastToast() == "重置密码消息已发送至您的手机" }
        val pin = server.lastSmsCode("13800138000")
        assertEquals(pin, user.privacyPassword)
        until { box.privacyPassword == pin }
        box.type(pin) // the new PIN opens the box (and cancels nothing)
        assertEquals(EPrivacyActivity::class.java.name, started(box))
        assertEquals(pin, user.privacyPassword)

        user.privacyPassword = "1234"
        val again = pad("isCode")
        // Three wrong PINs each show the retry toast; after that even the right PIN is blocked
        // with the five-minute message, and no activity starts.
        repeat(3) { again.type("0000") }
        assertEquals("您输入的密码不正确，请重新输入", lastToast())
        again.type("1234")
        assertEquals("失败次数过多,请五分钟之后再试", lastToast())
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun privacyBoxListsLockedNotesUnlocksEditsAndDeletes() {
        // Three notes are locked and one is public, and the box lists only the locked ones.
        listOf("甲", "乙", "丙").forEach { note(it).also { n -> Sink(app).lock(n) } }
        note("公开")
        val box = Robolectric.buildActivity(EPrivacyActivity::class.java).setup().get()
        idle()
        val list = box.findViewById<RecyclerView>(R.id.rv_privacy)
        assertEquals(setOf("甲", "乙", "丙"), titles(list).toSet())
        screenshot(box, "privacy-box")

        // Unlocking returns 甲 to the public notes, editing opens the editor, and deleting 乙 sends
        // it to the recycle bin after confirmation, which leaves only 丙 in the box.
        tap(list, "甲", R.id.ll_unlock)
        assertEquals("解锁成功，首页下拉刷新查看", lastToast())
        tap(list, "乙", R.id.ll_edit)
        assertEquals(ENewNoteActivity::class.java.name, started(box))
        tap(list, "乙", R.id.ll_delete)
        assertEquals("是否删除，删除后可在回收站找回", confirm())
        assertEquals(listOf("丙"), titles(list))
        assertEquals(setOf("甲", "公开"), Sink(app).queryAll().map { it.title }.toSet())
        assertEquals(listOf("乙"), Sink(app).queryRecycle().map { it.title })
    }
}
