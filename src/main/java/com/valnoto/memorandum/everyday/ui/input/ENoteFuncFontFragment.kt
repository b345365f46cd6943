/*
 * Shows a font panel with colour swatches and a size slider, and reports the user's picks through
 * two optional callbacks. newInstance stores the current colour and size in the arguments;
 * initView reads them back to preselect a swatch and place the slider, and each callback fires
 * only while it is non-null.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.graphics.Color
import android.os.Bundle
import android.widget.SeekBar
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.base.BaseFragment
import lib.ui.widget.common.adapter.ColorAdapter
import lib.ui.widget.common.ext.onProgressChanged

class ENoteFuncFontFragment : BaseFragment() {

    companion object {
        const val ARG_TEXT_COLOR = "ARG_TEXT_COLOR"
        const val ARG_TEXT_SIZE = "ARG_TEXT_SIZE"

        /**
         * Pass the starting values here: arguments survive fragment recreation, but the listener
         * fields do not.
         */
        fun newInstance(@ColorInt textColor: Int, textSize: Float): ENoteFuncFontFragment {
            val args = Bundle()
            args.putInt(ARG_TEXT_COLOR, textColor)
            args.putFloat(ARG_TEXT_SIZE, textSize)
            val fragment = ENoteFuncFontFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * List order is swatch order, and the first entry is the fallback selection. Color.parseColor
     * throws on a malformed entry as soon as the fragment is constructed.
     */
    private val colorList = listOf("#787878", "#E93323", "#FFD0D8", "#AD5CCE", "#7969E7", "#468EF7", "#5DCBCF", "#75FBFD", "#E5FEFF", "#8E71D5", "#B9EDEE", "#F2FFFF",
        "#CA7592", "#EA8958", "#ED6C53", "#F9F9D7", "#80CBAC", "#6E95E3", "#0000C4", "#8519CC", "#8E39C4", "#EA3895", "#EC71B2", "#EF8658",
        "#75DECF", "#A1FC4E", "#97CDF1", "#420879", "#D4A2D8", "#EEE797", "#EA5629", "#E287EC", "#75FA8D", "#F5D447", "#FEFADD", "#EF9037",
        "#EFA480", "#696969", "#F4B9C2", "#FFFE55"
    ).map { Color.parseColor(it) }

    var onColorSelectedListener:((Int) -> Unit)? = null
    var onTextSizeListener:((Float) -> Unit)? = null

    // layout resource of the font panel
    override fun setLayoutResId() = R.layout.fragment_note_font

    override fun initView() {
        val adapter = ColorAdapter(colorList)
        // Marks the tapped swatch as selected before notifying the host, so the highlight follows
        // the tap even when no listener is set.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelectedColor(adapter.getItem(position))
            onColorSelectedListener?.invoke(adapter.getItem(position))
        }
        adapter.setSelectedColor(arguments?.getInt(ARG_TEXT_COLOR,colorList[0])?: colorList[0])
        view!!.findViewById<RecyclerView>(R.id.rv_color).adapter = adapter

        // progress 0..48 maps to text sizes 12..60
        view!!.findViewById<SeekBar>(R.id.sb_font_size).max = 48
        val textSize = arguments?.getFloat(ARG_TEXT_SIZE) ?: 0f
        // The slider sits 12 below the text size. A stored size of 30f gives progress 18, and
        // moving the bar back to 18 reports 30f. Fractional sizes are truncated.
        view!!.findViewById<SeekBar>(R.id.sb_font_size).progress = textSize.toInt() - 12
        view!!.findViewById<SeekBar>(R.id.sb_font_size).onProgressChanged {
                _, progress, _ -> onTextSizeListener?.invoke((progress + 12).toFloat())
        }
    }

    override fun initData() {

    }

}
