package app.lib.common.base.dialog

import android.app.Dialog
import android.content.Context

/** Base dialog type of the app's library layer. */
open class EDialog(context: Context) : Dialog(context)
