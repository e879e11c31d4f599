/*
 * startRecord opens the AudioRecord and hands it to a worker thread. record() reads PCM blocks,
 * paces them to real time, reports a volume for each block and appends the encoded MP3 frames to
 * the file. The two volatile flags are the only state shared with the caller: stopRecord clears
 * recording and joins the thread, while onPause and onResume tell record() to drop or keep
 * incoming blocks.
 */
package com.nordavik.mp3recorderlib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.nordavik.mp3recorderlib.listener.AudioRecordListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (44.1 kHz mono 16-bit PCM) and encodes it on its own thread into an MP3 file
 * (128 kbps, jump3r). stopRecord returns once the file is complete.
 */
public class Mp3Recorder implements IAudioRecorder {
    private static final int SAMPLE_RATE = 44100;
    /**
     * 44100 / 5 = 8820 bytes, which is 4410 16-bit mono samples, or 0.1 s of sound per read.
     */
    private static final int BUFFER_BYTES = SAMPLE_RATE / 5;

    private String audioPath;
    private AudioRecordListener listener;
    private Thread thread;
    private volatile boolean recording;
    private volatile boolean paused;

    @Override
    public void setAudioPath(String audioFilePath) {
        audioPath = audioFilePath;
    }

    @Override
    public void setAudioListener(AudioRecordListener audioListener) {
        listener = audioListener;
    }

    @Override
    public void startRecord() {
        // The buffer is never smaller than the platform minimum or than one read block.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BUFFER_BYTES);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // Both flags are set before the thread starts, so the loop sees them from its first
        // iteration.
        recording = true;
        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(audioRecord);
            }
        }, "Mp3Recorder");
        thread.start();
    }

    @Override
    public void stopRecord() {
        recording = false;
        try {
            // Returns only after record() has written the final frames and closed the file.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    private void record(AudioRecord audioRecord) {
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                128, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[BUFFER_BYTES];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try (FileOutputStream out = new FileOutputStream(audioPath)) {
            audioRecord.startRecording();
            long start = System.nanoTime();
            long samples = 0;
            // The flag is checked once per block, so after stopRecord at most one more block is
            // read and encoded.
            while (recording) {
                int n = audioRecord.read(pcm, 0, pcm.length);
                if (n <= 0) {
                    continue;
                }
                // Keeps real-time pace where a read returns at once instead of waiting for the microphone.
                samples += n / 2;
                // How far the recorded audio runs ahead of wall time, in ms. After three full
                // reads, samples = 13230, worth 300 ms; if 120 ms have passed, the thread sleeps
                // 180.
                long ahead = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - start) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
                // Paused blocks are still read and paced but are neither reported nor encoded, so
                // the paused span leaves no gap in the file.
                if (paused) {
                    continue;
                }
                listener.onGetVolume(volume(pcm, n));
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
            }
            // Flushes the frames the encoder still holds; this is skipped if the loop ended with
            // an exception.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            audioRecord.stop();
            audioRecord.release();
            encoder.close();
        }
    }

    private static int volume(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // Builds a little-endian sample: the shift sign-extends the high byte, and the short
            // cast keeps the signed 16-bit value.
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        // Mean square over the samples; max(1, ...) avoids dividing by zero on a one-byte read.
        double mean = sum / Math.max(1, length / 2);
        // Power in dB. A constant amplitude of 100 gives a mean of 10000 and a result of 40, full
        // scale 32767 gives about 90, and silence gives 0.
        return mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
    }
}
