/*
 * Shows a consent dialog whose body text links to the privacy and user-agreement web pages and
 * reports the user's choice through a callback. The companion builds it from an activity, sets the
 * callback and owner activity, then shows it. onCreate inflates the layout and sizes the window,
 * then initView binds the text spans and buttons. The back key finishes the owner activity instead
 * of closing the dialog.
 */
package com.valnoto.memorandum.everyday.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.wb.EWebHelper

class AgreementDialog : Dialog {

    private var mCallBack: AgreementCallBack? = null


    companion object {
        /**
         * A null activity makes this a no-op, so no dialog is built or shown.
         */
        fun showAgreementDialog(
            activity: Activity?,
            back: AgreementCallBack?
        ) {
            val dialog = activity?.let {
                AgreementDialog(
                    it
                )
            }
            // dialog is non-null only when activity is, so activity!! always holds here.
            // ownerActivity must be set for the back-key handling to finish anything.
            dialog?.apply {
                this.setCallBack(back)
                ownerActivity = activity!!
                show()
            }
        }
    }

    object Helper {


        /**
         * Both helpers pass a page key and a title to EWebHelper.showWeb1, and the two clickable
         * spans in initView call them.
         */
        fun showAgreement(context: Context) {
            EWebHelper.showWeb1(context, "user_agreement", "用户协议")
        }

        fun showPrivacy(context: Context) {
            EWebHelper.showWeb1(context, "privacy_agreement", "隐私协议")
        }
    }


    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    /**
     * Must run after setContentView, because every findViewById here searches the inflated
     * dialog_agreement layout.
     */
    private fun initView() {
        val context = context
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "欢迎使用${context.getString(R.string.app_name)}"
        val text = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight stops the text from flashing a background when a link is tapped.
        text!!.highlightColor = Color.TRANSPARENT
        // Each setForegroundColor and setClickSpan applies to the latest append, so only the two
        // bracketed titles are coloured and clickable, and create() puts the result into
        // tv_agreement.
        SpanUtils.with(findViewById(R.id.tv_agreement)).append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                // Overrides the default link colour so the span keeps the same cyan as its
                // foreground colour and stays underlined.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }

                override fun onClick(widget: View) {

                    Helper.showPrivacy(context)
                }
            }).append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }

                override fun onClick(widget: View) {
                    Helper.showAgreement(context)
                }
            }).append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。").create()

        val tvCancel = findViewById<TextView>(R.id.tv_cancel)

        // Only calls onDelay and leaves the dialog open, so closing it is up to the callback.
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCallBack!!.onDelay()
            }
        })
        val tvOK = findViewById<TextView>(R.id.tv_agree)

        // onAgree runs before dismiss, so the callback still sees the dialog showing.
        tvOK.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCallBack!!.onAgree()
                dismiss()
            }
        })
    }


    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        // Outside touches are ignored, and the back key is handled in onKeyDown.
        setCanceledOnTouchOutside(false)
        val window = this.window
        //设置背景透明
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )


        initView()

    }

    /**
     * Returning true consumes every key, so the default cancel never runs. Back finishes the owner
     * activity, and does nothing if no owner activity is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    /**
     * Null is accepted here, but both button handlers need a non-null callback by the time they
     * are tapped.
     */
    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack
    }
}
