/*
 * Records microphone audio in one of two modes chosen by the configuration: MediaRecorder writing
 * AMR-NB directly, or AudioRecord feeding a background thread that appends raw PCM after a 44-byte
 * placeholder and tracks the peak sample. Calls go setOutputFile, prepare, start, stop; in WAV
 * mode stop ends the thread and then writes the real header over the placeholder.
 */
package com.example.lwyread.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录音: 不压缩时用 AudioRecord 录成 8kHz 16 位单声道的 WAV 文件, 否则用 MediaRecorder 录成 AMR
 */
public class ExtAudioRecorder {
    private static final int SAMPLE_RATE = 8000;
    private final boolean mUncompressed;
    private String mOutputFile;
    private AudioRecord mAudioRecord;
    private MediaRecorder mMediaRecorder;
    private RandomAccessFile mFile;
    private Thread mThread;
    /**
     * Written by the caller's thread in start and stop and read by the recording loop; volatile
     * makes the loop see the stop.
     */
    private volatile boolean mRecording;
    private volatile int mMaxAmplitude;
    private int mPayloadSize;

    public ExtAudioRecorder(AuditRecorderConfiguration configuration) {
        mUncompressed = configuration.uncompressed;
    }

    public void setOutputFile(String path) {
        mOutputFile = path;
    }

    public String getOutputFile() {
        return mOutputFile;
    }

    public void prepare() {
        try {
            new File(mOutputFile).getParentFile().mkdirs();
            if (mUncompressed) {
                // At least 3200 bytes, i.e. 0.2 s of 8 kHz 16-bit mono, or the platform minimum if
                // that is larger.
                int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                mFile = new RandomAccessFile(mOutputFile, "rw");
                // Truncates any earlier recording at this path before writing.
                mFile.setLength(0);
                // 文件头在 stop 时写入
                mFile.write(new byte[44]);
                mPayloadSize = 0;
            } else {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // MediaRecorder needs source, format, encoder and output set in this order before
                // prepare.
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.setOutputFile(mOutputFile);
                mMediaRecorder.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (!mUncompressed) {
            mMediaRecorder.start();
            return;
        }
        mAudioRecord.startRecording();
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 1600 bytes = 800 samples = 0.1 s per read.
                byte[] buffer = new byte[SAMPLE_RATE / 10 * 2];
                while (mRecording) {
                    int n = mAudioRecord.read(buffer, 0, buffer.length);
                    if (n <= 0)
                        continue;
                    // i + 1 < n leaves an odd trailing byte out of the peak scan.
                    for (int i = 0; i + 1 < n; i += 2) {
                        // Little-endian 16-bit sample: low byte masked, high byte sign-extended;
                        // e.g. bytes 0x10, 0xFF give short -240 and amplitude 240.
                        int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                        if (sample > mMaxAmplitude)
                            mMaxAmplitude = sample;
                    }
                    try {
                        mFile.write(buffer, 0, n);
                        mPayloadSize += n;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    public void stop() {
        if (!mUncompressed) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            return;
        }
        mRecording = false;
        try {
            // Joining first ensures the loop has made its last write and mPayloadSize is final
            // before the header uses it.
            mThread.join();
            mAudioRecord.stop();
            mAudioRecord.release();
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // RIFF size is 36 + data bytes; the fmt chunk is 16 bytes with PCM format 1, 1
            // channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits, so 1 s of audio gives
            // data 16000 and RIFF 16036.
            header.put("RIFF".getBytes()).putInt(36 + mPayloadSize).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(mPayloadSize);
            mFile.seek(0);
            mFile.write(header.array());
            mFile.close();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上次调用以来的最大振幅
     */
    public int getMaxAmplitude() {
        if (!mUncompressed) {
            return mMediaRecorder.getMaxAmplitude();
        }
        int amplitude = mMaxAmplitude;
        // Reset after reading, so each call reports the peak since the previous call.
        mMaxAmplitude = 0;
        return amplitude;
    }
}
