/*
 * Extends the base size and frame-rate figures with the local side's last-mile delay, send and
 * receive bitrates for video and audio, send and receive loss, and app and total CPU use.
 */
package com.aldetia.artplatform.ui.test.rtc.stats;

/** The local user's figures: video size and rate plus the session's network and CPU figures. */
public class LocalStatsData extends StatsData {
    private int lastMileDelay, videoSendBitrate, videoRecvBitrate, audioSendBitrate, audioRecvBitrate, sendLoss, recvLoss;
    private double cpuApp, cpuTotal;

    /**
     * Each setter just overwrites one figure, and every figure is 0 until it is set.
     */
    public void setLastMileDelay(int lastMileDelay) { this.lastMileDelay = lastMileDelay; }
    public void setVideoSendBitrate(int videoSendBitrate) { this.videoSendBitrate = videoSendBitrate; }
    public void setVideoRecvBitrate(int videoRecvBitrate) { this.videoRecvBitrate = videoRecvBitrate; }
    public void setAudioSendBitrate(int audioSendBitrate) { this.audioSendBitrate = audioSendBitrate; }
    public void setAudioRecvBitrate(int audioRecvBitrate) { this.audioRecvBitrate = audioRecvBitrate; }
    public void setCpuApp(double cpuApp) { this.cpuApp = cpuApp; }
    public void setCpuTotal(double cpuTotal) { this.cpuTotal = cpuTotal; }
    public void setSendLoss(int sendLoss) { this.sendLoss = sendLoss; }
    public void setRecvLoss(int recvLoss) { this.recvLoss = recvLoss; }
}
