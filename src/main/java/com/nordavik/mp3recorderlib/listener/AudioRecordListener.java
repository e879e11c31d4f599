package com.nordavik.mp3recorderlib.listener;

/**
 * Events of a running recording, called on the recording thread.
 */
public interface AudioRecordListener {

    /**
     * 当前音量 (dB, 0-90), about ten times a second.
     */
    public void onGetVolume(int volume);
}
