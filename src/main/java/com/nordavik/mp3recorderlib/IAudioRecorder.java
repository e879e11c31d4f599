/*
 * Contract for an audio recorder: set the output file path and an event listener, then startRecord
 * and stopRecord a recording, with onPause and onResume to pause and resume it.
 */
package com.nordavik.mp3recorderlib;

import com.nordavik.mp3recorderlib.listener.AudioRecordListener;

public interface IAudioRecorder {

    /**
     * 设置录制文件文件的保存路径;
     * @param audioFilePath
     */
    public void setAudioPath(String audioFilePath);

    /**
     * 音频录制事件回调.
     * @param audioListener
     */
    public void setAudioListener(AudioRecordListener audioListener);

    /**
     * 开始录制
     */
    public void startRecord();

    /**
     * 停止录制
     */
    public void stopRecord();

    /**
     * 恢复录制
     */
    public void onResume();

    /**
     * 暂停录制
     */
    public void onPause();
}
