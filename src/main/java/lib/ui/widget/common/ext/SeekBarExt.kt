/*
 * Wraps a Kotlin lambda as the bar's change listener.
 */
package lib.ui.widget.common.ext

import android.widget.SeekBar

/** Runs block on every progress change of the bar. */
fun SeekBar.onProgressChanged(block: (SeekBar, Int, Boolean) -> Unit) {
    // The bar keeps a single such listener, so a second call replaces the first block; touch start
    // and stop do nothing.
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = block(seekBar, progress, fromUser)
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
}
