package com.valnoto.memorandum.everyday.ui.input

import com.valnoto.memorandum.everyday.util.audio.RecordStreamListener

class AudioRecordStreamListener : RecordStreamListener {

    /**
     * Audio bytes and amplitude are ignored; the interface requires this callback.
     */
    override fun recordOfByte(audioData: ByteArray, bufferReadResult: Int, maxAmplitude: Int) {}
}
