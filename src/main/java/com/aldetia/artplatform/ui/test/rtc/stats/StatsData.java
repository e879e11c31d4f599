/*
 * Base for the local and remote figures. The fields are protected so the subclasses can reach
 * them, and each setter overwrites its value without checks.
 */
package com.aldetia.artplatform.ui.test.rtc.stats;

/** The video figures of one user in the channel, as the engine last reported them. */
public class StatsData {
    protected int width, height, framerate;

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setFramerate(int framerate) { this.framerate = framerate; }
}
