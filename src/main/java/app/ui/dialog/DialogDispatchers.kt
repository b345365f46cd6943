package app.ui.dialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** The dispatcher the dialogs run their server calls on: the main thread (they touch views). */
fun Dispatchers.糴蠶竈颱癵籲鼕癵簾(): MainCoroutineDispatcher = Main
