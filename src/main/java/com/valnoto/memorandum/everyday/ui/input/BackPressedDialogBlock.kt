/*
 * Builds the same unsaved-changes dialog as a function over DialogHelper.Builder. Its positive
 * action saves the note and then finishes the activity, and its negative action finishes without
 * saving.
 */
package com.valnoto.memorandum.everyday.ui.input

import app.ui.core.widget.dialog.DialogHelper

class BackPressedDialogBlock(private val activity: ENewNoteActivity) :
    Function1<DialogHelper.Builder, Unit> {

    override fun invoke(builder: DialogHelper.Builder) {
        with(builder) {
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
