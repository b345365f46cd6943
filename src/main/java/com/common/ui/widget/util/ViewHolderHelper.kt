package com.common.ui.widget.util

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

object ViewHolderHelper {
    /** Marks the view viewId of holder selected or not (its selector shows the state). */
    fun update(holder: BaseViewHolder, viewId: Int, selected: Boolean) {
        holder.getView<View>(viewId).isSelected = selected
    }
}
