package common.coroutines

import android.view.View
import android.widget.CompoundButton

/** Runs block on each click of this view. */
fun View.clicks(block: () -> Unit) {
    setOnClickListener { block() }
}

/**
 * Runs block on each checked change, synchronously inside setChecked, so a programmatic change
 * reaches it at once.
 */
fun CompoundButton.checkedChanges(block: (CompoundButton, Boolean) -> Unit) {
    setOnCheckedChangeListener { button, checked -> block(button, checked) }
}
