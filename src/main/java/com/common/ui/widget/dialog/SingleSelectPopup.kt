/*
 * Shows a scrollable list of names as a white drop-down below an anchor view. setData builds one
 * row per name, and each row reports its index to the select listener and then closes the popup.
 */
package com.common.ui.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

/** A drop-down list of names under an anchor; picking one calls the select listener and closes. */
class SingleSelectPopup(private val activity: Activity) : PopupWindow(activity) {
    /**
     * Holds the rows; it sits inside a ScrollView, so long lists scroll instead of growing the
     * popup.
     */
    private val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private var onSelect: ((Int) -> Unit)? = null

    init {
        contentView = ScrollView(activity).apply { addView(list) }
        // A fixed width of 160dp, which is 480 px at density 3.
        width = (160 * activity.resources.displayMetrics.density).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // Together with focusable, this lets a tap outside close the popup.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        elevation = 8f
    }

    fun setData(names: List<String>) {
        // Clears earlier rows so calling setData again replaces the list.
        list.removeAllViews()
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        names.forEachIndexed { position, name ->
            list.addView(TextView(activity).apply {
                text = name
                textSize = 15f
                setTextColor(Color.parseColor("#333333"))
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                setOnClickListener {
                    // Reports the row's index into names, captured when the row was built.
                    onSelect?.invoke(position)
                    dismiss()
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnSelectListener(listener: (position: Int) -> Unit) {
        onSelect = listener
    }

    /**
     * Drops down from the anchor's lower-left corner.
     */
    fun showPopup(anchor: View) = showAsDropDown(anchor)
}
