/*
 * Gives dialogs a transparent, dimmed, width-limited window around a subclass layout, with
 * optional animations on show and dismiss. onCreate sets up the window once and then calls
 * initView and init, in that order. show and dismiss wrap the platform calls, and dismiss holds
 * back the real close until an animation ends.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation

/**
 * Base of the app's dialogs: the layout from getLayoutId(), window dimmed by getDimAmount() and
 * getWidthRatio() of the screen wide; subclasses set their views up in initView()/init(), which run
 * when the dialog is first shown (after the subclass's constructor). Optional show/dismiss
 * animators and enter/exit animations play on the content view.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun init() {}

    open fun getDimAmount(): Float = 0.5f

    open fun getWidthRatio(): Float = 0.85f

    open fun getShowAnimator(): AnimatorSet? = null

    open fun getDismissAnimator(): AnimatorSet? = null

    open fun getEnterAnimation(): Animation? = null

    open fun getExitAnimation(): Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requesting a window feature after content is set throws, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.apply {
            // With a transparent window background, only the layout draws a background.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(getDimAmount())
            // The width is a share of the screen: for example, 1080 px times 0.85 gives 918 px.
            // The height follows the content.
            setLayout(
                (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        initView()
        init()
    }

    private fun content(): View? = window?.decorView?.findViewById(android.R.id.content)

    override fun show() {
        super.show()
        // super.show runs onCreate on the first show, so the content view exists here. Without a
        // window, no animation plays.
        val content = content() ?: return
        getShowAnimator()?.apply { setTarget(content); start() }
        getEnterAnimation()?.let { content.startAnimation(it) }
    }

    override fun dismiss() {
        val content = content()
        val animator = getDismissAnimator()
        val exit = getExitAnimation()
        if (!isShowing || content == null || (animator == null && exit == null)) {
            super.dismiss()
            return
        }
        // A dismiss animator takes precedence; the exit animation plays only when there is no
        // animator.
        if (animator != null) {
            animator.setTarget(content)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = dismissNow()
            })
            animator.start()
        } else {
            exit!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) = dismissNow()
            })
            content.startAnimation(exit)
        }
    }

    /**
     * Calls Dialog.dismiss directly, because calling this class's dismiss override would start the
     * animation again while the dialog is still showing.
     */
    private fun dismissNow() = super.dismiss()
}
