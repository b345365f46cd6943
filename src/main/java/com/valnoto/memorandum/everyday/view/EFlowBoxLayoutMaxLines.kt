package com.valnoto.memorandum.everyday.view

import android.content.Context
import com.google.android.flexbox.FlexLine
import com.google.android.flexbox.FlexboxLayoutManager

/** A FlexboxLayoutManager that lays out no more than the setMaxLine lines. */
class EFlowBoxLayoutMaxLines(context: Context) : FlexboxLayoutManager(context) {

    override fun getFlexLinesInternal(): MutableList<FlexLine> {
        val lines = super.getFlexLinesInternal()
        if (maxLine > 0 && lines.size > maxLine) lines.subList(maxLine, lines.size).clear()
        return lines
    }
}
