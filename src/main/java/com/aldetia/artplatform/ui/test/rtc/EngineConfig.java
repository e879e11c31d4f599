/*
 * Nothing here changes the indexes, so they keep their defaults. Only the channel name can be
 * changed.
 */
package com.aldetia.artplatform.ui.test.rtc;

/** The live session's engine settings: the channel joined and indexes into Constants. */
public class EngineConfig {
    /**
     * Index 1 selects 640x360 in Constants.VIDEO_DIMENSIONS.
     */
    private int videoDimenIndex = 1;
    /**
     * All three default to 0, which is mode 0 in Constants.VIDEO_MIRROR_MODES.
     */
    private int mirrorLocalIndex, mirrorRemoteIndex, mirrorEncodeIndex;
    /**
     * Null until setChannelName is called.
     */
    private String channelName;

    public int getVideoDimenIndex() { return videoDimenIndex; }
    public int getMirrorLocalIndex() { return mirrorLocalIndex; }
    public int getMirrorRemoteIndex() { return mirrorRemoteIndex; }
    public int getMirrorEncodeIndex() { return mirrorEncodeIndex; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
}
