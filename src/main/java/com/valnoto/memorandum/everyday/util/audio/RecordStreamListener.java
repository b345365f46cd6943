package com.valnoto.memorandum.everyday.util.audio;

/** Receives each buffer AudioRecorder reads from the microphone. */
public interface RecordStreamListener {
    void recordOfByte(byte[] data, int begin, int end);
}
