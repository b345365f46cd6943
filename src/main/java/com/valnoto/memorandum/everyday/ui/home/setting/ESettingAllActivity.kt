/*
 * Runs the settings screen. initView pads the top bar and picks the day or night icon from the
 * stored "isNight" flag, and initData wires each row to its action, mostly through
 * ERxUtils.doubleClick. The version row sends an update request and then shows a VersionDialog or
 * a toast. Account removal has two paths: a two-stage StageFactory confirmation or a single
 * DeleteUserDialog. Both clear local data, cancel the account and, three seconds later, run
 * mGoUnlockTask on the main-thread handler to reset stored consent and close every activity.
 * Dialogs are created lazily, kept in fields and reused, and startObserve keeps local notes and
 * categories in step through the view model.
 */
package com.valnoto.memorandum.everyday.ui.home.setting

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.dorvonix.base.utils.XIActivityUtil
import com.dorvonix.base.wall.bean.WallMsg
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.umeng.analytics.MobclickAgent
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.ebean.EUpdateInfoBean
import com.valnoto.memorandum.everyday.ebean.EUpdateRequest
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.mine.EAboutUsActivity
import com.valnoto.memorandum.everyday.ui.wb.EWebHelper
import com.valnoto.memorandum.everyday.util.EAppSizeUtils
import com.valnoto.memorandum.everyday.util.EChannelUtil
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.util.isInternetAvailable
import com.valnoto.memorandum.everyday.view.skin.SkinManager
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.ui.core.base.dialog.DeleteUserDialog
import app.ui.core.base.dialog.StageFactory
import app.ui.core.base.dialog.VersionDialog
import app.user.session.prefs.AppPrefs
import org.jetbrains.anko.toast

/**
 * The view model comes from initVM, and its layout comes from setLayoutId.
 */
class ESettingAllActivity : BaseVMActivity<NoteViewModel>() {

