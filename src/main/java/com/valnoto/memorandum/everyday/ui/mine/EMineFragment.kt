/*
 * Builds the personal "mine" screen. It shows the stored count of consecutive recording days, a
 * day/night toggle, rows that open other screens or web pages, and, when XCM allows it, content
 * requested into fl_container. The "isNight" flag in SPUtils is read by both the toggle and
 * onResume, so the icon follows the stored theme even if it changed while the fragment was away.
 * The privacy-box row asks the server for the password, copies it into ESharedPreUtils, then
 * either prompts the user to set a password or opens ENumberPassActivity.
 */
package com.valnoto.memorandum.everyday.ui.mine

import android.content.Intent
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.ui.core.widget.dialog.DialogHelper
import app.ui.core.base.toast.Sink
import com.dorvonix.base.XCM
import com.dorvonix.base.wall.bean.WallMsg
import com.dorvonix.gd.flow.XN
import com.blankj.utilcode.util.SPUtils
import com.umeng.analytics.MobclickAgent
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.ui.base.BaseFragment
import com.valnoto.memorandum.everyday.ui.home.setting.ENumberPassActivity
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.ui.home.setting.ESettingAllActivity
import com.valnoto.memorandum.everyday.ui.wb.EWebHelper
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.util.isInternetAvailable
import com.valnoto.memorandum.everyday.view.skin.SkinManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class EMineFragment : BaseFragment(){
    override fun setLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // Falls back to 1 when "loginDay" has never been stored; a stored 5 displays as 已连续记录5天.
        val nDay = SPUtils.getInstance().getInt("loginDay", 1)
        requireView().findViewById<TextView>(R.id.tv_login_time).text = "已连续记录$nDay" + "天"

    }

    override fun initData() {
        //信息流
        if (XCM.isShow&&XCM.isTagApp()) {
            // Runs only when XCM.isShow and XCM.isTagApp() are both true; the decoded position id
            // is looked up with findXBeanByPositionId and the result is handed to XN with
            // fl_container and false, then requested.
            XN(activity!!,requireView().findViewById<FrameLayout>(R.id.fl_container),
                XCM.findXBeanByPositionId(XCM.decode("HnMlXKQu2v8X4zXXkWa17w==")),false).request()}

       requireView().findViewById<ImageView>(R.id.iv_schema).setOnClickListener {

            // Flips the stored flag. From night it sets the day icon, stores false, applies the
            // "white" skin and posts WallMsg(123); from day it sets the night icon, stores true,
            // applies "black" and posts WallMsg(124) for EventBus subscribers.
            if (SPUtils.getInstance().getBoolean("isNight", false)) {
                requireView().findViewById<ImageView>(R.id.iv_schema).setImageResource(R.drawable.ic_schema_day)
                SPUtils.getInstance().put("isNight", false)
                SkinManager.getInstance().changeSkin("white")
                EventBus.getDefault().post(WallMsg(123))
            } else {
                requireView().findViewById<ImageView>(R.id.iv_schema).setImageResource(R.drawable.ic_schema_night)
                SPUtils.getInstance().put("isNight", true)
                SkinManager.getInstance().changeSkin("black")
                EventBus.getDefault().post(WallMsg(124))
            }

        }

        // Each row's action runs from the OnEvent callback given to ERxUtils.doubleClick; most
        // rows also log a MobclickAgent event before starting their activity.
        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_collect), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity!!, "collect")
                startActivity(Intent(activity!!, ECollectActivity::class.java))
            }
        })
        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_recycle), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity!!, "recycle")
                startActivity(Intent(requireContext(), ENoteRecycleActivity::class.java))
            }
        })
        // Unlike the neighbouring rows, this one logs no analytics event.
        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_remind), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(activity!!, EProtectActivity::class.java))
            }
        })

        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_feedback), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity!!, "yjfk")
                startActivity(Intent(activity!!, EFeedbackActivity::class.java))
            }
        })
        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_setting), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity!!, "setting")
                startActivity(Intent(activity!!, ESettingAllActivity::class.java))
            }
        })
        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_ysx), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity!!, "ysx")
                // Connectivity is checked before any request is made; when offline, only the toast
                // below appears.
                if (isInternetAvailable()) {
                    // The request runs in the fragment's scope on the main thread so dialogs and
                    // activity starts can be called directly. The job is kept in querySecurityJob.
                    querySecurityJob = lifecycleScope.launch {
                        try {
                            // A new ERetrofitClientE for NEW_URL is built on every tap.
                            val querySecurityBaseBean = ERetrofitClientE(NEW_URL).service.getQuerySecurity()
                            // Only code 200 moves on; any other code toasts the server message,
                            // and any exception thrown by the request or the code below toasts its
                            // text.
                            if (querySecurityBaseBean.code == 200) {
                                if (querySecurityBaseBean.data != null) {
                                    // The server value overwrites the local "pass" before the
                                    // check below, so an empty password from the server also leads
                                    // to the setup dialog.
                                    ESharedPreUtils.getInstance().setParam(
                                        "pass",
                                        (querySecurityBaseBean.data)!!.privacyPassword
                                    )
                                    // With no usable password, the dialog offers EPasswordActivity
                                    // and return@launch keeps ENumberPassActivity from opening.
                                    if (TextUtils.isEmpty(ESharedPreUtils.getInstance().getParam("pass", "").toString())) {
                                        DialogHelper.show(activity!!) {
                                            setMessage("请先设置您的隐私箱密码，设置成功后浏览上锁备忘录需密码访问")
                                            setPositiveText("前往设置")
                                            setNegativeText("确认退出")
                                            setOnPositive {
                                                startActivity(Intent(activity!!, EPasswordActivity::class.java))
                                            }
                                        }
                                        return@launch
                                    }
                                    // Opens the lock screen in a new task with isCode true, isHand
                                    // from the stored flag (false when unset) and formMain 1.
                                    val intent = Intent(activity!!, ENumberPassActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    intent.putExtra("isCode", true)
                                    intent.putExtra("isHand", ESharedPreUtils.getInstance().getParam("isHand", false) as Boolean)
                                    intent.putExtra("formMain", 1)
                                    startActivity(intent)
                                    return@launch
                                } else {
                                    // When the server returns no data, the same setup dialog is
                                    // shown.
                                    DialogHelper.show(activity!!) {
                                        setMessage("请先设置您的隐私箱密码，设置成功后浏览上锁备忘录需密码访问")
                                        setPositiveText("前往设置")
                                        setNegativeText("确认退出")
                                        setOnPositive {
                                            startActivity(Intent(activity!!, EPasswordActivity::class.java))
                                        }
                                    }
                                    // Both local values are cleared as soon as the dialog is
                                    // shown, whichever button the user later presses.
                                    ESharedPreUtils.getInstance().setParam("pass", "");
                                    ESharedPreUtils.getInstance().setParam("isHand", false);
                                }
                            } else {
                                Sink.toast(querySecurityBaseBean.message)
                            }
                        } catch (e: Exception) {
                            Sink.toast(e.toString())
                        }

                    }
                } else {
                    Sink.toast("网络连接失败")
                }

            }
        })

        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_sdk), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // Opens the page for the "sdk_list_agreement" key under the title 第三方SDK列表.
                EWebHelper.showWeb1(activity, "sdk_list_agreement", "第三方SDK列表")
            }
        })

        ERxUtils.doubleClick(requireView().findViewById(R.id.rl_detailed), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // Opens the page for the "detailed_list_agreement" key under the title 收集个人信息明示清单.
                EWebHelper.showWeb1(activity, "detailed_list_agreement", "收集个人信息明示清单")
            }
        })

    }

    /**
     * Holds the job of the latest privacy-box query; each tap replaces the reference with its own
     * new job.
     */
    var querySecurityJob : Job ?= null

    /**
     * Redraws the theme icon from the stored flag each time the fragment resumes, matching the
     * toggle's mapping: false gives the day icon, true gives the night icon.
     */
    override fun onResume() {
        super.onResume()

        if (!SPUtils.getInstance().getBoolean("isNight", false)) {
            requireView().findViewById<ImageView>(R.id.iv_schema).setImageResource(R.drawable.ic_schema_day)

        } else {
            requireView().findViewById<ImageView>(R.id.iv_schema).setImageResource(R.drawable.ic_schema_night)
        }
    }

}
