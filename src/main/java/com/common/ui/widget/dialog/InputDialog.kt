/*
 * Shows a one-line text prompt that hands the trimmed input to a caller-supplied callback. The
 * callback is set through setOnConfirm, and the views are wired in onCreate, which runs when the
 * dialog is first shown.
 */
package com.common.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.valnoto.memorandum.everyday.R

/** Asks for one line of text (a category name); confirm hands it on trimmed, cancel just closes. */
class InputDialog(context: Context) : Dialog(context) {

    /**
     * Null until setOnConfirm is called; confirm with no listener just dismisses.
     */
    private var onConfirm: ((String) -> Unit)? = null

    fun setOnConfirm(listener: (String) -> Unit) {
        onConfirm = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input)
        // The layout is set after setContentView so the dialog spans the screen width.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val input = findViewById<EditText>(R.id.et_input)
        findViewById<TextView>(R.id.tv_input_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_input_confirm).setOnClickListener {
            // Trimming turns "  旅行 " into "旅行"; blank input reaches the listener as an empty
            // string.
            onConfirm?.invoke(input.text.toString().trim())
            dismiss()
        }
    }
}
