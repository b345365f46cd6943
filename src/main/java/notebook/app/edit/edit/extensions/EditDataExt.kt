package notebook.app.edit.edit.extensions

import android.view.View
import notebook.app.edit.edit.EditData

/** The editor block a view shows (ERichTextEditor keeps each block's data in its view's tag). */
var View.editData: EditData
    get() = tag as EditData
    set(value) {
        tag = value
    }
