package com.valnoto.memorandum.everyday.eapi

import com.blankj.utilcode.util.SPUtils
import com.dorvonix.ok.XokUtils
import com.dorvonix.ok.yapi.BuConfig
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.ui.MainActivity
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Network rule: an unknown main host switches to the fallback base once, and the call succeeds. */
class NetworkTest : AppTest() {

    @Test
    fun unknownHostRetriesOnFallbackBase() {
        val main = System.getProperty(XokUtils.HOST_SETTING)
        val port = main.substringAfter(':')
        System.setProperty(XokUtils.HOST_SETTING, "nowhere.test:$port")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            idleUntil { ESharedPreUtils.getInstance().getParam("pass", null) != null }
            val token = SPUtils.getInstance().getString("token")
            assertTrue(token in server.tokens())
            // the token request was the retried one; the next request starts on the fallback base
            val retried = server.lastHeaders("gj_app/v1/user/touristsRegisterOrGetInfo.json")
            assertEquals("app-api.memo-backup.test:$port", retried["host"])
            assertEquals(token, server.lastHeaders("gj_app/v1/user/secureSetting/queryUserSecureSetting.json")["token"])
            assertEquals("memo-backup.test:$port", XokUtils.getBaseUrl())
        } finally {
            System.setProperty(XokUtils.HOST_SETTING, main)
            XokUtils.setConfig(BuConfig(true))
        }
    }
}
