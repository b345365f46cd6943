/*
 * Builds the font panel fragment when asked. The fragment starts from the focused editor data's
 * current text color and size. Its color and size callbacks are wired back to the editor.
 */
package com.valnoto.memorandum.everyday.ui.input

import androidx.fragment.app.Fragment
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.view.ERichTextEditor

class FontFragmentProvider(private val activity: ENewNoteActivity) : () -> Fragment {

    override fun invoke(): Fragment {
        val spanBean = activity.findViewById<ERichTextEditor>(R.id.editor).focusEditData

        return ENoteFuncFontFragment.newInstance(spanBean.textColor, spanBean.textSize)
            .apply {
                // Each callback looks up R.id.editor again when it fires, so the change goes to
                // whatever view has that id at that moment.
                onColorSelectedListener = { color: Int ->
                    this@FontFragmentProvider.activity.findViewById<ERichTextEditor>(R.id.editor).setTextColor(color)
                }
                onTextSizeListener = { size: Float ->
                    this@FontFragmentProvider.activity.findViewById<ERichTextEditor>(R.id.editor).setTextSize(size)
                }
            }
    }
}
