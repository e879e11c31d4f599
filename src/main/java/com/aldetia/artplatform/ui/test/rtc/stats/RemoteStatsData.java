/*
 * Adds a remote user's video delay and audio network delay, jitter and loss to the base figures.
 * audioQuality is kept as a String rather than a number, matching what
 * StatsManager.qualityToString returns.
 */
package com.aldetia.artplatform.ui.test.rtc.stats;

/** A remote user's figures: video size, rate and delay, audio delay, jitter, loss and quality. */
public class RemoteStatsData extends StatsData {
    private int videoDelay, audioNetDelay, audioNetJitter, audioLoss;
    private String audioQuality;

    public void setVideoDelay(int videoDelay) { this.videoDelay = videoDelay; }
    public void setAudioNetDelay(int audioNetDelay) { this.audioNetDelay = audioNetDelay; }
    public void setAudioNetJitter(int audioNetJitter) { this.audioNetJitter = audioNetJitter; }
    public void setAudioLoss(int audioLoss) { this.audioLoss = audioLoss; }
    public void setAudioQuality(String audioQuality) { this.audioQuality = audioQuality; }
}
