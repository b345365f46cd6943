/*
 * Provides one shared Runnable whose run method does no work.
 */
package com.valnoto.memorandum.everyday.ui.input

object ENewNoteActivityHandleMessageRunnable : Runnable {
    override fun run() {

    }
}
