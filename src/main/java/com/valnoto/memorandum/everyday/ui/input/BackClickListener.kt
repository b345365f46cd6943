/*
 * Handles the back button on the note screen. If the save label reads "编辑" or the activity is not
 * in edit mode, it finishes at once. Otherwise it asks first: the positive action saves and then
 * finishes, and the negative action finishes without saving.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.view.View
import android.widget.TextView
import app.ui.core.widget.dialog.DialogHelper
import com.valnoto.memorandum.everyday.R

class BackClickListener(private val activity: ENewNoteActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val tv_save = activity.findViewById<TextView>(R.id.tv_save)
        if (tv_save.text == "编辑" || !activity.isEdit) {
            activity.finish()
        } else {
            DialogHelper.show(activity) {
                setMessage("您还没有保存当前内容，确定要离开吗？")
                setPositiveText("立即保存")
                setPositiveAction {
                    activity.saveNote()
                    activity.finish()
                }

                setNegativeAction {
                    activity.finish()
                }
            }
        }
    }

}
