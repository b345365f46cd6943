/*
 * Collects a feedback message, an 11-digit phone number and a feedback category, then sends them
 * as an EFeedbackBean through FeedbackViewModel. Submission starts in the commit click handler,
 * and the reply comes back through the view model's feedbackResult, which startObserve watches.
 * The radio group listener and the commit handler share feedbackType. initView reads isNight once,
 * and the radio listener reuses it to pick highlight colors. A separate dialog shows a fixed
 * contact text that can be copied.
 */
package com.valnoto.memorandum.everyday.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.EFeedbackBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.vm.FeedbackViewModel

import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

import com.lib.util.text.check.PhoneValidator
import kotlinx.android.synthetic.main.e_activity_feedback.*

class EFeedbackActivity : BaseVMActivity<FeedbackViewModel>() {
    override fun setLayoutId(): Int {
        return R.layout.e_activity_feedback
    }

    // Created once, on the first showContact call, and reused after that; the dialog keeps its
    // instance across calls.
    private var mDialog: Dialog? = null

    private fun showContact() {
        if (mDialog == null) {
            mDialog = Dialog(this, R.style.Theme_AppCompat_Dialog_Alert)
        }
        // Each call replaces the dialog's content views, so both click listeners below are
        // attached again to the new views every time.
        mDialog!!.setContentView(R.layout.e_dialog_focus_account_contact)
        mDialog!!.findViewById<View>(R.id.unbind_cancel).setOnClickListener {
            mDialog!!.dismiss()
        }
        // The copy button puts a fixed plain-text value on the clipboard under the label "Label"
        // and shows a toast, but leaves the dialog open.
        mDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("Label", "1234567890"))
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    // Defaults to 1, the value for rb_jy. The radio listener sets 1, 2, 3 or 99, and the commit
    // handler sends the current value unchanged.
    var feedbackType = 1

    override fun initView(savedInstanceState: Bundle?) {
        val root: ConstraintLayout = findViewById(R.id.rl_top)
        EStatusBarUtil.setPaddingSmart(this, root)
        EStatusBarUtil.darkMode(this)
        // Read only here, so if the preference changes while this screen is open, the radio
        // highlight colors do not follow it.
        isNight = SPUtils.getInstance().getBoolean("isNight", false)
        if (isNight) {
            // Colors rb_jy as the selected option so the screen matches the default feedbackType
            // of 1 before the user touches the group.
            rb_jy.textColor = resources.getColor(R.color.e_colornightDanZiM)
        } else {
            rb_jy.textColor = resources.getColor(R.color.e_colorDanZi)
        }
        iv_back.setOnClickListener {
            finish()
        }
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Does not cap the length itself. Once the text has 200 or more characters, every
                // further change shows the toast again.
                if (et_idea.text.length >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }
        })

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // Each branch sets the type, gives the chosen button the day or night highlight, and
        // resets the other three to the shared color. Adding a button means updating every branch.
        rg_feedback.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    if (isNight) {
                        rb_jy.textColor = resources.getColor(R.color.e_colornightDanZiM)
                    } else {
                        rb_jy.textColor = resources.getColor(R.color.e_colorDanZi)
                    }
                    rb_ts.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_gz.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_qt.textColor = resources.getColor(R.color.cr313132_dadaea)
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    if (isNight) {
                        rb_ts.textColor = resources.getColor(R.color.e_colornightDanZiM)
                    } else {
                        rb_ts.textColor = resources.getColor(R.color.e_colorDanZi)
                    }
                    rb_jy.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_gz.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_qt.textColor = resources.getColor(R.color.cr313132_dadaea)
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    if (isNight) {
                        rb_gz.textColor = resources.getColor(R.color.e_colornightDanZiM)
                    } else {
                        rb_gz.textColor = resources.getColor(R.color.e_colorDanZi)
                    }
                    rb_jy.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_ts.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_qt.textColor = resources.getColor(R.color.cr313132_dadaea)
                }
                R.id.rb_qt -> {
                    // The last option maps to 99, not 4, so any code reading feedbackType must
                    // expect that value.
                    feedbackType = 99
                    if (isNight) {
                        rb_qt.textColor = resources.getColor(R.color.e_colornightDanZiM)
                    } else {
                        rb_qt.textColor = resources.getColor(R.color.e_colorDanZi)
                    }
                    rb_jy.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_ts.textColor = resources.getColor(R.color.cr313132_dadaea)
                    rb_gz.textColor = resources.getColor(R.color.cr313132_dadaea)
                }
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
        tv_commit.setOnClickListener {
            // Checks the raw text, not the trimmed text. For example, "1380013800" has length 10
            // and is rejected before PhoneValidator runs, while " 1380013800" has length 11 and is
            // left to the validator.
            if (et_phone.text.toString().length != 11 || !PhoneValidator.isPhoneNumber(et_phone.text.toString())) {
                ToastUtils.showShort("请输入正确的手机号码")
            } else {
                // The idea text must still contain something after trimming whitespace and control
                // characters. Otherwise the empty-content toast is shown and nothing is sent.
                if (!StringUtils.isEmpty(et_idea.text.toString().trim { it <= ' ' }) && !StringUtils.isEmpty(
                        et_phone.text.toString().trim { it <= ' ' }
                    ) && et_phone.text.toString().length == 11
                ) {
                    // appSource is a fixed value. Version and device id come from the utility
                    // library at the moment of submission.
                    val feedbackBean = EFeedbackBean()
                    feedbackBean.appSource = "mrbwl"
                    feedbackBean.appVersion = AppUtils.getAppVersionName()
                    feedbackBean.deviceId = DeviceUtils.getUniqueDeviceId()
                    feedbackBean.content = et_idea.text.toString().trim { it <= ' ' }
                    feedbackBean.contactInformation = et_phone.text.toString().trim { it <= ' ' }
                    feedbackBean.feedbackType = feedbackType
                    // Nothing happens on screen here. The reply arrives through feedbackResult,
                    // which is observed in startObserve.
                    mViewModel.getFeedback(feedbackBean)
                } else {
                    ToastUtils.showShort("反馈内容或者联系人不能为空")
                }
            }

        }

        tv_lxkf.setOnClickListener {
            showContact()
        }
    }

    var isNight = false

    override fun startObserve() {
        // Every emitted value is shown as a toast and then closes the screen, whatever the message
        // says.
        mViewModel.feedbackResult.observe(this, Observer {
            ToastUtils.showShort(it)
            finish()
        })
    }

    // Left empty, because all setup is done in initView.
    override fun initData() {
    }

    // Gets the view model from Koin with no qualifier and no parameters.
    override fun initVM(): FeedbackViewModel = getViewModel(FeedbackViewModel::class, null, null)
}
