package app.ui.dialog

import android.app.Activity
import org.jetbrains.anko.internals.AnkoInternals

object Sink {
    /** Starts an activity with (key, value) extras, as Anko's startActivity does. */
    object BaseDialog {
        fun startActivity(activity: Activity, clazz: Class<out Activity>, vararg params: Pair<String, Any?>) =
            AnkoInternals.internalStartActivity(activity, clazz, params)
    }
}
