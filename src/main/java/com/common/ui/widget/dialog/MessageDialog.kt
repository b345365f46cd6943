/*
 * Builds a tag picker from a name field and a row of colour dots created in code, then passes the
 * trimmed name and the chosen colour to the callback. The selected colour is kept in the color
 * field, and each dot's alpha shows which one is picked.
 */
package com.common.ui.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R

/** The note's tag ("贴图"): a name and one of a few colours, handed to the add-success callback. */
class MessageDialog(activity: Activity) : Dialog(activity) {
    /**
     * Parsed once into ARGB ints; each entry becomes one dot, in this order.
     */
    private val colors = listOf("#E93323", "#EF9037", "#F5D447", "#80CBAC", "#468EF7", "#AD5CCE").map { Color.parseColor(it) }
    /**
     * Starts on the first colour, so confirming without a tap yields red.
     */
    private var color: Int? = colors[0]
    private var callback: ((String, Int?) -> Unit)? = null

    fun setOnAddSuccessCallback(callback: (tagName: String, color: Int?) -> Unit) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_note_tag)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val box = findViewById<LinearLayout>(R.id.ll_tag_colors)
        // 32dp in pixels, so 96 px at density 3; the right margin is half that, 48 px.
        val size = (32 * context.resources.displayMetrics.density).toInt()
        colors.forEach { c ->
            box.addView(View(context).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(c) }
                // Only the dot matching the current colour starts fully opaque.
                alpha = if (c == color) 1f else 0.3f
                setOnClickListener {
                    color = c
                    // Dims every dot, then raises the tapped one, so exactly one stays at full
                    // alpha.
                    box.children.forEach { it.alpha = 0.3f }
                    alpha = 1f
                }
            }, LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 2 })
        }
        findViewById<TextView>(R.id.tv_tag_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_tag_sure).setOnClickListener {
            val name = findViewById<EditText>(R.id.et_tag_name).text.toString().trim()
            // An empty name shows a toast and keeps the dialog open.
            if (name.isEmpty()) {
                ToastUtils.showLong("请输入标签名称")
            } else {
                callback?.invoke(name, color)
                dismiss()
            }
        }
    }
}
