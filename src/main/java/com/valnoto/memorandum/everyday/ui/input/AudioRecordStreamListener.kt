package com.valnoto.memorandum.everyday.ui.input

import com.valnoto.memorandum.everyday.util.audio.RecordStreamListener

class AudioRecordStreamListener : RecordStreamListener {

    /**
     * The audio bytes are ignored; the interface requires this callback.
     */
    override fun recordOfByte(data: ByteArray, begin: Int, end: Int) {}
}
