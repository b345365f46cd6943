/*
 * Closes the audio recording popup. It stops the activity's timer, pauses a recording that is
 * running, and stops any recording that is past the not-ready and ready states. Then, 1.5 seconds
 * later, it cancels the recorder, resets the hour, minute and second counters to zero, and
 * dismisses the popup.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.valnoto.memorandum.everyday.util.audio.AudioRecorder

class AudioPopupCloseListener(
    private val activity: ENewNoteActivity,
    private val ll_close: LinearLayout,
    private val popupWindow: PopupWindow
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.stopTimer()

        if (activity.audioRecorder!!.status ==
            AudioRecorder.Status.STATUS_START
        ) {
            activity.audioRecorder!!.pauseRecord()
        }
        if (activity.audioRecorder!!.status != AudioRecorder.Status.STATUS_NO_READY && activity.audioRecorder!!.status != AudioRecorder.Status.STATUS_READY) {
            activity.audioRecorder!!.stopRecord()
        }
        // The cancel and dismiss steps run 1500 ms after stopRecord rather than at once.
        // activity.audioRecorder must still be non-null by then, or the !! throws.
        ll_close.postDelayed({
            activity.audioRecorder!!.canel()
            activity.mHour = 0
            activity.mMin = 0
            activity.mSecond = 0
            popupWindow.dismiss()
        }, 1500)
    }
}
