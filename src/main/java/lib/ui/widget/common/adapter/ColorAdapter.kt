/*
 * Each bind builds a new oval drawable from the item colour; setSelectedColor stores one colour
 * and rebinds every row, so only dots of that colour get the stroke.
 */
package lib.ui.widget.common.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoto.memorandum.everyday.R

/** Colour dots; the selected colour gets a dark ring. */
class ColorAdapter(colors: List<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_color, colors.toMutableList()) {
    /**
     * Null until the first setSelectedColor call, so at first no dot is ringed; matching is by
     * value, so equal colours in the list are all ringed.
     */
    private var selectedColor: Int? = null

    fun setSelectedColor(color: Int) {
        selectedColor = color
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        // 3 dp converted to pixels and truncated: at density 2.75, 8.25 becomes 8.
        val ring = (3 * context.resources.displayMetrics.density).toInt()
        holder.getView<View>(R.id.v_color).background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item)
            if (item == selectedColor) setStroke(ring, 0xFF333333.toInt())
        }
    }
}
