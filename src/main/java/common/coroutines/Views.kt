package common.coroutines

import android.view.View
import android.widget.CompoundButton

/** Runs block on each click of this view. */
fun View.clicks(block: () -> Unit) {
    setOnClickListener { block() }
}

/**
 * Runs block on each checked change, synchronously. A change that block itself makes (setChecked
 * inside the callback) is not reported by the framework while it notifies, so it is reported here
 * once block returns, as callers expect every change to reach them.
 */
fun CompoundButton.checkedChanges(block: (CompoundButton, Boolean) -> Unit) {
    setOnCheckedChangeListener { button, checked ->
        block(button, checked)
        if (button.isChecked != checked) block(button, button.isChecked)
    }
}
