/*
 * One process-wide recorder moves through a state machine: createDefaultAudio readies it,
 * startRecord and pauseRecord alternate, and stopRecord or canel end it. Each part gets its own
 * writer thread, which reads the AudioRecord and writes raw samples while status stays
 * STATUS_START. endPart changes status and then joins that thread, so a part file is complete
 * before anything merges or deletes it. The WAV header is built only after all parts exist, since
 * its length fields need their summed sizes.
 */
package com.valnoto.memorandum.everyday.util.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone with AudioRecord (16 kHz, mono, 16 bit). Every start or resume writes its own PCM
 * part; stopRecord joins the parts into one WAV file, whose path wavPath then gives ("" until then).
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public enum Status { STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_PAUSE, STATUS_STOP }

    /**
     * Created lazily under the class lock by getInstance; all recording state lives on this one
     * object.
     */
    private static AudioRecorder instance;

    private AudioRecord audioRecord;
    private int bufferSize;
    private String fileName;
    private final List<String> pcmFiles = new ArrayList<>();
    private volatile Status status = Status.STATUS_NO_READY;
    private String wavPath = "";
    private RecordStreamListener listener;
    private Thread writer;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) instance = new AudioRecorder();
        return instance;
    }

    public Status getStatus() {
        return status;
    }

    public String getWavPath() {
        return wavPath;
    }

    private static File dir() {
        File dir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Falls back to internal storage when getExternalFilesDir returns null because external
        // storage is unavailable.
        if (dir == null) dir = new File(Utils.getApp().getFilesDir(), "record");
        dir.mkdirs();
        return dir;
    }

    public void createDefaultAudio(String fileName) {
        // Re-creating over an existing recorder first cancels it, which stops any writer and
        // deletes its unfinished parts.
        if (audioRecord != null) canel();
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        // getMinBufferSize returns a negative error code when the format is unsupported; 2048
        // bytes is used then.
        if (bufferSize <= 0) bufferSize = 2048;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        this.fileName = fileName;
        wavPath = "";
        status = Status.STATUS_READY;
    }

    /** Starts, or resumes after pauseRecord; a null listener keeps the one given before. */
    public void startRecord(RecordStreamListener listener) {
        if (audioRecord == null || status == Status.STATUS_NO_READY) {
            throw new IllegalStateException("录音尚未初始化");
        }
        // A second start while recording is ignored, so no second writer thread reads the same
        // AudioRecord.
        if (status == Status.STATUS_START) return;
        if (listener != null) this.listener = listener;
        // Parts are numbered by how many already exist. For example, fileName "memo" gives
        // memo_0.pcm, then memo_1.pcm after a pause and resume.
        final File pcm = new File(dir(), fileName + "_" + pcmFiles.size() + ".pcm");
        pcmFiles.add(pcm.getAbsolutePath());
        audioRecord.startRecording();
        status = Status.STATUS_START;
        writer = new Thread(() -> writeData(pcm));
        writer.start();
    }

    private void writeData(File pcm) {
        byte[] buffer = new byte[bufferSize];
        try (OutputStream out = new FileOutputStream(pcm)) {
            // The loop ends once endPart sets any other status; a read already in progress may
            // still write one last buffer.
            while (status == Status.STATUS_START) {
                int read = audioRecord.read(buffer, 0, bufferSize);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    // Called on the writer thread with the shared buffer, which the next read
                    // overwrites, so a listener that keeps the bytes must copy them.
                    if (listener != null) listener.recordOfByte(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Ends the running part and waits until it is written. */
    private void endPart(Status next) {
        // Status changes before the join so the writer loop can see it and exit; joining first
        // would wait forever.
        status = next;
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
        if (writer != null) {
            try {
                // Joining makes sure the part file is closed before stopRecord merges it or canel
                // deletes it.
                writer.join();
            } catch (InterruptedException ignored) {
            }
            writer = null;
        }
    }

    public void pauseRecord() {
        if (status != Status.STATUS_START) throw new IllegalStateException("没有在录音");
        endPart(Status.STATUS_PAUSE);
    }

    /** Stops recording and joins the parts into fileName.wav (wavPath stays "" if that fails). */
    public void stopRecord() {
        // From STATUS_START the running part is ended here; from STATUS_PAUSE it was already ended
        // by pauseRecord.
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            throw new IllegalStateException("录音尚未开始");
        }
        endPart(Status.STATUS_STOP);
        release();
        File wav = new File(dir(), fileName + ".wav");
        if (mergePcmToWav(pcmFiles, wav)) wavPath = wav.getAbsolutePath();
        // Parts are deleted whether or not the merge worked.
        deletePcm();
    }

    /** Drops the recorder and its PCM parts; a WAV already made stays, and so does wavPath. */
    public void canel() {
        endPart(Status.STATUS_NO_READY);
        release();
        deletePcm();
    }

    private void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void deletePcm() {
        for (String path : pcmFiles) new File(path).delete();
        pcmFiles.clear();
    }

    private static boolean mergePcmToWav(List<String> parts, File wav) {
        long dataLength = 0;
        // The header needs the total data size before any sample is copied. For example, two parts
        // of 32000 bytes each give dataLength 64000, which is two seconds of audio.
        for (String part : parts) dataLength += new File(part).length();
        try (OutputStream out = new FileOutputStream(wav)) {
            out.write(wavHeader(dataLength));
            byte[] buffer = new byte[4096];
            for (String part : parts) {
                try (InputStream in = new FileInputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed merge removes the partial file so no truncated WAV remains.
            wav.delete();
            return false;
        }
    }

    private static byte[] wavHeader(long dataLength) {
        int channels = 1;
        int bits = 16;
        // 16000 samples * 1 channel * 16 bits / 8 = 32000 bytes per second.
        long byteRate = (long) SAMPLE_RATE * channels * bits / 8;
        // The RIFF size counts everything after its own field: the remaining 36 header bytes plus
        // the data.
        long riffLength = dataLength + 36;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, riffLength);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        // Size of the fmt chunk body for plain PCM.
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        // Two-byte fields take only their low byte here; the high byte stays zero from array
        // creation.
        h[22] = (byte) channels;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        // Block align is the number of bytes per sample frame, 2 here.
        h[32] = (byte) (channels * bits / 8);
        h[34] = (byte) bits;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putInt(byte[] b, int offset, long value) {
        // Writes the low four bytes little-endian, as WAV requires. For example, 64000 (0xFA00)
        // becomes 00 FA 00 00.
        for (int i = 0; i < 4; i++) b[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
    }
}