    /**
     * It is bound to the main looper, so mGoUnlockTask runs on the UI thread and may close
     * activities.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    override fun initData() {
        // The stored personPush value is applied before the listener below is attached, so this
        // initial setChecked does not write the value straight back.
        findViewById<Switch>(R.id.iv_switch).setChecked(AppPrefs.instance.personPush)
        findViewById<Switch>(R.id.iv_switch).onCheckedChange { buttonView, isChecked ->
            AppPrefs.instance.personPush = isChecked
        }

        packageManager.getPackageInfo(packageName, 0)
        ERxUtils.doubleClick(findViewById<RelativeLayout>(R.id.cl_version), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ESettingAllActivity, "jcgx")
                // The server looks up configKey for this source and channel, and it returns the
                // update details as a JSON string in configValue.
                val request = EUpdateRequest().apply {
                    appSource = "mrbwl"
                    channelName = EChannelUtil.getChannel(this@ESettingAllActivity)
                    configKey = "version_message_info"
                }

                // With no connection, no coroutine is launched and only the network-failure toast
                // appears. The launched job belongs to lifecycleScope, so it is cancelled when the
                // activity is destroyed.
                if (isInternetAvailable())
                    updateCheckJob = lifecycleScope.launch {
                        try {
                            val service = ERetrofitClientE(NEW_URL).service
                            val response = service.getUpdate(request)
                            // A non-200 code, missing data or an empty configValue all fall
                            // through to the up-to-date toast.
                            if (response.code == 200 && response.data != null && !response.data!!.configValue.isNullOrEmpty()) {
                                // configValue holds nested JSON, so it is parsed a second time
                                // into EUpdateInfoBean.
                                val bean =
                                    Gson().fromJson(response.data!!.configValue, EUpdateInfoBean::class.java)
                                // Any status other than 1 counts as "no update published,"
                                // whatever the parsed bean holds.
                                if (response.data!!.status == 1) {
                                    if (bean == null || bean.versionId == null) {
                                        return@launch
                                    }
                                    // The installed version name is passed to
                                    // EAppSizeUtils.isUpdata along with the server's versionId,
                                    // and the dialog is shown only when that call returns true.
                                    if (EAppSizeUtils.isUpdata(
                                            AppUtils.getAppVersionName(),
                                            bean.versionId!!
                                        )
                                    ) {


                                        // versionBody, downloadUrl and mustUpdate are read with
                                        // !!. If any of them is null, the exception is thrown
                                        // inside the try block and ends at the catch below.
                                        versionDialog = VersionDialog(this@ESettingAllActivity,bean.versionId!!,bean.versionBody!!,bean.downloadUrl!!,bean.mustUpdate!!)
                                        versionDialog!!.show()

                                    } else {
                                        toast("您已是最新版本")
                                    }
                                } else {
                                    toast("您已是最新版本")
                                    return@launch
                                }

                            } else {
                                toast("您已是最新版本")
                            }

                        } catch (e: Exception) {
                            toast("您已是最新版本")
                        }
                    }
                else {
                    toast("网络连接失败")
                }
            }

        })
        ERxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_about_us), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        this@ESettingAllActivity,
                        EAboutUsActivity::class.java
                    )
                )
            }

        })
        ERxUtils.doubleClick(findViewById<RelativeLayout>(R.id.cl_pass), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        this@ESettingAllActivity,
                        EPasswordActivity::class.java
                    )
                )
            }

        })


        ERxUtils.doubleClick(findViewById<RelativeLayout>(R.id.cl_user_agreement), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ESettingAllActivity, "yhxy")
                EWebHelper.showWeb1(this@ESettingAllActivity,"user_agreement","用户协议")

            }

        })
        ERxUtils.doubleClick(findViewById<RelativeLayout>(R.id.cl_privacy), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@ESettingAllActivity, "yszc")
                EWebHelper.showWeb1(this@ESettingAllActivity,"privacy_agreement","隐私政策")

            }

        })
        ERxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }

        })
        // The click reads the current flag, flips it, and sets the icon to the new mode. It also
        // switches the skin ("white" for day, "black" for night) and posts a WallMsg on the
        // default EventBus so that subscribers elsewhere can react.
        findViewById<ImageView>(R.id.iv_night_model).setOnClickListener{

            if (SPUtils.getInstance().getBoolean("isNight",false)){
                findViewById<ImageView>(R.id.iv_night_model).setImageResource(R.drawable.day_model)
                SPUtils.getInstance().put("isNight",false)
                SkinManager.getInstance().changeSkin("white")
                EventBus.getDefault().post( WallMsg(123))
            }else {
                findViewById<ImageView>(R.id.iv_night_model).setImageResource(R.drawable.night_model)
                SPUtils.getInstance().put("isNight",true)
                SkinManager.getInstance().changeSkin("black")
                EventBus.getDefault().post( WallMsg(124))
            }

        }

        //注销账号
        ERxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_account_unregist),object :ERxUtils.OnEvent{
            override fun onEventClick() {
                // The first-stage dialog is built once, and the listener is reset on every click.
                // Agreeing here only opens the second stage, which performs the cancellation.
                if (unregisterAccountDialog == null){
                    unregisterAccountDialog = StageFactory(this@ESettingAllActivity, 0)
                }
                unregisterAccountDialog!!.setListener(object :StageFactory.Listener{

                    override fun onClickAgree() {
                        showUnRegistAccoutTwo()
                    }

                })
                unregisterAccountDialog!!.show()
            }

        })


        //注销账号
        ERxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_delete_user),object :ERxUtils.OnEvent{
            override fun onEventClick() {
                if (deleteUserDialog == null){
                    deleteUserDialog = DeleteUserDialog(this@ESettingAllActivity)
                }
                deleteUserDialog!!.setListener(object :DeleteUserDialog.Listener{
                    override fun onClickSure() {
                        // Local data is cleared first, and then the account-cancel request goes
                        // out through the view model.
                        mViewModel.clearLocalData()

                        mViewModel.cancelAccount()

                        Toast.makeText(
                            this@ESettingAllActivity,
                            "已撤销协议，3s后将自动退出应用",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The 3000 ms delay matches the "3s" in the toast, so the user can read
                        // the message before the app closes.
                        handler
                            .postDelayed(
                                mGoUnlockTask,
                                3000L
                            )
                    }

                })
                deleteUserDialog!!.show()
            }

        })

    }

    /**
     * This is the second confirmation stage, reached only from the first dialog's agree callback.
     * It creates its StageFactory lazily with stage value 1, and its agree handler performs the
     * same clear, cancel and delayed exit as the delete-user path.
     */
    fun showUnRegistAccoutTwo(){
        if (unregisterAccountDialogTwo == null){
            unregisterAccountDialogTwo = StageFactory(this@ESettingAllActivity, 1)
        }
        unregisterAccountDialogTwo!!.setListener(object :StageFactory.Listener{
            override fun onClickAgree() {
                mViewModel.clearLocalData()

                mViewModel.cancelAccount()

                Toast.makeText(
                    this@ESettingAllActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                handler
                    .postDelayed(
                        mGoUnlockTask,
                        3000L
                    )
            }

        })
        unregisterAccountDialogTwo!!.show()
    }
    /**
     * The task first removes every pending callback on the handler. If confirm was tapped twice
     * and two tasks were queued, the first run drops the second. It then zeroes the stored
     * "permission" value, marks the agreement as not accepted, and pops every tracked activity.
     */
    val mGoUnlockTask = Runnable {
        handler.removeCallbacksAndMessages(null)
        EMmkvUtil.setLong("permission", 0L)
        AppPrefs.instance.agreementStatus = false
        XIActivityUtil.INSTANCE.popAllActivity()
    }

    /**
     * The job from the latest version check is stored here, and each click replaces the previous
     * reference.
     */
    var updateCheckJob: Job? = null
    /**
     * A dialog field stays null until its row is first clicked, and the same instance is reused
     * afterwards.
     */
    var deleteUserDialog:DeleteUserDialog? = null                        //注销账号
    var unregisterAccountDialog:StageFactory? = null             //注销账户第一个弹窗
    var unregisterAccountDialogTwo:StageFactory? = null          //注销账户第二个弹窗
    var versionDialog:VersionDialog? = null


    /**
     * The night flag is read from the same SPUtils key that the toggle writes, so the icon matches
     * the stored mode when the screen opens.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        if (!SPUtils.getInstance().getBoolean("isNight",false)){
            findViewById<ImageView>(R.id.iv_night_model).setImageResource(R.drawable.day_model)
        }else{
            findViewById<ImageView>(R.id.iv_night_model).setImageResource(R.drawable.night_model)
        }

    }

    /**
     * The view model is resolved through Koin for NoteViewModel.
     */
    override fun initVM(): NoteViewModel {
        return getViewModel(NoteViewModel::class)
    }

    override fun setLayoutId(): Int {
        return R.layout.e_activity_setting
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they only deliver while the screen
     * is active and are removed when it is destroyed.
     */
    override fun startObserve() {
        //当前本地笔记和后台笔记
        // Each emission of local note details is passed back to the view model for updating.
        mViewModel.noteDetailsData().observe(this, Observer { list ->
            mViewModel.updateNoteDetails(list)

        })
        // On every emission, each category whose name is not "随记", "工作" or "待办" is deleted, which
        // leaves only those three names after the delete operations complete.
        mViewModel.categoryData().observe(this, Observer { list ->
            for (bean in list) {

                if (!bean.name.equals("随记") && !bean.name.equals("工作") && !bean.name.equals("待办")){
                    mViewModel.deleteCategory(bean)

                }
            }


        })
    }
}
