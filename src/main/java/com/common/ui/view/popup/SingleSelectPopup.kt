/*
 * Wraps a ListView in a full-width, focusable popup. setItems fills it with a simple text adapter,
 * and a tap passes the tapped position to the callback before the popup closes.
 */
package com.common.ui.view.popup

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

/** A drop-down list of names; picking one reports its position and closes the list. */
class SingleSelectPopup(activity: Activity) : PopupWindow(
    ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    private val list = contentView as ListView
    private var onItemSelected: ((Int) -> Unit)? = null

    init {
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        // The position indexes the list given to the last setItems call. With no callback set, a
        // tap only closes the popup.
        list.setOnItemClickListener { _, _, position, _ ->
            onItemSelected?.invoke(position)
            dismiss()
        }
    }

    fun setItems(items: List<String>) {
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, items)
    }

    fun setOnItemSelected(listener: (Int) -> Unit) {
        onItemSelected = listener
    }
}
