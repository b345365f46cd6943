/*
 * A timer task that asks the activity for its current time value and posts it as a message to the
 * activity's start-time handler.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.os.Message
import java.util.TimerTask

class StartTimerTask(private val activity: ENewNoteActivity) : TimerTask() {

    override fun run() {
        // A TimerTask runs on the timer's own thread, so this switches to the UI thread before
        // touching the activity.
        activity.runOnUiThread {
            val time = activity.computeTime()
            val message = Message()
            message.obj = time
            activity.startTimehandler.sendMessage(message)
        }
    }

}
