/*
 * Opens a full-width screen anchored to the bottom of the display and plays a frame animation in
 * it. onCreate sizes the window and starts the animation, and onDestroy stops it if it is still
 * running.
 */
package com.valnoto.memorandum.everyday.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.valnoto.memorandum.everyday.R

class EUsageDialogActivity : AppCompatActivity() {
    private var drawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_dialog)

        window.setGravity(Gravity.BOTTOM)
        // 设置宽度为全屏
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = attributes

        // 开始帧动画
        val animationImageView = findViewById<ImageView>(R.id.iv_usage_anim)
        // Fails with an exception if the ImageView's drawable is not an AnimationDrawable. A null
        // drawable also fails this cast.
        drawable = animationImageView.drawable as AnimationDrawable
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 停止帧动画
        drawable?.let { anim ->
            if (anim.isRunning) {
                // Stops the animation only while it is running, so that it does not keep cycling
                // frames after the screen is gone.
                anim.stop()
            }
        }
    }
}
