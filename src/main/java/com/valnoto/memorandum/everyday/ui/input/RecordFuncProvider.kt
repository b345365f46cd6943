/*
 * Supplies the recording panel for the note editor. Each call builds a new record fragment, and
 * the audio picked there is inserted into the activity's rich-text editor.
 */
package com.valnoto.memorandum.everyday.ui.input

import androidx.fragment.app.Fragment
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.EAudioData
import com.valnoto.memorandum.everyday.view.ERichTextEditor

class RecordFuncProvider(private val activity: ENewNoteActivity) : () -> Fragment {

    override fun invoke(): Fragment {
        val recordFragment = ENoteFuncRecordFragment.newInstance()
        recordFragment.onAudioSelectorListener = {
            activity.findViewById<ERichTextEditor>(R.id.editor).insertAudio(it)
        }
        return recordFragment
    }

}
